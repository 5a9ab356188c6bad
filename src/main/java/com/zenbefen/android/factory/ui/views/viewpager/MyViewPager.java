/*
 * A ViewPager for nesting inside another horizontally paging container: on press it stops the
 * parent from intercepting touches, and it hands the gesture back once a drag goes more than 5
 * pixels past either end of its own pages. dispatchTouchEvent keeps the press X and a one-shot
 * flag across the events of a single gesture. Exceptions from the superclass during interception
 * are swallowed and treated as no interception.
 */
package com.zenbefen.android.factory.ui.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 *  解决ViewPager嵌套时，父ViewPager不滑动到上一个界面的问题
 */
public class MyViewPager extends ViewPager {

	String TAG = "@";
    //父布局
    public RelativeLayout mParentLayout;
    //按下时的x坐标
    public float mLastMotionX;
    //是否放行
    public int abc = 1;
    
    public MyViewPager(Context context)
    {
        super(context);
    }
    
    public MyViewPager(Context context,AttributeSet attrs){
    	super(context,attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x=ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	//按下时，直接关闭通道，不让父容器拦截触屏事件
            	if (getParent() != null) {
            	    getParent().requestDisallowInterceptTouchEvent(true);
            	}            	
            	//还原放行标志
            	abc = 1;
                //记下开始点
                mLastMotionX = x;
            	break;
            case MotionEvent.ACTION_CANCEL:
            // Clearing the block on up or cancel lets the parent intercept normally when the next
            // gesture starts.
            case MotionEvent.ACTION_UP:
                //父容器可以拦截点击事件
                if (getParent() != null) {
                	getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // abc stays 1 until the first hand-back in a gesture, so the parent is released at
                // most once per press. For example, pressing at x=100 on page 0 and moving to
                // x=106 gives 6 > 5, which releases the parent.
                if(abc == 1)
                {
                    //本ViewPager已经到了第一个界面
                    if(x-mLastMotionX>5 && getCurrentItem()==0)
                    {
                        //如果父容器没有放行则果断得放行
                        abc = 0;
                        //父容器开始拦截触屏事件
                    	if (getParent() != null) {
                    	    getParent().requestDisallowInterceptTouchEvent(false);
                    	}
                    }
                    // Mirrors the first-page case at the other end. With 4 pages and currentItem
                    // 3, dragging left by more than 5 pixels releases the parent.
                    if(x - mLastMotionX < -5 
                            && getCurrentItem() == getAdapter().getCount()-1)
                    {
                        //如果父容器没有放行则果断得放行
                        abc = 0;
                        //父容器开始拦截触屏事件
                    	if (getParent() != null) {
                    	    getParent().requestDisallowInterceptTouchEvent(false);
                    	}
                    }
                }
                break;
        }
        //交由父类去分发，仍然处理
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {       
        boolean isIntercept = false;
        try {
        	// Any exception here is dropped, and the event is reported as not intercepted.
        	isIntercept = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return isIntercept;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
