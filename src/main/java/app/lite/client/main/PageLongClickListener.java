package app.lite.client.main;

import android.view.View;
import android.webkit.WebView;

import com.privabex.litef.myactivities.Main;

/**
 * A long press on a link shares it through Main.ShareHandler; anything else is left to the
 * context menu.
 */
public class PageLongClickListener implements View.OnLongClickListener {
    public final Main main;

    public PageLongClickListener(Main main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = main.webView.getHitTestResult();
        if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            main.webView.requestFocusNodeHref(new Main.ShareHandler(main).obtainMessage());
            return true;
        }
        return false;
    }
}
