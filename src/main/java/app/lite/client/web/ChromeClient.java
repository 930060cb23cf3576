package app.lite.client.web;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.privabex.litef.myactivities.Main;

import java.io.File;

/**
 * Lets a page upload a file: a chooser (request 222) of the accepted files and a camera capture,
 * whose result Main.onActivityResult hands back to the page.
 */
public class ChromeClient extends WebChromeClient {
    public final Main main;
    public ValueCallback<Uri[]> filePathCallback;
    public String capturedPhotoPath;
    public String capturedVideoPath;

    public ChromeClient(Main main) {
        this.main = main;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> callback) {
        filePathCallback = callback;
    }

    public String getCapturedPhotoPath() {
        return capturedPhotoPath;
    }

    public String getCapturedVideoPath() {
        return capturedVideoPath;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        String[] types = params.getAcceptTypes();
        String type = types.length > 0 && types[0].contains("/") ? types[0] : "*/*";
        boolean video = type.startsWith("video/");
        Uri output = captureUri(video ? ".mp4" : ".jpg");
        capturedPhotoPath = video ? null : output.toString();
        capturedVideoPath = video ? output.toString() : null;
        main.startActivityForResult(chooser(type, video, output), 222);
        return true;
    }

    /** Android before 5.0 calls this in place of onShowFileChooser. */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        main.uploadCallback = callback;
        main.cameraUri = captureUri(".jpg");
        main.startActivityForResult(chooser(acceptType.contains("/") ? acceptType : "*/*", false, main.cameraUri), 222);
    }

    /** A file in the app's external files folder that a camera app may write. */
    public Uri captureUri(String extension) {
        File file = new File(main.getExternalFilesDir(null), "capture_" + System.currentTimeMillis() + extension);
        return FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", file);
    }

    public Intent chooser(String type, boolean video, Uri output) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(type);
        Intent camera = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(pick, "Choose a file");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
        return chooser;
    }
}
