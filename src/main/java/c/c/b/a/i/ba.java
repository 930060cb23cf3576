package c.c.b.a.i;

import android.net.Uri;

/**
 * Cleans a link before it is shared.
 */
public class ba {
    /** A link through the site's outbound redirect (/l.php?u=...) becomes its target; others stay. */
    public static String a(String url) {
        Uri uri = Uri.parse(url);
        String target = "/l.php".equals(uri.getPath()) ? uri.getQueryParameter("u") : null;
        return target != null ? target : url;
    }
}
