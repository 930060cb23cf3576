// Stand-in of the ad SDK, which no registry here serves: an empty banner whose every request
// loads, reported to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }
}
