package app.lite.client.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privabex.litef.myactivities.Main;

/**
 * Shows the banner while it has an ad, and asks again when an ad is closed.
 */
public class PageAdListener extends AdListener {
    public final Main main;
    public final RelativeLayout banner;
    public final AdView adView;
    public final AdRequest adRequest;

    public PageAdListener(Main main, RelativeLayout banner, AdView adView, AdRequest adRequest) {
        this.main = main;
        this.banner = banner;
        this.adView = adView;
        this.adRequest = adRequest;
    }

    @Override
    public void onAdLoaded() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        banner.setVisibility(View.GONE);
    }

    @Override
    public void onAdClosed() {
        adView.loadAd(adRequest);
    }
}
