/*
 * Each helper builds its dialog, shows it at once and returns it, so callers can dismiss it later.
 * The confirm box takes its button labels from the app's string resources. The list helper appends
 * the optional exit entry and keeps it out of the callback.
 */
package com.zenbefen.android.factory.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenbefen.android.factory.R;

/**
 * Small system dialogs: a confirm box, a list of choices and a progress box.
 */
public class MMAlert {

    /** Called with the index of the chosen item. */
    public interface OnAlertSelectId {
        /**
         * whichButton is an index into the items passed in, never the exit entry.
         */
        void onClick(int whichButton);
    }

    /** A confirm box: ok and cancel run the given listeners (a null cancel just closes it). */
    public static Dialog showAlert(Context context, String msg, String title,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // show() both creates and displays the dialog, so it needs a context that can host a
        // window, such as an activity.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.alert_ok, ok)
                .setNegativeButton(R.string.alert_cancel, cancel).show();
    }

    /**
     * A list of items; choosing one closes the list and calls listener with its index. A non-empty
     * exit adds a last item that only closes it.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String exit,
            final OnAlertSelectId listener) {
        // Without an exit entry the caller's array is used as it is.
        String[] all = items;
        if (exit != null && exit.length() > 0) {
            // For example, items {"A","B"} with exit "Close" give {"A","B","Close"}, while count
            // stays 2.
            all = new String[items.length + 1];
            System.arraycopy(items, 0, all, 0, items.length);
            all[items.length] = exit;
        }
        // Taken from items, not all, so the exit entry's index equals count and fails the which <
        // count test.
        final int count = items.length;
        return new AlertDialog.Builder(context).setTitle(title)
                .setItems(all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list closes on every choice, even when listener is null or the exit
                        // entry was chosen.
                        dialog.dismiss();
                        if (listener != null && which < count) {
                            listener.onClick(which);
                        }
                    }
                }).show();
    }

    /** A progress box with the given message; cancelListener may be null. */
    public static ProgressDialog showProgressDlg(Context context, String title, String message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // With cancelable false the back key does not close the box and cancelListener is never
        // called.
        return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
    }
}
