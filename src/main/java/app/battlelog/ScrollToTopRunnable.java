package app.battlelog;

import com.ixbeza.recorder.activity.BattleLogActivity;

// For scrolling to top of battle log screen
public class ScrollToTopRunnable implements Runnable {

    public final BattleLogActivity activity;

    public ScrollToTopRunnable(BattleLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Jumps to x 0, y 0 at once, with no animation.
        activity.baseScroll.scrollTo(0, 0);
    }
}
