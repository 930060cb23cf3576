package app.lite.client.main;

import android.content.DialogInterface;

import com.privabex.litef.myactivities.Main;

/**
 * Cancel of the storage rationale dialog.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final Main main;

    public CancelClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
