/*
 * Runs the app end to end against a local SiteServer and prints what it shows rather than
 * asserting it. Before Main starts from the launcher intent, preferences point both site URLs at
 * the server and a c_user cookie names user 4, so pages and the user picture come from that
 * server. The main looper is then pumped until the avatar arrives, and the tabs, WebView settings,
 * banner and avatar are printed. Last, a server video URL goes through LoadVideo into a
 * VideoPlayer built from the resulting intent.
 */
package com.privabex.litef;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;

import com.privabex.litef.myactivities.Main;
import com.privabex.litef.myactivities.VideoPlayer;
import com.privabex.litef.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The README's start: launches the app under Robolectric, its host here, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        SiteServer site = new SiteServer();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("fb_url", site.url()).putString("graph_url", site.url()).apply();
        CookieManager.getInstance().setCookie(site.url(), "c_user=4");

        Main main = Robolectric.buildActivity(Main.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The avatar is set asynchronously. Up to 50 rounds of a 20 ms sleep plus draining the
        // main looper give it about one second, and the loop stops early once a drawable is set.
        for (int i = 0; i < 50 && main.avatar.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Main: " + main.tabLayout.getTabCount() + " tabs, selected " + main.tabLayout.getSelectedTabPosition());
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            System.out.println("  tab " + i + " icon: " + app.getResources().getResourceEntryName(shadowOf(main.tabLayout.getTabAt(i).getIcon()).getCreatedFromResId()) + ", link: " + main.quickLinks.get(i));
        }
        System.out.println("  WebView asked to load: " + shadowOf(main.webView).getLastLoadedUrl());
        System.out.println("  text zoom: " + main.webView.getSettings().getTextZoom() + ", user agent: " + main.webView.getSettings().getUserAgentString());
        // The ad view reports its load through a post to the main looper, which the loop above has
        // drained.
        System.out.println("  ad banner shown: " + (main.findViewById(R.id.banner).getVisibility() == View.VISIBLE));
        BitmapDrawable avatar = (BitmapDrawable) main.avatar.getDrawable();
        System.out.println("  avatar: " + (avatar == null ? "none" : avatar.getBitmap().getWidth() + "x" + avatar.getBitmap().getHeight() + " picture of user 4 from " + site.url()));

        main.LoadVideo(site.url() + "/videos/clip.mp4");
        Intent video = shadowOf(main).getNextStartedActivity();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, video).setup().get();
        System.out.println("VideoPlayer: " + player.videoUrl);
        // Robolectric's VideoView decodes nothing: report a prepared 95 s video, as a media player would.
        shadowOf(player.videoView).setDuration(95000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        // One second of main-looper time lets the player's periodic updates fill in the seek bar
        // and remaining time before they are printed.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("  playing: " + player.videoView.isPlaying() + ", seek bar max: " + player.seekBar.getMax()
                + ", remaining: " + player.remainingTimeText.getText() + ", controls shown: " + (player.controlsContainer.getVisibility() == View.VISIBLE));
        site.stop();
    }
}
