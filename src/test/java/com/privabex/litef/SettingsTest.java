/*
 * Checks the settings dialog that the at_settings menu item opens through Main's sessionManager. A
 * new text size must be saved and Main restarted with it as the WebView text zoom. The site
 * settings entry must close the dialog and load the bookmarks page. The message alert switch must
 * save its preference and start NotificationService. Each test opens the dialog first through
 * openSettings.
 */
package com.privabex.litef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.privabex.litef.myactivities.Main;
import com.privabex.litef.notisync.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Main main = Robolectric.buildActivity(Main.class).setup().get();

    void openSettings() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.at_settings));
        assertTrue(main.sessionManager.dialog.isShowing());
    }

    @Test
    public void newTextSizeRestartsMainWithIt() {
        openSettings();
        EditText size = main.sessionManager.dialog.findViewById(R.id.text_size);
        // 110 is the size shown before anything is saved. The new value 130 travels through the
        // preference and the restart intent into the new activity, where it becomes the text zoom.
        assertEquals("110", size.getText().toString());
        size.setText("130");
        main.sessionManager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work the button click posts before the saved value and
        // the started activity are read.
        ShadowLooper.idleMainLooper();
        assertEquals("130", main.prefs.getString("text_size", null));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        Main again = Robolectric.buildActivity(Main.class, restart).setup().get();
        assertEquals(130, again.webView.getSettings().getTextZoom());
    }

    @Test
    public void siteSettingsHidesThePanelAndOpensBookmarks() {
        openSettings();
        main.sessionManager.dialog.findViewById(R.id.site_settings).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.sessionManager.dialog.isShowing());
        assertEquals("https://m.facebook.com/bookmarks", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void switchSavesAndStartsTheAlerts() {
        openSettings();
        main.sessionManager.dialog.findViewById(R.id.msg_notify).performClick();
        assertTrue(main.prefs.getBoolean("msg_notify", false));
        // Only the switch that was clicked turns on; the other alert preference stays at its false
        // default.
        assertFalse(main.prefs.getBoolean("fb_notify", false));
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }
}
