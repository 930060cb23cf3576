package com.privabex.litef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.privabex.litef.myactivities.Main;
import com.privabex.litef.notisync.NotificationService;
import com.privabex.litef.stub.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    SiteServer site;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    @Before
    public void startSite() throws Exception {
        site = new SiteServer();
        prefs.edit().putString("fb_url", site.url()).putString("graph_url", site.url()).apply();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    List<Notification> alertsAfterStart(String setting) throws Exception {
        prefs.edit().putBoolean(setting, true).apply();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        notifications.cancelAll();
        service.get().check();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        service.destroy();
        return posted;
    }

    static String link(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pending_url");
    }

    @Test
    public void newMessageGetsAnAlertThatOpensMessages() throws Exception {
        site.messages = 1;
        List<Notification> posted = alertsAfterStart("msg_notify");
        assertEquals(1, posted.size());
        assertEquals("https://m.facebook.com/messages", link(posted.get(0)));
        assertEquals(Main.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationsAloneIgnoreMessages() throws Exception {
        site.messages = 1;
        site.notifications = 2;
        List<Notification> posted = alertsAfterStart("fb_notify");
        assertEquals(1, posted.size());
        assertEquals("https://m.facebook.com/notifications.php", link(posted.get(0)));
    }

    @Test
    public void serviceStopsWithAlertsOff() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    static Main mainAfterAvatar() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void avatarShowsTheSignedInUser() throws Exception {
        assertNull(mainAfterAvatar().avatar.getDrawable());
        CookieManager.getInstance().setCookie(site.url(), "c_user=42");
        assertNotNull(mainAfterAvatar().avatar.getDrawable());
    }
}
