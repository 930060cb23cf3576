/*
 * When playback finishes, posts a ResetIconRunnable with no delay on a Handler for the calling
 * thread's looper, so the given button gets its play icon back after this callback returns.
 */
package com.privabex.litef.myactivities;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
  public final ImageButton button;
  public final VideoPlayer videoPlayer;

  public CompletionListener(VideoPlayer  player,ImageButton button){
    videoPlayer = player;
    this.button = button;
  }
@Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    Handler mHandler = new Handler();
    mHandler.postDelayed(new ResetIconRunnable(this), 0);
  }
}
