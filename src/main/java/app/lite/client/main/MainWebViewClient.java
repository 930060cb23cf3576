package app.lite.client.main;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privabex.litef.myactivities.Main;

/**
 * Main's WebView client: each loaded page hands a tapped video to Main's "Vid" interface, which
 * plays it in VideoPlayer.
 */
public class MainWebViewClient extends WebViewClient {
    public static final String VIDEO_HOOK = "javascript:(function(){var v=document.getElementsByTagName('video');"
            + "for(var i=0;i<v.length;i++){v[i].onclick=function(e){e.preventDefault();this.pause();"
            + "Vid.LoadVideo(this.currentSrc||this.src);};}})()";
    public final Main main;

    public MainWebViewClient(Main main) {
        this.main = main;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(VIDEO_HOOK);
    }
}
