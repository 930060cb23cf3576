package app.lite.client.web;

import android.net.Uri;

/**
 * Cleans a link before it is shared.
 */
public class LinkCleaner {
    /** A link through the site's outbound redirect (/l.php?u=...) becomes its target; others stay. */
    public static String clean(String url) {
        Uri uri = Uri.parse(url);
        String target = "/l.php".equals(uri.getPath()) ? uri.getQueryParameter("u") : null;
        return target != null ? target : url;
    }
}
