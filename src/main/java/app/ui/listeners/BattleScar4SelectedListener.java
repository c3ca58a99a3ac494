/*
 * Copies the fourth battle scar spinner's choice into battleStatusText4 of the unit card fragment;
 * no value is stored in unitCard.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar4SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar4SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fires for the spinner's initial selection too. The selected row's parent must be a
        // BestSpinner for this cast.
        fragment.battleStatusText4.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * If nothing is selected, battleStatusText4 is left unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
