package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class SixthUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public SixthUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // Runs for the initial selection too. The selected row's view must sit in a BestSpinner,
        // or the cast throws.
        fragment.battleStatusText1.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
