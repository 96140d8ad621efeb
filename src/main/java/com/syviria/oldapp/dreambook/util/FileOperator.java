package com.syviria.oldapp.dreambook.util;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers on paths.
 */
public class FileOperator {

    /** makes the folder with its parents; true when it stands afterwards */
    public static boolean newFolder(String folderPath) {
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** makes an empty file, and its folder when missing */
    public static boolean newFile(String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.exists() || file.createNewFile();
    }

    /** deletes the folder with everything in it; true when it is gone afterwards */
    public static boolean delFolder(String folderPath) {
        File folder = new File(folderPath);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    delFolder(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        return !folder.exists() || folder.delete();
    }

    /** deletes everything in the folder, the folder itself stays */
    public static boolean delAllFile(String path) {
        File[] children = new File(path).listFiles();
        boolean done = true;
        if (children != null) {
            for (File child : children) {
                done &= child.isDirectory() ? delFolder(child.getPath()) : child.delete();
            }
        }
        return done;
    }

    /** less free storage than this asks the user to clear the cache */
    private static final long LOW_SPACE = 200L * 1024 * 1024;
    /** less free storage than this refuses a download */
    private static final long NO_SPACE = 50L * 1024 * 1024;

    public static boolean isOutOfSpace() {
        return freeSpace() < LOW_SPACE;
    }

    public static boolean isOutOfDiskSpace() {
        return freeSpace() < NO_SPACE;
    }

    /** the free bytes of the storage that holds the app folder */
    private static long freeSpace() {
        File root = new File(MXRConstant.APP_ROOT_PATH);
        while (root != null && !root.exists()) {
            root = root.getParentFile();
        }
        return root == null ? 0 : root.getUsableSpace();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delFile(String path) {
        return path != null && new File(path).delete();
    }

    /** the file's name without its folders: "a/b/P03.zip" gives "P03.zip" */
    public static String getFileNameByPath(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static void copyFile(String from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
        }
    }
}
