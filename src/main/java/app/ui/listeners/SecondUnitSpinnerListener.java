package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class SecondUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public SecondUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // Also fires for the initial selection. The cast requires the selected row's view to sit
        // inside a BestSpinner.
        fragment.battleStatusText3.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
