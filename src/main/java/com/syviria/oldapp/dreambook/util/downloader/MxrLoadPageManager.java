package com.syviria.oldapp.dreambook.util.downloader;

import android.os.Handler;
import android.os.Looper;

import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads one part of a book that its package left out, while the book is read: a page's folder
 * ("P03.zip": the page's resources) or the read-through audio ("readThrough.zip"). Each zip is
 * fetched from the backend (URLS.BOOK_FILE + GUID + "/" + name) and unpacked into the book's
 * folder; the listener hears its progress (0..100) and its end on the main thread.
 */
public class MxrLoadPageManager {

    public static final String READ_THROUGH_ZIP = "readThrough.zip";

    /** told how a part loads: path is the zip's name */
    public interface LoadPageListener {
        void pageLoad(String path, float progress, boolean complete);
    }

    private static MxrLoadPageManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mLoading = new HashSet<String>();
    private LoadPageListener mListener;

    public static synchronized MxrLoadPageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MxrLoadPageManager();
        }
        return sInstance;
    }

    public void setLoadPageListener(LoadPageListener listener) {
        mListener = listener;
    }

    /** loads the page folder of the book (the book's markers, for the page order) */
    public void startLoadPage(String guid, String folderName, ArrayList<Marker> markers) {
        if (folderName != null) {
            load(guid, folderName + ".zip");
        }
    }

    public void startLoadReadThrough(String guid) {
        load(guid, READ_THROUGH_ZIP);
    }

    private void load(final String guid, final String name) {
        synchronized (mLoading) {
            if (!mLoading.add(guid + "/" + name)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    done = fetch(guid, name);
                } catch (IOException e) {
                    MXRDebug.printError("page load " + name + ": " + e);
                } finally {
                    synchronized (mLoading) {
                        mLoading.remove(guid + "/" + name);
                    }
                }
                tell(name, done ? 100 : 0, done);
            }
        }, "MxrLoadPage").start();
    }

    private boolean fetch(String guid, String name) throws IOException {
        String folder = ARUtil.getInstance().getBookAbsolutePath(guid);
        File zip = new File(folder, name + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(URLS.BOOK_FILE + guid + "/" + name).openConnection();
        connection.setRequestProperty(RequestHelper.HEADER, RequestHelper.getHeaderKey());
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // a part the backend does not hold comes back as an error, not as a zip
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || !"application/zip".equals(connection.getContentType())) {
                return false;
            }
            long total = connection.getContentLength();
            long read = 0;
            zip.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                    read += n;
                    if (total > 0) {
                        tell(name, Math.min(99f, read * 100f / total), false);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        DownloadHelper.unzip(zip, new File(folder));
        // the zip is kept: its presence tells the part is there
        return zip.renameTo(new File(folder, name));
    }

    private void tell(final String name, final float progress, final boolean complete) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.pageLoad(name, progress, complete);
                }
            }
        });
    }
}
