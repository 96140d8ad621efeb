/*
 * Downloads one book's package and unpacks it. download first gets the book's file list from
 * BookDownloadListUtils, whose JSON packageSize is the expected byte count. It then requests the
 * package with an HTTP Range starting at the length of the "<guid>.zip.part" file, and appends to
 * or rewrites that file. Each chunk is reported to the ProgressListener, and the cancel flag is
 * checked after it. A complete file goes through unpack (deleteTree, then unzip); only after that
 * are the list saved and the part file deleted.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;

import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches one book: its file list, then its package (a zip of the book's folder) from the
 * backend into "<guid>.zip.part" beside the books, resumed from what that file already holds,
 * then unpacked into the book's folder (ARUtil.getBookAbsolutePath).
 */
public class DownloadHelper {

    public interface ProgressListener {
        /** bytes of the package on this device so far, of total */
        void onProgress(long done, long total);
    }

    /**
     * getPart2Guid appends this to a GUID, so "abc" becomes "abc_part2".
     */
    public static final String PART2_SUFFIX = "_part2";

    private static DownloadHelper sInstance;

    public static synchronized DownloadHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadHelper();
        }
        return sInstance;
    }

    /** counts one more download of the book on this device */
    public void addDownloadRecord(Book book) {
        android.content.SharedPreferences prefs = MainApplication.getApplication()
                .getSharedPreferences("download_record", Context.MODE_PRIVATE);
        // This is a per-GUID counter in the "download_record" preferences; a book never counted
        // reads 0 and is stored as 1.
        prefs.edit().putInt(book.getGUID(), prefs.getInt(book.getGUID(), 0) + 1).apply();
    }

    private File partFile(String guid) {
        // The bookstore folder string is joined directly with the GUID, so the part file is not
        // inside the book's own folder.
        return new File(ARUtil.getInstance().getBookstoreFolder() + guid + ".zip.part");
    }

    /** the bytes of the book's package downloaded so far (0 when none is under way) */
    public long getCachedProgressData(String guid) {
        // A missing part file has length 0, so no file reads as no progress.
        return partFile(guid).length();
    }

    public void deleteProgressDataByID(String guid) {
        partFile(guid).delete();
    }

    /**
     * Downloads the book on this thread (never the main thread).
     *
     * @return false when cancel was set before the end; the partial data is kept
     */
    boolean download(Context context, String guid, ProgressListener listener, AtomicBoolean cancel)
            throws IOException {
        // The one-element arrays let the anonymous callback hand back its result. They are read as
        // soon as the call returns, so a callback that has not run by then leaves fileList[0] null
        // and leads to the IOException below.
        final String[] fileList = new String[1];
        final VolleyError[] error = new VolleyError[1];
        BookDownloadListUtils.getBookDownloadList(guid, new BookDownloadListUtils.BookDownLoadList() {
            @Override
            public void onListSuccess(String result) {
                fileList[0] = result;
            }

            @Override
            public void onListFailed(VolleyError e) {
                error[0] = e;
            }
        }, true);
        if (fileList[0] == null) {
            throw new IOException("no file list: " + (error[0] == null ? "" : error[0].getMessage()));
        }
        long total;
        try {
            total = new JSONObject(fileList[0]).getLong("packageSize");
        } catch (JSONException e) {
            throw new IOException(e);
        }

        File part = partFile(guid);
        FileOperator.newFolder(part.getParent());
        // The download resumes only from a shorter file. With packageSize 1000, a 400-byte part
        // asks for "bytes=400-", while a part of 1000 or more bytes is fetched again from 0.
        long done = part.length() < total ? part.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(URLS.BOOK_PACKAGE + guid).openConnection();
        connection.setRequestProperty(RequestHelper.HEADER, RequestHelper.getHeaderKey());
        connection.setRequestProperty("Range", "bytes=" + done + "-");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("package answer " + code);
            }
            // A 200 answer carries the whole package whatever the Range, so only a 206 after
            // existing data appends; otherwise the file is rewritten and done restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && done > 0;
            done = append ? done : 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part, append)) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                    // The check comes after the chunk is written and reported, so all bytes
                    // received stay in the part file for the next resume.
                    if (cancel.get()) {
                        return false;
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        if (part.length() != total) {
            throw new IOException("package cut short: " + part.length() + " of " + total);
        }
        // If unpack throws, the full-length part file stays, and the next call finds it not
        // shorter than packageSize and fetches again from 0.
        unpack(part, ARUtil.getInstance().getBookAbsolutePath(guid));
        new MXRFileListManager().saveFileList(context, guid, fileList[0]);
        part.delete();
        return true;
    }

    private static void unpack(File zip, String folder) throws IOException {
        File root = new File(folder);
        // Clearing the folder first means files of an older package that this package lacks do not
        // remain.
        deleteTree(root);
        unzip(zip, root);
    }

    /** the zip's entries written under root; an entry that would land outside it fails */
    static void unzip(File zip, File root) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] chunk = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName());
                String base = root.getCanonicalPath();
                String path = target.getCanonicalPath();
                // The added separator stops a sibling folder from passing. With root /x/book, the
                // entry "../book2/a" resolves to /x/book2/a, which starts with /x/book but not
                // with /x/book/.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("entry outside the book: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // read returns -1 at the end of the current entry, so this loop copies only
                    // that entry.
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                    }
                }
            }
        }
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain or missing file, which is then only deleted; folders
        // are emptied depth-first because File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** the second part of a book is a package of its own under this GUID */
    public static String getPart2Guid(String guid) {
        return guid + PART2_SUFFIX;
    }
}
