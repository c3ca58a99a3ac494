package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;

public class ThirdUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public ThirdUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // Fires for the spinner's initial selection too. The selected row's parent must be a
        // BestSpinner for this cast.
        fragment.battleStatusText4.setText(fragment.getSelectedText((BestSpinner) view.getParent()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
