/*
 * Progress dialog whose content is inflated from progress_layout, with a message line and a
 * percentage line.
 */
package com.zenbefen.android.factory.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

public class MyProgressDialog extends Dialog{

	private TextView message;
	private TextView progress;
	private View view;
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public MyProgressDialog(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Both constructors call this, so the two text views are bound before setMessage or
	 * setProgress can use them.
	 */
	private void initView(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
		message = (TextView) view.findViewById(R.id.message);
		progress = (TextView) view.findViewById(R.id.progress);
		setContentView(view);
	}
	
	public void setMessage(String msg){
		message.setText(msg);
	}
	
	public void setProgress(int progress){
		// The percentage line becomes visible on first use; 42 is shown as "42 %".
		this.progress.setVisibility(View.VISIBLE);
		this.progress.setText(progress + " %");
	}
	

}
