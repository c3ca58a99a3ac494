/*
 * Drives the first battle honour slot of a unit card. Each selection on its type spinner writes
 * the chosen text to battleHonourTypeText1, and then either shows traitEditText1, leaves it as it
 * is, or copies its text into unitCard.notes and hides it. All state lives in the fragment, whose
 * public views and unitCard this listener reads and writes directly.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour1SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The fragment's views, spinner and unitCard are used without checks, so they must exist
     * before the first selection arrives.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour1SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is set before branching, so it updates in every case, including the early
        // return.
        fragment.battleHonourTypeText1.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // Exact, case-sensitive match shows the text field. A weapon-enhancement selection leaves
        // both the field and the stored value as they are. Any other selection saves the typed
        // text, then hides the field.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText1.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner1).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // The text is saved before the field is hidden, so a value typed while the field was
            // visible is kept when another type is picked.
            fragment.unitCard.notes = fragment.traitEditText1.getText().toString();
            fragment.traitEditText1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
