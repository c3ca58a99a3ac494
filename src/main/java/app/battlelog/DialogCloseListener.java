/*
 * Dismisses the dialog given to the constructor when a dialog button is clicked. The activity
 * argument is not kept, and the stored dialog is used rather than the one passed to onClick.
 */
package app.battlelog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixbeza.recorder.activity.BattleLogActivity;

// Listener for dismissing dialog
public class DialogCloseListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DialogCloseListener(BattleLogActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
