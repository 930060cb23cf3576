/*
 * Drives the main activity's WebView clients under Robolectric. A finished home page must inject a
 * script that calls LoadVideo, and LoadVideo must open VideoPlayer with the URL. A page's file
 * chooser request must start a chooser with request code 222, and its result must be handed back
 * to the page's callback. JUnit builds a new instance for each test, so each test gets a fresh
 * Main and an empty received list. choose() opens a chooser and records, in order, every value the
 * page callback gets.
 */
package com.privabex.litef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.privabex.litef.myactivities.Main;
import com.privabex.litef.myactivities.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageClientsTest {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    /**
     * Holds each value passed to the page's callback, in call order; a null entry means the page
     * was told nothing was picked.
     */
    List<Uri[]> received = new ArrayList<>();

    @Test
    public void loadedPageHandsItsVideosToVideoPlayer() {
        // onPageFinished is called directly in place of a real page load. The test checks only
        // that the last URL loaded into the WebView carries the Vid.LoadVideo( call, not that the
        // script runs.
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, "https://m.facebook.com/home.php");
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().contains("Vid.LoadVideo("));
        // LoadVideo is called the way the page script would call it. The started intent must name
        // VideoPlayer and carry the URL unchanged under video_url.
        main.LoadVideo("https://video.example/v/clip.mp4");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://video.example/v/clip.mp4", intent.getStringExtra("video_url"));
    }

    Intent choose(final String type) {
        main.chromeClient.onShowFileChooser(main.webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return new String[] {type}; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        return started.intent;
    }

    @Test
    public void pageUploadsAPickedOrCapturedFile() {
        Intent chooser = choose("image/*");
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNull(main.chromeClient.getCapturedVideoPath());
        // A picked file arrives as the result's data URI. After handing it to the page, the client
        // must have cleared its stored callback.
        main.onActivityResult(222, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), received.get(0)[0]);
        assertNull(main.chromeClient.getFilePathCallback());

        choose("image/*");
        main.onActivityResult(222, Activity.RESULT_OK, null);
        assertEquals(main.chromeClient.getCapturedPhotoPath(), received.get(1)[0].toString());
        // The digit run before .jpg is removed on both sides. The photo file given to the page for
        // the second chooser then only has to share its directory and name prefix with the output
        // offered by the first camera intent, since the number may differ between chooser calls.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().replaceAll("\\d+\\.jpg", ""),
                received.get(1)[0].toString().replaceAll("\\d+\\.jpg", ""));

        camera = (Intent) choose("video/mp4").getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // A cancelled result still answers the page, with null, and clears the callback.
        main.onActivityResult(222, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
        assertNull(main.chromeClient.getFilePathCallback());
    }
}
