/*
 * Keeps fragment.roster.battlesWon equal to the last whole number typed in input, updating it
 * whenever that field gains or loses focus.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import com.ixbeza.recorder.fragments.ArmyListFragment;

public class BattlesWonFocusListener implements View.OnFocusChangeListener {
    public final ArmyListFragment fragment;
    public final EditText input;

    public BattlesWonFocusListener(ArmyListFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Fires on focus gain and loss alike. An empty field is reset to "0" without touching the
        // roster; non-integer text throws.
        if (!input.getText().toString().equals("")) {
            // The value comes from input rather than from the view argument. Typing 3 and moving
            // on stores 3; emptying the field afterwards shows 0 and still leaves 3.
            fragment.roster.battlesWon = Integer.parseInt(input.getText().toString());
        } else {
            input.setText("0");
        }
    }
}
