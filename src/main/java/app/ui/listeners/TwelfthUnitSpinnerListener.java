package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class TwelfthUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public TwelfthUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // The label is updated before branching, so the early return still leaves it current.
        fragment.twelfthUnitText.setText(fragment.getSpinnerValue((BestSpinner) view.getParent()));
        // Only an exact "FRACTION" reveals the field. A weapon-enhancement selection returns with
        // nothing else changed. Every other value copies the field's text into the enhancements,
        // then hides the field.
        if (fragment.getSpinnerValue((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.twelfthUnitEdit.setVisibility(View.VISIBLE);
        } else if (fragment.getEnhancementValue(fragment.twelfthUnitSpinnerId).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            fragment.enhancements.twelfthEnhancement = fragment.twelfthUnitEdit.getText().toString();
            fragment.twelfthUnitEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
