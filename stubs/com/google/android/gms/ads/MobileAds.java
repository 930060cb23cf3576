// Stand-in of the ad SDK, which no registry here serves: nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {}
}
