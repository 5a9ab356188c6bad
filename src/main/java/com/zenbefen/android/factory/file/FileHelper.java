/*
 * Static stream helpers. The two text readers share readText, which loads the whole stream into
 * memory and decodes it as UTF-8; copyFile streams the data in fixed chunks. Every stream is
 * closed in a finally block through close, which ignores close errors. Errors become null or false
 * at the public method, so callers test the result instead of catching.
 */
package com.zenbefen.android.factory.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads configuration and theme files from the assets or from storage, and copies saved files.
 * A missing or unreadable file gives null (false for copyFile), never an exception.
 */
public class FileHelper {

    /** An asset file as UTF-8 text, e.g. readAssetFile(c, "android/main.json"). */
    public static String readAssetFile(Context context, String fileName) {
        try {
            // open throws IOException for a missing asset, and that becomes null.
            return readText(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    /** A file on storage as UTF-8 text. */
    public static String readFromSDCard(String filePath) {
        try {
            return readText(new FileInputStream(filePath));
        } catch (IOException e) {
            return null;
        }
    }

    /** A picture file on storage, decoded. */
    public static Bitmap readBitmapFromSDCard(String filePath) {
        // isFile returns false for a missing path or a directory. decodeFile also returns null for
        // a file it can't decode as a picture.
        return new File(filePath).isFile() ? BitmapFactory.decodeFile(filePath) : null;
    }

    public static boolean fileExist(String dir, String fileName) {
        // Without the null check, File would resolve fileName on its own, as a path relative to
        // the working directory.
        return dir != null && new File(dir, fileName).isFile();
    }

    /** Copies fromDir/fromName to toDir/toName, making toDir when missing. */
    public static boolean copyFile(String fromDir, String fromName, String toDir, String toName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The result of mkdirs is not checked; a failure shows up as an exception from the
            // FileOutputStream below.
            new File(toDir).mkdirs();
            in = new FileInputStream(new File(fromDir, fromName));
            // An existing target file is replaced.
            out = new FileOutputStream(new File(toDir, toName));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; a blocking read into a non-empty buffer
            // does not return 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // finally still runs after this return, so both streams are closed.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once at the end, not per chunk, keeps a multi-byte character that is split
            // across two reads intact.
            return bytes.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * A failing close is ignored, so it can't replace the method's result or its exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
