package com.privabex.litef.notisync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;

import com.privabex.litef.R;
import com.privabex.litef.myactivities.Main;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * While "msg_notify" or "fb_notify" is on, checks the site's unread counts at once and then every
 * few minutes, and posts an alert for each count that has grown.
 */
public class NotificationService extends Service {
    public static final String CHANNEL = "alerts";
    public ScheduledExecutorService checker;
    public int lastMessages, lastNotifications;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!alertsOn(PreferenceManager.getDefaultSharedPreferences(this))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (checker == null) {
            checker = Executors.newSingleThreadScheduledExecutor();
            checker.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    check();
                }
            }, 0, 5, TimeUnit.MINUTES);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (checker != null) checker.shutdownNow();
        super.onDestroy();
    }

    public static boolean alertsOn(SharedPreferences prefs) {
        return prefs.getBoolean("msg_notify", false) || prefs.getBoolean("fb_notify", false);
    }

    /** One check: fetches the home page with the WebView's cookies and compares the counts. */
    public void check() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!alertsOn(prefs)) {
            stopSelf();
            return;
        }
        try {
            String base = prefs.getString("fb_url", "https://m.facebook.com");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/home.php").openConnection();
            String cookies = CookieManager.getInstance().getCookie(base);
            if (cookies != null) connection.setRequestProperty("Cookie", cookies);
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            int messages = count(page, "messages_jewel");
            int notifications = count(page, "notifications_jewel");
            if (prefs.getBoolean("msg_notify", false) && messages > lastMessages)
                alert(1, "New messages", "https://m.facebook.com/messages");
            if (prefs.getBoolean("fb_notify", false) && notifications > lastNotifications)
                alert(2, "New notifications", "https://m.facebook.com/notifications.php");
            lastMessages = messages;
            lastNotifications = notifications;
        } catch (Exception e) {
            // Offline or signed out: try again at the next check
        }
    }

    /** The first number inside the element with the given id, 0 if there is none. */
    public static int count(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\".*?>(\\d+)<", Pattern.DOTALL).matcher(page);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    public void alert(int id, String text, String url) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, Main.class);
        open.putExtra("pending_url", url);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
