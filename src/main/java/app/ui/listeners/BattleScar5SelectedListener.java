/*
 * Mirrors the fifth battle scar spinner's selected text into battleStatusText5 of the unit card
 * fragment; unitCard is left untouched and no other view changes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar5SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar5SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Also runs for the initial selection. The selected row's view must have a BestSpinner as
        // its parent, or the cast throws.
        fragment.battleStatusText5.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * A lost selection leaves battleStatusText5 showing its previous text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
