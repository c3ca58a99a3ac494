/*
 * Handles the fifth battle honour slot. On each type selection it updates battleHonourTypeText5,
 * and then reveals traitEditText5, stops early, or stores the field's text in unitCard.toughness
 * and hides it. It keeps no state of its own and acts only on the fragment's public views and
 * unitCard.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class BattleHonour5SelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The fragment's fifth-slot views, its spinner and its unitCard are used unchecked, so they
     * must exist before the first selection.
     */
    public final UnitDetailsFragment fragment;

    public BattleHonour5SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is set first, so it reflects the selection on every path below.
        fragment.battleHonourTypeText5.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
        // An exact "FRACTION" shows the input field. A weapon-enhancement selection returns,
        // keeping the field and the stored enhancement unchanged. Otherwise the typed text is
        // saved before the field is hidden.
        if (fragment.getSelectedText((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.traitEditText5.setVisibility(View.VISIBLE);
        } else if (fragment.getSpinnerText(fragment.battleHonourTypeSpinner5).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            // Storing before hiding keeps the typed text when another type is picked.
            fragment.unitCard.toughness = fragment.traitEditText5.getText().toString();
            fragment.traitEditText5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
