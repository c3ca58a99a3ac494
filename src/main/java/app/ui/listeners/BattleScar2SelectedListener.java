/*
 * Copies the second battle scar spinner's selected text into battleStatusText2 of the unit card
 * fragment; unitCard is not written and no other view changes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar2SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar2SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs on every selection, including the spinner's initial one. The selected row's parent
        // must be a BestSpinner, or the cast throws.
        fragment.battleStatusText2.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * When the spinner loses its selection, the label keeps whatever it last showed.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
