/*
 * Exercises VideoPlayer under Robolectric, whose VideoView decodes nothing. play() builds the
 * activity from a video_url intent, sets a 200 s duration on the shadow and fires the prepared
 * listener. The tests then move the position directly and pump the main looper to check that the
 * seek bar, time labels and controls follow. Other tests cover play/pause, skipping, seeking,
 * activity pause and resume, the storage permission before a download, and sharing.
 */
package com.privabex.litef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.privabex.litef.myactivities.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * play() stores the controller here so that pauseAndResumeKeepThePosition can drive the
     * lifecycle of the activity it built.
     */
    ActivityController<VideoPlayer> controller;

    VideoPlayer play(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("video_url", url);
        controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = controller.get();
        // The duration is set before onPrepared so that the player reads 200000 ms as the seek bar
        // maximum.
        shadowOf(player.videoView).setDuration(200000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        return player;
    }

    static int icon(VideoPlayer player) {
        // Returns the resource id the play/pause button's drawable was created from, which tells
        // the tests which icon is shown.
        return shadowOf(((ImageButton) player.findViewById(R.id.pauseplay_btn)).getDrawable()).getCreatedFromResId();
    }

    static void click(VideoPlayer player, int id) {
        player.findViewById(id).performClick();
    }

    @Test
    public void preparedVideoPlaysFullScreen() {
        VideoPlayer player = play("https://video.example/v/clip.mp4");
        assertEquals("https://video.example/v/clip.mp4", shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());
        assertEquals(200000, player.seekBar.getMax());
        player.videoView.seekTo(125000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of looper time the labels show minutes:seconds without zero padding.
        // 125000 ms elapsed is 125 s, shown as 2:5; 200000 - 125000 = 75000 ms remaining is 75 s,
        // shown as 1:15.
        assertEquals(125000, player.seekBar.getProgress());
        assertEquals("2:5", player.elapsedTimeText.getText().toString());
        assertEquals("1:15", player.remainingTimeText.getText().toString());
        player.onWindowFocusChanged(true);
        assertNotEquals(0, player.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void controls() {
        VideoPlayer player = play("https://video.example/v/clip.mp4");
        click(player, R.id.pauseplay_btn);
        assertFalse(player.videoView.isPlaying());
        assertEquals(R.drawable.ic_video_play, icon(player));
        click(player, R.id.pauseplay_btn);
        assertTrue(player.videoView.isPlaying());
        assertEquals(R.drawable.ic_video_pause, icon(player));

        // VideoView's canSeekForward and canSeekBackward return these private fields; setting them
        // true lets the skip buttons seek.
        ReflectionHelpers.setField(player.videoView, "mCanSeekForward", true);
        ReflectionHelpers.setField(player.videoView, "mCanSeekBack", true);
        player.videoView.seekTo(198000);
        // From 198000 ms a forward skip stops at the 200000 ms duration, leaving 0:0 remaining.
        // From 3000 ms a backward skip stops at 0.
        click(player, R.id.forward_btn);
        assertEquals(200000, player.videoView.getCurrentPosition());
        assertEquals("0:0", player.remainingTimeText.getText().toString());
        player.videoView.seekTo(3000);
        click(player, R.id.previous_btn);
        assertEquals(0, player.videoView.getCurrentPosition());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(player.seekBar).getOnSeekBarChangeListener();
        drag.onProgressChanged(player.seekBar, 30000, true);
        assertEquals(30000, player.videoView.getCurrentPosition());
        // Only user-driven changes seek: a change with fromUser false leaves the position at 30000
        // ms.
        drag.onProgressChanged(player.seekBar, 1000, false);
        assertEquals(30000, player.videoView.getCurrentPosition());

        long now = SystemClock.uptimeMillis();
        // A touch on the video shows the controls. After 8 s of looper time with no further touch
        // they must be INVISIBLE.
        player.videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, player.controlsContainer.getVisibility());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, player.controlsContainer.getVisibility());

        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_video_play, icon(player));
    }

    @Test
    public void pauseAndResumeKeepThePosition() {
        VideoPlayer player = play("https://video.example/v/clip.mp4");
        player.videoView.seekTo(20000);
        // The position is reset to 0 while paused. Reading 20000 ms after resume therefore shows
        // that the position from before the pause was restored.
        controller.pause();
        assertFalse(player.videoView.isPlaying());
        player.videoView.seekTo(0);
        controller.resume();
        assertEquals(20000, player.videoView.getCurrentPosition());
        assertTrue(player.videoView.isPlaying());
    }

    /**
     * The method is static and uses a new test instance, so each call gets its own activity. It
     * clicks download, expects permission request code 1 and answers with the given grant result.
     */
    static VideoPlayer download(String url, int result) {
        VideoPlayer player = new VideoPlayerTest().play(url);
        click(player, R.id.download_btn);
        assertEquals(1, shadowOf(player).getLastRequestedPermission().requestCode);
        player.onRequestPermissionsResult(1, STORAGE, new int[] {result});
        return player;
    }

    @Test
    public void downloadGoesIntoMovies() {
        VideoPlayer player = download("https://video.example/v/clip.mp4?x=1", PackageManager.PERMISSION_GRANTED);
        DownloadManager.Request request = shadowOf(player.downloadManager).getRequest(0);
        String destination = shadowOf(request).getDestination().toString();
        // The file name is the last path segment without the query string, placed under
        // Movies/LiteFBFaster.
        assertTrue(destination, destination.endsWith("/Movies/LiteFBFaster/clip.mp4"));
        // A URL whose last segment is .. must not add a request, so the count read afterwards
        // stays at 1.
        download("https://video.example/v/..", PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(player.downloadManager).getRequestCount());
    }

    @Test
    public void deniedDownloadOffersTheAppSettings() {
        VideoPlayer player = download("https://video.example/v/clip.mp4", PackageManager.PERMISSION_DENIED);
        assertEquals(0, shadowOf(player.downloadManager).getRequestCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals("package:com.privabex.litef", settings.getDataString());
    }

    @Test
    public void shareSendsTheLink() {
        VideoPlayer player = play("https://video.example/v/clip.mp4");
        click(player, R.id.share_btn);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals("https://video.example/v/clip.mp4", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
