/*
 * Keeps fragment.roster.requisitionPoints equal to the last whole number in input, refreshing it
 * on every focus change of that field.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import com.ixbeza.recorder.fragments.ArmyListFragment;

public class RequisitionPointsFocusListener implements View.OnFocusChangeListener {
    public final ArmyListFragment fragment;
    public final EditText input;

    public RequisitionPointsFocusListener(ArmyListFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Called when focus is gained and when it is lost. Empty text shows "0" but the roster
        // count stays unchanged; non-integer text throws.
        if (!input.getText().toString().equals("")) {
            // The text comes from input, not from the view argument. Entering 5 and leaving stores
            // 5; clearing the field then displays 0, but requisitionPoints remains 5.
            fragment.roster.requisitionPoints = Integer.parseInt(input.getText().toString());
        } else {
            input.setText("0");
        }
    }
}
