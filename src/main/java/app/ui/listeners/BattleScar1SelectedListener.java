/*
 * Copies the first battle scar spinner's selected text into battleStatusText1 of the unit card
 * fragment; it stores nothing in unitCard and changes no other view.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class BattleScar1SelectedListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public BattleScar1SelectedListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Runs for the initial selection too. The selected row's view must sit in a BestSpinner,
        // or the cast throws.
        fragment.battleStatusText1.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    /**
     * An emptied spinner leaves the label showing its last text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
