/*
 * On click, scrolls the activity's baseScroll view to its top. The fullScroll call is queued with
 * post, so it runs on a later pass of the UI thread's message loop, after the click handler
 * returns.
 */
package app.battlelog;

import android.view.View;

import com.ixbeza.recorder.activity.BattleLogActivity;

// Scroll to top event
public class ScrollTabClickListener implements View.OnClickListener {
    public final BattleLogActivity activity;

    public ScrollTabClickListener(BattleLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.baseScroll.post(new Runnable() {
            @Override
            public void run() {
                activity.baseScroll.fullScroll(View.FOCUS_UP);
            }
        });
    }
}
