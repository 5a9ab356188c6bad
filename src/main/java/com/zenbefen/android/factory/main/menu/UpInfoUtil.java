/*
 * One static method that shows a two-button dialog and keeps no state.
 */
package com.zenbefen.android.factory.main.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenbefen.android.factory.R;

/**
 * Offers a newer version of the app that the module reply announced.
 */
public class UpInfoUtil {

    /** Asks whether to upgrade; yes opens the download url in the browser. */
    public static void showUpgradeDialog(final Context context, final String url) {
        // context must be one that can show a dialog, such as an activity. The negative button has
        // no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.parse does not check the address; startActivity throws
                        // ActivityNotFoundException when no app can open it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.upgrade_later, null).show();
    }
}
