package app.lite.client.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.privabex.litef.myactivities.Main;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the signed-in user's picture (the site's "c_user" cookie) in Main's avatar.
 */
public class AvatarLoader extends AsyncTask<Void, Void, Bitmap> {
    public final Main main;
    public final ImageView avatar;
    public final String siteUrl;
    public final String graphUrl;

    public AvatarLoader(Main main, ImageView avatar) {
        this.main = main;
        this.avatar = avatar;
        siteUrl = main.prefs.getString("fb_url", "https://m.facebook.com");
        graphUrl = main.prefs.getString("graph_url", "https://graph.facebook.com");
    }

    @Override
    protected Bitmap doInBackground(Void... unused) {
        String cookies = CookieManager.getInstance().getCookie(siteUrl);
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("c_user")) {
                try (InputStream in = new URL(graphUrl + "/" + pair[1] + "/picture").openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        if (picture != null) avatar.setImageBitmap(picture);
    }
}
