/*
 * Downloads GIF images into a cache directory and shows them in ImageViews. loadImageView runs
 * each request on a five-thread pool. A non-empty cached file named by the MD5 of the URL is shown
 * at once; otherwise the file is fetched over HTTP, with progress reported to an optional
 * callback. setBitmapToImageView then decodes the file as a GifDrawable and posts it to the
 * Handler's thread. The Handler binds to the constructing thread's Looper, so build this loader on
 * the thread that should update the views.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 
 *imagview异步加载图片，用于gif图加载
 */
public class AsyncImageLoader2
{

	private ExecutorService _service;

	public  String path = null;
	private Handler handler;
	/**
	 * Shared by every request, and its methods are called from pool threads, not the Handler's
	 * thread.
	 */
	public loadPercentCallBack mPercentCallBack;
	private Animation fade_in_anim;
	private boolean isShowAnim;


	    
	public AsyncImageLoader2( Context context)
	{
		 _service = Executors.newFixedThreadPool(5);
		 handler= new Handler();
		 this.path =  StorageUtils.getPath(context);
	}
	
	public AsyncImageLoader2( Context context,int duration)
	{
		 _service = Executors.newFixedThreadPool(5);
		 handler= new Handler();
		 this.path =  StorageUtils.getPath(context);
		 // Only this constructor turns on the fade-in; duration is in milliseconds.
		 isShowAnim = true;
		 fade_in_anim = new AlphaAnimation(0, 1);
		 fade_in_anim.setDuration(duration);
		 fade_in_anim.setFillAfter(true);
		 fade_in_anim.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public interface loadPercentCallBack
	{
		//下载失败
	    void onFailure();
	    //下载百分比
		void setPercent(int num);
	}

	public void setmPercentCallBack(
			loadPercentCallBack mPercentCallBack)
	{
		this.mPercentCallBack = mPercentCallBack;
	}

	public void loadImageView(final String imgUrl, final ImageView imageView)
	{
		//线程池
		_service.submit(new Runnable()
		{

			@Override
			public void run()
			{
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				File masterFile = null;
				        try{
				        	masterFile = new File(path);
					        if (!masterFile.exists())
							{
								masterFile.mkdirs();
							}
					        // The file is created empty up front, so a length of zero means "not
					        // yet downloaded" rather than "missing".
					        masterFile = new File(path, Util.md5(imgUrl));
					        if(!masterFile.exists())
							{
								masterFile.createNewFile();
							}
							if (masterFile != null && masterFile.exists()&& masterFile.length() > 0)
							{
								if (mPercentCallBack != null)
								{
									mPercentCallBack.setPercent(100);
								}
								setBitmapToImageView(imageView, imgUrl);
								return;
							}
					        
							if (!Util.isConnected())
							{
								if (mPercentCallBack != null)
								{
									mPercentCallBack.onFailure();
								}
								return;
							}
					        // Opening the stream truncates the placeholder file before the request
					        // is made.
					        fos = new FileOutputStream(masterFile);
					        URL url = new URL(imgUrl);
							conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(60000);
							conn.setRequestMethod("GET");
							int responseCode = conn.getResponseCode();
							if (responseCode == HttpURLConnection.HTTP_OK)
							{
								InputStream is = conn.getInputStream();
								byte[] b = new byte[2 * 1024];
								int len = 0;
								float total = conn.getContentLength();
								float sum = 0;
								int percent = 0;
								while ((len = is.read(b)) != -1)
								{
									fos.write(b, 0, len);
									sum = sum + len;

									// Example: with a total of 5000, two 2048-byte reads give a
									// sum of 4096, and the percent is (int)(409600/5000) = 81.
									percent = (int) ((sum * 100) / total);

									if (mPercentCallBack != null)
									{
										mPercentCallBack.setPercent(percent);
									}
								}
								setBitmapToImageView(imageView, imgUrl);
							}else {
								if (mPercentCallBack != null)
								{
									mPercentCallBack.onFailure();
								}
							}
				        }catch(Exception e){
				        	e.printStackTrace();
							/**
							 * 遇到异常时删除未下载完成的文件
							 */
							if (masterFile != null)
							{
								// Deleting the partial file makes the next request download again
								// instead of showing a truncated image.
								masterFile.delete();
							}
							if (mPercentCallBack != null)
							{
								mPercentCallBack.onFailure();
							}
				        }finally
		    		   {
							if (conn != null)
							{
								conn.disconnect();
							}
							if (fos != null)
							{
								try
								{
									fos.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}
		    		   }
				}
			});
	}
	
	
	private void setBitmapToImageView(final ImageView imageView, final String imgUrl){
		final GifDrawable drawable;
		try {
			// Decoding happens on the calling pool thread; only the view update is posted to the
			// Handler.
			drawable = new GifDrawable(path + Util.md5(imgUrl));
		} catch (IOException e) {
			if (mPercentCallBack != null) {
				mPercentCallBack.onFailure();
			}
			return;
		}
		// The drawable is held in a local before posting, so each post shows its own image.
		handler.post(new Runnable() {
			@Override 
			public void run() {
				imageView.setImageDrawable(drawable);
				if(isShowAnim){
					// One Animation instance is shared by every view this loader fills.
					imageView.startAnimation(fade_in_anim);
				}
			}
		});
	}

}
