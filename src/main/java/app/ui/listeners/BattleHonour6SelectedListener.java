/*
 * Handles the sixth battle honour slot. Each selection on its type spinner sets
 * battleHonourTypeText6, and then either shows traitEditText6, returns with nothing else changed,
 * or copies the field's text into unitCard.wounds and hides it. All state belongs to the fragment,
 * which the listener reaches through public fields.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour6SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * battleHonourTypeText6, traitEditText6, battleHonourTypeSpinner6 and unitCard on this
     * fragment must exist before the spinner's first selection.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour6SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is updated before branching, so the early return still leaves it current.
        fragment.battleHonourTypeText6.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // Only an exact "FRACTION" reveals the field. A weapon-enhancement selection returns with
        // nothing else changed. Every other value copies the field's text into the enhancements,
        // then hides the field.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText6.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner6).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // The text is saved before the field is hidden, so a value typed under FRACTION is
            // kept.
            fragment.unitCard.wounds = fragment.traitEditText6.getText().toString();
            fragment.traitEditText6.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
