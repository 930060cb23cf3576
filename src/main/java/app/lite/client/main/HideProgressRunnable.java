package app.lite.client.main;

import android.view.View;

import com.privabex.litef.myactivities.Main;

/**
 * Hides Main's spinner once a link has had time to load.
 */
public class HideProgressRunnable implements Runnable {
    public final Main main;

    public HideProgressRunnable(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.progressBar.setVisibility(View.GONE);
    }
}
