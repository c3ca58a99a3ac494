/*
 * Drives the second battle honour slot of a unit card. Each selection on its type spinner sets
 * battleHonourTypeText2, and then shows traitEditText2, leaves it as it is, or copies its text
 * into unitCard.stats and hides it. The listener keeps no state of its own and works entirely on
 * the fragment's public views and unitCard.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour2SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The spinner, both views and unitCard must exist on this fragment before the first selection
     * fires, because they are used unchecked.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour2SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is set first, so it updates even when the method returns early below.
        fragment.battleHonourTypeText2.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // "FRACTION" must match exactly and reveals the text field. A weapon-enhancement selection
        // changes nothing further. Otherwise the current text is stored in the enhancements, then
        // the field is hidden.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText2.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner2).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // The text is stored first and the field hidden second, so whatever was typed survives
            // switching away from FRACTION.
            fragment.unitCard.stats = fragment.traitEditText2.getText().toString();
            fragment.traitEditText2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
