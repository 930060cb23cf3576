package app.lite.client.main;

import android.view.View;

import com.privabex.litef.myactivities.Main;

/**
 * A click on the avatar opens the user's own profile.
 */
public class AvatarClickListener implements View.OnClickListener {
    public final Main main;

    public AvatarClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        Main.loadUrlWithSpinner(main, "https://m.facebook.com/profile.php");
    }
}
