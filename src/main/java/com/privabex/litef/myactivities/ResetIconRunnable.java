/*
 * Puts the play drawable on the listener's button, loading it through the video activity's
 * resources; CompletionListener posts it when a video ends.
 */
package com.privabex.litef.myactivities;

import com.privabex.litef.R;

public class ResetIconRunnable implements Runnable {
  public final CompletionListener listener;
  public ResetIconRunnable(CompletionListener listener){
    this.listener = listener;
  }
  @Override
  public void run() {
    listener.button.setImageDrawable(listener.videoPlayer.getResources().getDrawable(R.drawable.ic_video_play));
  }
}
