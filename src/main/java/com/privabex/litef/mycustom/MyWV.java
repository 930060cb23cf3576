package com.privabex.litef.mycustom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of Main's layout.
 */
public class MyWV extends WebView {
    public MyWV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
