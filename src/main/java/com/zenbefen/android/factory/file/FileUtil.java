/*
 * One instance method that copies a stream to a file in 8 KB chunks. The input is closed both on
 * success and on failure, so the caller hands over ownership of the stream.
 */
package com.zenbefen.android.factory.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloads to storage.
 */
public class FileUtil {

    /**
     * Writes all of input to dir/fileName (making dir when missing) and closes it; null when
     * input is null or the write fails.
     */
    public File write2SDFromInput(String dir, String fileName, InputStream input) {
        if (input == null) {
            return null;
        }
        // The File is built before writing, so the object returned is the same path that was
        // written.
        File file = new File(dir, fileName);
        OutputStream output = null;
        try {
            // The directory is made first, and an existing file with the same name is overwritten.
            new File(dir).mkdirs();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            output.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure null is returned, but a partly written file may remain at that path.
            return null;
        } finally {
            try {
                input.close();
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
