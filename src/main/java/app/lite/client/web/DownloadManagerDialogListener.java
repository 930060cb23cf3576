package app.lite.client.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privabex.litef.myactivities.Main;

/**
 * OK of the "DownloadManager is disabled" dialog: opens the download manager's app page, where it
 * can be enabled.
 */
public class DownloadManagerDialogListener implements DialogInterface.OnClickListener {
    public final Main main;

    public DownloadManagerDialogListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.android.providers.downloads"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.startActivity(intent);
    }
}
