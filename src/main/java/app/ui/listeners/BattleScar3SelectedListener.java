/*
 * Mirrors the third battle scar spinner's choice into battleStatusText3 of the unit card fragment;
 * nothing is saved to unitCard and no other view changes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar3SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar3SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also fires for the initial selection. The cast requires the selected row's view to sit
        // inside a BestSpinner.
        fragment.battleStatusText3.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * Nothing is cleared when the selection disappears, so the label keeps its last text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
