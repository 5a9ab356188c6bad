/*
 * Loads skin resources, first looking under a theme directory on storage (StorageUtils.getPath
 * plus "image/", "string/" or "color/"). It falls back to packaged resources found by name through
 * ReflectResourceUtil, or to assets for the Assets variants. Image names get ".png" appended
 * unless they already contain it. getString and getColor parse a per-sign file
 * "module_<sign>.json" once and cache the map in a static map keyed by sign, which is shared for
 * the life of the process.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.file.FileHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于app多皮肤（主题）资源读取，同时包含部分key的多值映射方法
 */
public class ThemeUtil {

    public static final String IMAGE_DIR = "image/";
    public static final String IMAGE_PNG = ".png";
    public static final String IMAGE_JPG = ".jpg";
    public static final String STRING_DIR = "string/";
    public static final String COLOR_DIR = "color/";

    /**
     * 读取外部图片 设置imageview资源
     */
    public static void setImageFromDrawable(Context c, ImageView imageview,
                                              String filename) {

        // The test uses contains, not endsWith. "logo" becomes "logo.png", but "bg.jpg" becomes
        // "bg.jpg.png".
        if (!filename.contains(IMAGE_PNG))
            filename += IMAGE_PNG;

        Bitmap bm = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(c)
                + IMAGE_DIR + filename);
        if (bm != null) {
            imageview.setImageBitmap(bm);
        } else {
            // The fallback resource lookup is given the name with its ".png" suffix still
            // attached.
            imageview.setImageResource(ReflectResourceUtil.getDrawableId(c,
                    filename));
        }
    }

    /**
     * 读取外部图片 设置view背景
     */
    public static void setViewBackgroundFromDrawable(Context c, View view,
                                                       String filename) {

        if (!filename.contains(IMAGE_PNG))
            filename += IMAGE_PNG;

        Bitmap bm = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(c)
                + IMAGE_DIR + filename);
        if (bm != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bm));
        } else {
            view.setBackgroundResource(ReflectResourceUtil.getDrawableId(c,
                    filename));
        }
    }


    /**
     * 读取外部图片 设置imageview资源
     * 注 assets 提供兼容
     */
    public static void setImageFromAssets(Context c, ImageView imageview, String filename) {

        // There is no resource fallback here; if neither storage nor assets yield a bitmap, the
        // view is left unchanged.
        Bitmap bm = getBitmapFromAssets(c, filename);
        if (bm != null) {
            imageview.setImageBitmap(bm);
        }
    }

    /**
     * 读取外部图片 设置view背景
     * 注 assets 提供兼容
     */
    public static void setViewBackgroundFromAssets(Context c, View view, String filename) {

        Bitmap bm = getBitmapFromAssets(c, filename);
        if (bm != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }

    /**
     * 读取外部图片
     * 注 assets 提供兼容
     */
    public static Drawable getDrawableFromAssets(Context c, String filename) {
        Bitmap bm = getBitmapFromAssets(c, filename);

        return bm != null ? new BitmapDrawable(bm) : null;
    }

    /**
     * 获取图片
     * 注 assets 提供兼容
     */
    public static Bitmap getBitmapFromAssets(Context c, String filename) {
        if (!filename.contains(ThemeUtil.IMAGE_PNG))
            filename += ThemeUtil.IMAGE_PNG;

        Bitmap bm = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(c)
                + ThemeUtil.IMAGE_DIR + filename);
        // The asset is opened at the assets root under the same suffixed name, not under "image/".
        // Open and decode errors are swallowed, so the method returns null.
        if (bm ==null ) {
            InputStream is = null;
            try {
                is = c.getResources().getAssets().open(filename);
                bm = Util.getBitMapFromInputStream(is);
            } catch (Exception e) {
            } finally {
                if(is!=null){
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bm;
    }
    
    /**
     * 读取外部图片  .9图
     */
    @SuppressWarnings("unused")
	public static Drawable getNinePatchBitmapFromAssets(Context c, String filename) {
    	
    	if (!filename.contains(ThemeUtil.IMAGE_PNG))
            filename += ThemeUtil.IMAGE_PNG;

        Bitmap bm = FileHelper.readBitmapFromSDCard(StorageUtils.getPath(c)
                + ThemeUtil.IMAGE_DIR + filename);
        if (bm == null) {
        	InputStream is = null;
        	try {
        		is = c.getResources().getAssets().open(filename);
        		bm = Util.getBitMapFromInputStream(is);
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally{
        		if (is != null) {
        			try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        	}
        }
        
    	if(bm != null) {    		
    		byte[] chunk = bm.getNinePatchChunk();
    		// NinePatch.isNinePatchChunk returns false for a null or invalid chunk, and then a
    		// plain BitmapDrawable is returned instead.
    		if (NinePatch.isNinePatchChunk(chunk)) {
    			// The empty Rect gives the drawable zero padding.
    			NinePatchDrawable patchy = new NinePatchDrawable(bm, chunk, new Rect(), null);
    			if (patchy != null) {
    				return patchy;  				
				}
            }   	
    		return new BitmapDrawable(bm);
    	}
    	
        return null;
    }



    /**
     * 回收图片
     */
    public static void recycleBitmap(ArrayList<Bitmap> bmlsit) {
        // Null entries are skipped by the single-bitmap overload.
        for (Bitmap bm : bmlsit)
            recycleBitmap(bm);
    }

    public static void recycleBitmap(Bitmap bm) {
        if (bm != null)
            bm.recycle();
    }

    /**
     * Only non-null maps are cached, so a sign whose file yields no map is read from storage again
     * on every call.
     */
    public static Map<String, Map<String, String>> stringMap = new HashMap<String, Map<String, String>>();

    public static String getString(Context c, final String sign, String key) {
        Map<String, String> map = stringMap.get(sign);
        if (map == null) {
            String orderJson = FileHelper.readFromSDCard(StorageUtils.getPath(c)
                    + ThemeUtil.STRING_DIR + "module_" + sign + ".json");
            map = ConfigureUtils.toMap(orderJson);
            if (map != null) {
                stringMap.put(sign, map);
            }
        }

        String str = ConfigureUtils.getMultiValue(map, key, "");

        // An empty themed value falls back to the app string resource whose name equals the key.
        if (TextUtils.isEmpty(str)){
            str = c.getString(ReflectResourceUtil.getStringId(c, key));
        }

        return str;
    }

    public static Map<String, Map<String, String>> colorMap = new HashMap<String, Map<String, String>>();

    public static int getColor(Context c, final String sign, String key) {
        Map<String, String> map = colorMap.get(sign);
        if (map == null) {
            String orderJson = FileHelper.readFromSDCard(StorageUtils.getPath(c)
                    + ThemeUtil.COLOR_DIR + "module_" + sign + ".json");
            map = ConfigureUtils.toMap(orderJson);
            if (map != null) {
                colorMap.put(sign, map);
            }
        }

        int color;

        String colorstr = ConfigureUtils.getMultiValue(map, key, "");

        if (!TextUtils.isEmpty(colorstr)) {
            // Color.parseColor accepts forms such as "#FF0000" (giving 0xFFFF0000) or "#80FF0000".
            // Any other text throws IllegalArgumentException, which is not caught here.
            color = Color.parseColor(colorstr);
        } else {
            color = c.getResources().getColor(ReflectResourceUtil.getColorId(c, key));
        }

        return color;
    }

}
