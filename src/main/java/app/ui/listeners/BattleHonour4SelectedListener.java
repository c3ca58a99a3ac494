/*
 * Handles the fourth battle honour slot. Each type selection writes the chosen text into
 * battleHonourTypeText4, and then either shows traitEditText4, returns with nothing else changed,
 * or saves the field into unitCard.moveStat and hides it. The listener has no state beyond the
 * fragment, whose public views and unitCard it uses directly.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour4SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The fragment must already hold battleHonourTypeText4, traitEditText4,
     * battleHonourTypeSpinner4 and unitCard when the first selection fires.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour4SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is set ahead of the checks, so it updates even when the method returns early.
        fragment.battleHonourTypeText4.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // "FRACTION", compared case-sensitively, makes the field visible. For weapon enhancements
        // the method stops without saving or hiding anything. Any other value saves the field's
        // text, then hides it.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText4.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner4).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // The text is copied before the field is hidden, so leaving FRACTION keeps what was
            // typed.
            fragment.unitCard.moveStat = fragment.traitEditText4.getText().toString();
            fragment.traitEditText4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
