package app.lite.client.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.privabex.litef.R;
import com.privabex.litef.myactivities.Main;
import com.privabex.litef.notisync.NotificationService;

/**
 * The app's settings panel, a dialog over Main: text size, the two alerts and the site's own
 * settings. Changes reach Main by the broadcasts "onTextSizeChanged" and "onSettingsClicked".
 */
public class SessionManager {
    public AlertDialog dialog;

    /** Shows the panel over main. */
    public void show(final Main main) {
        View view = main.getLayoutInflater().inflate(R.layout.settings, null);
        final EditText textSize = (EditText) view.findViewById(R.id.text_size);
        final String oldSize = main.prefs.getString("text_size", "110");
        textSize.setText(oldSize);
        bindSwitch(main, (CompoundButton) view.findViewById(R.id.msg_notify), "msg_notify");
        bindSwitch(main, (CompoundButton) view.findViewById(R.id.fb_notify), "fb_notify");
        view.findViewById(R.id.site_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.sendBroadcast(new Intent("onSettingsClicked"));
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
        builder.setTitle("Settings");
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String size = textSize.getText().toString();
                if (!size.equals(oldSize)) {
                    main.prefs.edit().putString("text_size", size).apply();
                    main.sendBroadcast(new Intent("onTextSizeChanged"));
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void bindSwitch(final Main main, CompoundButton button, final String key) {
        button.setChecked(main.prefs.getBoolean(key, false));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean on) {
                main.prefs.edit().putBoolean(key, on).apply();
                if (on) main.startService(new Intent(main, NotificationService.class));
            }
        });
    }

    /** Shows (true) or hides (false) the panel. */
    public void setVisible(boolean show) {
        if (dialog == null) return;
        if (show) dialog.show();
        else dialog.hide();
    }

    /** Closes the panel for good. */
    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
