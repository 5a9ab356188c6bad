/*
 * Builds a dialog from the my_dialog layout and fills it through chained setters that each return
 * the dialog. The show overload sets the title, message and buttons in one call and then shows the
 * dialog. Each button dismisses the dialog before its own listener runs. A static helper passes
 * progress dialogs on to MMAlert with its arguments unchanged.
 */
package com.zenbefen.android.factory.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

/**
 * A dialog with a title, a message and a row of buttons; any button closes it after running its
 * listener (a null listener just closes it).
 */
public class MyDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final LinearLayout mButtons;

    public MyDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws once content has been set; it
        // drops the window's own title so only mTitle shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_dialog);
        mTitle = (TextView) findViewById(R.id.my_dialog_title);
        mMessage = (TextView) findViewById(R.id.my_dialog_message);
        mButtons = (LinearLayout) findViewById(R.id.my_dialog_buttons);
    }

    public MyDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public MyDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public MyDialog addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener always finds this dialog
                // already closed.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 shares the row equally: three buttons each get a third, whatever
        // their texts.
        mButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    /** Shows title and message with one button per text, the i-th running listeners[i]. */
    public void show(String title, String message, String[] buttons, View.OnClickListener... listeners) {
        setTitle(title);
        setMessage(message);
        for (int i = 0; i < buttons.length; i++) {
            // A button past the end of listeners gets null and only closes: buttons
            // {"OK","Cancel"} with one listener leave Cancel as a plain close, and extra listeners
            // are ignored. Buttons from earlier calls stay, because addButton appends.
            addButton(buttons[i], i < listeners.length ? listeners[i] : null);
        }
        show();
    }

    public static ProgressDialog showProgressDlg(Context context, String title, String message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return MMAlert.showProgressDlg(context, title, message, indeterminate, cancelable, cancelListener);
    }
}
