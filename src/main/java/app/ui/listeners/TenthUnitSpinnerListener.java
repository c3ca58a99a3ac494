package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class TenthUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public TenthUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // The label is set ahead of the checks, so it updates even when the method returns early.
        fragment.tenthUnitText.setText(fragment.getSpinnerValue((BestSpinner) view.getParent()));
        // "FRACTION", compared case-sensitively, makes the field visible. For weapon enhancements
        // the method stops without saving or hiding anything. Any other value saves the field's
        // text, then hides it.
        if (fragment.getSpinnerValue((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.tenthUnitEdit.setVisibility(View.VISIBLE);
        } else if (fragment.getEnhancementValue(fragment.tenthUnitSpinnerId).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            fragment.enhancements.tenthEnhancement = fragment.tenthUnitEdit.getText().toString();
            fragment.tenthUnitEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
