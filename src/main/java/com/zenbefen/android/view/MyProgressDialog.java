/*
 * A dialog whose content is inflated from one layout; both constructors run initView, which caches
 * the message and progress text views so that setMessage and setProgress can update them later.
 */
package com.zenbefen.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

public  class MyProgressDialog extends Dialog {
	
    private View view; 
    private TextView message;	
    private TextView progress;
    
    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }
    
    public MyProgressDialog(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context) { 	
        view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null); 
        message = (TextView)view.findViewById(R.id.message);
        progress = (TextView)view.findViewById(R.id.progress);      
        setContentView(view);      
    }
    
    public void setMessage(String msg){
        message.setText(msg);
    }
    
    /**
     * Shows the progress text on each call and adds a percent sign, so 42 becomes "42 %"; the
     * value is not clamped to any range.
     */
    public void setProgress(int progress){
    	this.progress.setVisibility(View.VISIBLE);
    	this.progress.setText(progress+" %");
    }
}
