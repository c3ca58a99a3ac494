/*
 * Keeps fragment.roster.battleTally equal to the last whole number in input, updating it each time
 * that field's focus changes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import com.ixbeza.recorder.fragments.ArmyListFragment;

public class BattleTallyFocusListener implements View.OnFocusChangeListener {
    public final ArmyListFragment fragment;
    public final EditText input;

    public BattleTallyFocusListener(ArmyListFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs on both gaining and losing focus. Empty text becomes "0" in the field only; the
        // roster keeps its old count. Non-numeric text throws.
        if (!input.getText().toString().equals("")) {
            // The text is read from input, not from the view passed in. For example, typing 12 and
            // tapping elsewhere sets battleTally to 12; clearing the field later shows 0 but
            // battleTally stays 12.
            fragment.roster.battleTally = Integer.parseInt(input.getText().toString());
        } else {
            input.setText("0");
        }
    }
}
