/*
 * Handles the third battle honour slot of a unit card. When its type spinner changes, it sets
 * battleHonourTypeText3, and then either reveals traitEditText3, changes nothing more, or writes
 * the field's text to unitCard.invulnSave and hides the field. Everything it touches belongs to
 * the fragment, which it reaches through public fields.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour3SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Every selection uses this fragment's views, its battleHonourTypeSpinner3 and its unitCard,
     * so these must be in place before the spinner first reports a choice.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour3SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is updated before the branch, so every path, including the early return, shows
        // the new value.
        fragment.battleHonourTypeText3.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // Only an exact "FRACTION" shows the text field. A weapon-enhancement selection returns
        // with the field and the stored value untouched. Other values store the typed text and
        // hide the field.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText3.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner3).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // Saving before hiding keeps the typed value in unitCard when the user moves to
            // another type.
            fragment.unitCard.invulnSave = fragment.traitEditText3.getText().toString();
            fragment.traitEditText3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
