package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.ixbeza.recorder.customView.BestSpinner;
import com.ixbeza.recorder.fragments.UnitDetailsFragment;
import com.wh40k.recorder.R;

public class EleventhUnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UnitDetailsFragment fragment;

    public EleventhUnitSpinnerListener(UnitDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {
        // The label is set first, so it reflects the selection on every path below.
        fragment.eleventhUnitText.setText(fragment.getSpinnerValue((BestSpinner) view.getParent()));
        // An exact "FRACTION" shows the input field. A weapon-enhancement selection returns,
        // keeping the field and the stored enhancement unchanged. Otherwise the typed text is
        // saved before the field is hidden.
        if (fragment.getSpinnerValue((BestSpinner) view.getParent()).equals("FRACTION")) {
            fragment.eleventhUnitEdit.setVisibility(View.VISIBLE);
        } else if (fragment.getEnhancementValue(fragment.eleventhUnitSpinnerId).equals(fragment.getResources().getString(R.string.weapon_enhancements))) {
            return;
        } else {
            fragment.enhancements.eleventhEnhancement = fragment.eleventhUnitEdit.getText().toString();
            fragment.eleventhUnitEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
