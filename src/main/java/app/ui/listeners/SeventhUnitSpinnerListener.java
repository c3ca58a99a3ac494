package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class SeventhUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public SeventhUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // The label is set before branching, so it updates in every case, including the early
        // return.
        fragment.seventhUnitText.setText(fragment.getSpinnerValue((BestSpinner) view.getParent()));
        // Exact, case-sensitive match shows the text field. A weapon-enhancement selection leaves
        // both the field and the stored value as they are. Any other selection saves the typed
        // text, then hides the field.
        if (fragment.getSpinnerValue((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.seventhUnitEdit.setVisibility(View.VISIBLE);
        } else if (fragment.getEnhancementValue(fragment.seventhUnitSpinnerId).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            fragment.enhancements.seventhEnhancement = fragment.seventhUnitEdit.getText().toString();
            fragment.seventhUnitEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
