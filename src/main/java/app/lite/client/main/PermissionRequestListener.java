package app.lite.client.main;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.privabex.litef.myactivities.Main;

/**
 * OK of the storage rationale dialog: asks for the permissions with the code Main handles.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final Main main;
    public final String[] permissions;

    public PermissionRequestListener(Main main, String[] permissions) {
        this.main = main;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(main, permissions, 10);
    }
}
