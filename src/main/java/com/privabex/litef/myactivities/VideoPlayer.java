/*
 * Full-screen activity that streams the video at the "video_url" intent extra and offers
 * play/pause, 5-second skips, a seek bar, sharing and downloading. onCreate wires the views and
 * listeners; once the video is prepared it seeks to savedPosition, sizes the seek bar to the
 * duration and starts the once-a-second progressUpdater. onPause stores the position, and onResume
 * seeks back to it and restarts playback unless pausedByUser. A touch on the video toggles the
 * controls, and showing them arms an 8-second hide timer. The download button only asks for
 * storage permission; the result callback then enqueues a DownloadManager download or offers the
 * app settings.
 */
package com.privabex.litef.myactivities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import com.privabex.litef.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoPlayer extends AppCompatActivity {
  public VideoView videoView; public SeekBar seekBar;
  public DownloadManager downloadManager; public String videoUrl;
  public RelativeLayout controlsContainer;
  /**
   * Playback position in milliseconds, written in onPause and read by onResume and onPrepared. A
   * value of 0 is also the signal for onPrepared to start playback itself.
   */
  public int savedPosition = 0;
  // Set while the user has paused with the button, so that onResume leaves playback paused.
  public boolean pausedByUser = false;
  /**
   * Stays null until a touch first shows the controls.
   */
  public CountDownTimer hideControlsTimer;
  public TextView elapsedTimeText,remainingTimeText;
  // Refreshes the seek bar and time labels every second
  public final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // Progress is in milliseconds because onPrepared sets the bar maximum to the duration in
      // milliseconds.
      if (seekBar != null)
        seekBar.setProgress(videoView.getCurrentPosition());
      // Labels change here only while playing; skips and user seeks set them directly.
      if(videoView.isPlaying()){
        elapsedTimeText.setText(formatTime(videoView.getCurrentPosition()));
        remainingTimeText.setText(formatTime(videoView.getDuration()-videoView.getCurrentPosition()));
      }
      // Reposts itself, so the single post made in onPrepared keeps the loop going.
      seekBar.postDelayed(this, 1000);
    }
  };
  /**
   * Request code 1 must match the case handled in onRequestPermissionsResult, which is where the
   * download really starts.
   */
  public final void requestStoragePermission(){
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
  }
  // Hides the controls after 8 seconds, counted from the latest call
  public final void startHideControlsTimer() {
    if (hideControlsTimer != null)
      hideControlsTimer.cancel();
    // 8000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish has an effect.
    hideControlsTimer = new CountDownTimer(8000, 1000) {
      public void onTick(long millisUntilFinished) {}
      public void onFinish() {
        // INVISIBLE keeps the container's layout space, unlike the GONE used when the video is
        // first prepared.
        setControlsVisibility(View.INVISIBLE, android.R.anim.fade_out);
      }
    }.start();
  }
  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_player);
    // The same string is the stream source, the shared text and the download source.
    videoUrl = getIntent().getStringExtra("video_url");
    videoView = (VideoView) findViewById(R.id.videoView);
    controlsContainer = (RelativeLayout) findViewById(R.id.buttonsContainer);
    seekBar = (SeekBar) findViewById(R.id.progress);
    downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    elapsedTimeText = (TextView) findViewById(R.id.elapsedTime);
    remainingTimeText = (TextView) findViewById(R.id.remainingTime);
    // SRC_IN tints the bar and thumb white and keeps
    // their shapes.
    seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    // Preparation runs asynchronously, so seeking, sizing the bar and starting wait for
    // onPrepared.
    videoView.setVideoURI(Uri.parse(videoUrl));
    videoView.requestFocus();
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      public void onPrepared(MediaPlayer mediaPlayer) {
        // Seeks before anything else so a reloaded video continues from where onPause left it.
        videoView.seekTo(savedPosition);
        // The bar maximum uses the same millisecond unit as seekTo and getCurrentPosition, so a
        // bar value can be passed to seekTo as is.
        seekBar.setMax(videoView.getDuration());
        seekBar.postDelayed(progressUpdater, 1000);
        // The controls start hidden and appear only when the video is touched.
        setControlsVisibility(View.GONE, android.R.anim.fade_out);
        // Only a fresh start from 0 begins playback here; for a restored position, starting is
        // left to onResume, which respects pausedByUser.
        if(savedPosition == 0)
          videoView.start();
      }
    });
    ImageButton playPauseButton = (ImageButton) findViewById(R.id.pauseplay_btn);
    setSelectableBackground(playPauseButton);
    // Runs right after setVideoURI, before preparation, when isPlaying is false, so the pause icon
    // is chosen.
    if(videoView.isPlaying()) {
      playPauseButton.setImageResource(R.drawable.ic_video_play);
    }else
      playPauseButton.setImageResource(R.drawable.ic_video_pause);
    playPauseButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        if(videoView.isPlaying()){
          videoView.pause();
          pausedByUser = true;
          ((ImageButton)view).setImageResource(R.drawable.ic_video_play);
        }else{
          videoView.start();
          pausedByUser = false;
          ((ImageButton)view).setImageResource(R.drawable.ic_video_pause);
        }
      }
    });
    ImageButton forwardButton = (ImageButton) findViewById(R.id.forward_btn);
    setSelectableBackground(forwardButton);
    forwardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(videoView.canSeekForward()){
          // Skips 5000 ms ahead, clamped to the duration; at 58000 ms of a 60000 ms video the
          // target 63000 becomes 60000.
          int pos =  videoView.getCurrentPosition() + 5000;
          if(pos > videoView.getDuration())
            pos = videoView.getDuration();
          videoView.seekTo(pos);
          // The bar is set straight away instead of waiting up to a second for the progress loop.
          seekBar.setProgress(pos);
          elapsedTimeText.setText(formatTime(videoView.getCurrentPosition()));
          remainingTimeText.setText(formatTime(videoView.getDuration()-videoView.getCurrentPosition()));
        }
      }
    });
    ImageButton previousButton = (ImageButton) findViewById(R.id.previous_btn);
    setSelectableBackground(previousButton);
    previousButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(videoView.canSeekBackward()){
          // Skips 5000 ms back, clamped at 0; at 3000 ms the target of -2000 becomes 0.
          int pos =  videoView.getCurrentPosition() - 5000;
          if(pos < 0)
            pos = 0;
          videoView.seekTo(pos);
          seekBar.setProgress(pos);
          elapsedTimeText.setText(formatTime(videoView.getCurrentPosition()));
          remainingTimeText.setText(formatTime(videoView.getDuration()-videoView.getCurrentPosition()));
        }
      }
    });
    ImageButton downloadButton = (ImageButton) findViewById(R.id.download_btn);
    setSelectableBackground(downloadButton);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only asks for permission; the download itself is started by the grant in
        // onRequestPermissionsResult.
        requestStoragePermission();
      }
    });
    videoView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Each touch event toggles the controls: a visible container is hidden at once, otherwise
        // it fades in.
        boolean areControlsVisible = controlsContainer.getVisibility() == View.VISIBLE;
        if (areControlsVisible) {
          setControlsVisibility(View.INVISIBLE, android.R.anim.fade_out);
        } else {
          setControlsVisibility(View.VISIBLE, android.R.anim.fade_in);
          // Only showing arms the countdown, and each new show restarts it.
          startHideControlsTimer();
        }
        // Returning false leaves the event to the VideoView's own touch handling.
        return false;
      }
    });
    // The play/pause button is passed in so the completion callback can reset its icon.
    videoView.setOnCompletionListener(new CompletionListener(this, playPauseButton));
    ImageButton shareButton = (ImageButton) findViewById(R.id.share_btn);
    setSelectableBackground(shareButton);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shares the URL as plain text, not the file; the chooser lets the user pick the receiving
        // app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
        startActivity(Intent.createChooser(shareIntent, "Share link"));
      }
    });
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check ignores the setProgress calls made by the progress loop and the skip
        // buttons, which would otherwise seek again to the same spot.
        if (fromUser) {
          videoView.seekTo(progress);
          elapsedTimeText.setText(formatTime(videoView.getCurrentPosition()));
          remainingTimeText.setText(formatTime(videoView.getDuration()-videoView.getCurrentPosition()));
        }
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {}
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Read before pausing so that onResume and a later onPrepared can both seek back to it.
    savedPosition = videoView.getCurrentPosition();
    videoView.pause();
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 from requestStoragePermission is handled; any other code does nothing.
    switch (requestCode) {
      case 1: {
        // An interrupted request delivers empty arrays, which the length check treats like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
          // The destination is a LiteFBFaster folder inside the public Movies directory.
          File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES+"/LiteFBFaster");
          // mkdir creates only this last folder level.
          if(!dir.exists())
            dir.mkdir();
          // Only the name after the last separator is kept, so the URL cannot add folders to the
          // path. No segment, empty, "." or ".." would not name a file, so nothing is enqueued then.
          String lastSegment = Uri.parse(videoUrl).getLastPathSegment();
          String fileName = lastSegment == null ? "" : new File(lastSegment).getName();
          if (fileName.isEmpty() || fileName.equals(".") || fileName.equals(".."))
            return;
          // For a URL whose path ends in /videos/clip.mp4, the file becomes clip.mp4 in that
          // folder.
          File file = new File(dir, fileName);
          request.setDestinationUri(Uri.fromFile(file));
          request.setVisibleInDownloadsUi(true);
          // The system notification stays visible during the download and after it completes.
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          // From here the system DownloadManager carries out the transfer; the activity shows a
          // toast and does not track the download further.
          downloadManager.enqueue(request);
          Toast.makeText(VideoPlayer.this, "Downloading...",Toast.LENGTH_SHORT).show();
        }else {
          // On denial, a dialog explains the need and can open this app's settings page, where the
          // permission can be turned on by hand.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("Permission Needed");
          builder.setMessage("Permission is needed to access storage from your device in order to download video.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              openAppDetailsSettings();
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
        return;
      }
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    // Also runs right after onCreate, when savedPosition is 0 and pausedByUser is false.
    videoView.seekTo(savedPosition);
    if(!pausedByUser)
      videoView.start();
  }
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied every time the window regains focus, for example after the share chooser or the
    // permission dialog closes.
    if (hasFocus) {
      Window window = getWindow();
      // IMMERSIVE_STICKY lets a swipe reveal the bars for a moment without clearing these flags,
      // and the LAYOUT flags keep the layout size fixed while the bars come and go.
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LOW_PROFILE
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
  public final void openAppDetailsSettings(){
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package: scheme points the details screen at this app.
    intent.setData(Uri.parse("package:" + VideoPlayer.this.getPackageName()));
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivityForResult(intent, 169);
  }
  /**
   * Gives whole minutes, then the seconds left over, with no zero padding; 125000 ms gives 2
   * minutes and 125 - 120 = 5 seconds, shown as 2:5.
   */
  public final String formatTime(long millis) {
    return String.format(Locale.getDefault(), "%d:%d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }
  /**
   * The animation starts on the container before its visibility changes, so the fade can play out
   * while the new state takes effect.
   */
  public void setControlsVisibility(int visibility, int animationResId) {
    Animation anim = AnimationUtils.loadAnimation(this, animationResId);
    controlsContainer.startAnimation(anim);
    controlsContainer.setVisibility(visibility);
  }
  public final void setSelectableBackground(View view) {
    TypedValue outValue = new TypedValue();
    // API 21 and later get the borderless ripple; older versions get the plain selectable
    // background.
    int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
    // With resolveRefs true, a theme reference is followed through, so outValue.resourceId names
    // the drawable to set as the background.
    getTheme().resolveAttribute(attr, outValue, true);
    view.setBackgroundResource(outValue.resourceId);
  }
}
