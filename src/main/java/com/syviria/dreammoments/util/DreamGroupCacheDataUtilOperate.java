/*
 * Reads and writes a whole text file as UTF-8 for per-user cache files. Reading gives "" for a
 * missing path, a directory or any read failure. Writing replaces the file's contents, creating
 * its folders first.
 */
package com.syviria.dreammoments.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Cache files of texts kept on this device (pending comments, dynamics): read and write whole.
 */
public class DreamGroupCacheDataUtilOperate {

    /** the file's text, "" when there is none */
    public static String getDataFromCache(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so it loops; if the file ends early (it
            // shrank after its length was taken), only the bytes read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writerDataToCache(String path, String data) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // data must not be null; a write failure is printed and the call returns normally.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
