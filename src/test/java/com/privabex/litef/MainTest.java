package com.privabex.litef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.ads.AdView;
import com.privabex.litef.myactivities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    static final String IMAGE = "https://scontent.example/p/photo.png?x=1";
    Application app = RuntimeEnvironment.getApplication();

    static Main start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    static String loaded(Main main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    static Intent started(Main main) {
        return shadowOf(main).getNextStartedActivity();
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsOnTheFeedWithTabsAndBanner() {
        Main main = start(null);
        assertEquals(main.quickLinks.get(0), loaded(main));
        assertTrue(main.webView.getSettings().getUserAgentString().contains("Linux ARM"));
        assertTrue(main.webView.getSettings().getJavaScriptEnabled());
        assertSame(main, shadowOf(main.webView).getJavascriptInterface("Vid"));
        assertEquals(110, main.webView.getSettings().getTextZoom());
        assertEquals(4, main.tabLayout.getTabCount());
        for (int i = 0; i < 4; i++) assertNotNull(main.tabLayout.getTabAt(i).getIcon());
        assertNotNull(main.getSupportActionBar());
        ShadowLooper.idleMainLooper();
        View banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((AdView) main.findViewById(R.id.ad_view)).adListener.onAdFailedToLoad(3);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void textZoomComesFromTheSetting() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("text_size", "150").apply();
        assertEquals(150, start(null).webView.getSettings().getTextZoom());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("text_size", "1000").apply();
        assertEquals(110, start(null).webView.getSettings().getTextZoom());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("text_size", "big").apply();
        start(null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("text_size"));
    }

    @Test
    public void tabLoadsItsQuickLinkWithSpinner() {
        Main main = start(null);
        main.tabLayout.getTabAt(2).select();
        assertEquals("https://m.facebook.com/friends/center/requests", loaded(main));
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, main.progressBar.getVisibility());
    }

    @Test
    public void pendingLinkIsLoadedAndSelectsItsTab() {
        Main main = start(new Intent(app, Main.class).putExtra("pending_url", "https://m.facebook.com/messages"));
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        assertEquals("https://m.facebook.com/messages", loaded(main));
        main = start(new Intent(app, Main.class).putExtra("pending_url", "file:///sdcard/x"));
        assertEquals(main.quickLinks.get(0), loaded(main));
    }

    @Test
    public void menuActions() {
        Main main = start(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.at_to_top));
        assertEquals("javascript:scroll(0,0)", loaded(main));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.at_search));
        assertTrue(loaded(main).contains("https://m.facebook.com/search/"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.at_refresh));
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.progressBar.getVisibility());
    }

    @Test
    public void backGoesBackInThePageElseLeaves() {
        Main main = start(null);
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(main.webView).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void longPressSharesACleanedLink() {
        Main main = start(null);
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
        assertTrue(longPress(main));
        assertEquals("https://example.com/a?b=1", share(main, "https://m.facebook.com/l.php?u=https%3A%2F%2Fexample.com%2Fa%3Fb%3D1&h=A"));
        assertEquals("https://m.facebook.com/story.php?id=1", share(main, "https://m.facebook.com/story.php?id=1"));
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        assertFalse(longPress(main));
    }

    static boolean longPress(Main main) {
        return shadowOf(main.webView).getOnLongClickListener().onLongClick(main.webView);
    }

    static String share(Main main, String url) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("url", url);
        message.setData(data);
        new Main.ShareHandler(main).handleMessage(message);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    static Main imageMenu(int item, int downloadsState) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(downloads);
        pm.setApplicationEnabledSetting(downloads.packageName, downloadsState, 0);
        Main main = start(null);
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, main.webView, null);
        assertEquals(2, menu.size());
        main.onContextItemSelected(menu.findItem(item));
        return main;
    }

    @Test
    public void downloadPhotoWithPermissionEnqueuesIntoPictures() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        imageMenu(68, 0);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        String destination = shadowOf(request).getDestination().toString();
        assertTrue(destination, destination.matches(".*/Pictures/LiteFBFaster_[^/]+\\.png"));
        assertEquals(IMAGE, shadowOf(request).getUri().toString());
    }

    @Test
    public void disabledDownloadManagerGetsItsDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = imageMenu(68, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:com.android.providers.downloads", started(main).getDataString());
    }

    @Test
    public void downloadPhotoWithoutPermissionAsksForIt() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Main main = imageMenu(68, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        main.downloadUrl = IMAGE;
        main.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = started(main);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.privabex.litef", settings.getDataString());
    }

    @Test
    public void shareImageLinkAndAvatarClick() {
        Main main = imageMenu(86, 0);
        assertEquals(IMAGE, started(main).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        main.avatar.performClick();
        assertEquals("https://m.facebook.com/profile.php", loaded(main));
    }
}
