/*
 * Copies the sixth battle scar spinner's choice into battleStatusText6 of the unit card fragment;
 * no unitCard field is written.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar6SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar6SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Fires on the initial selection as well. The cast requires the selected row to be inside
        // a BestSpinner.
        fragment.battleStatusText6.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * When the selection is cleared, the label keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
