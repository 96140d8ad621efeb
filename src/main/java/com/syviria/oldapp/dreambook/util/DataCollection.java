package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading records kept on the device until they are sent: one line a record in a file under
 * the app folder.
 */
public class DataCollection {

    public static final String LOCAL_FILE = MXRConstant.APP_ROOT_PATH + "collection.dat";

    private static DataCollection sInstance;
    private final List<String> mRecords = new ArrayList<>();

    public static synchronized DataCollection getInstance() {
        if (sInstance == null) {
            sInstance = new DataCollection();
        }
        return sInstance;
    }

    /** loads the records that an earlier run left */
    public void readLocal(Context context) {
        File file = new File(LOCAL_FILE);
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            List<String> lines = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
            synchronized (mRecords) {
                mRecords.addAll(lines);
            }
        } catch (IOException e) {
            MXRDebug.printError("collection file unreadable: " + e.getMessage());
        }
    }

    /** records that the user took the book (downloaded it) */
    public void addBookCollection(Context context, String bookGuid) {
        addRecord("book", bookGuid, System.currentTimeMillis());
    }

    /** a record "kind, book GUID, value", kept in memory and in the file */
    public void addRecord(String kind, String bookGuid, long value) {
        String record = kind + "\t" + bookGuid + "\t" + value;
        synchronized (mRecords) {
            mRecords.add(record);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(LOCAL_FILE, true), "UTF-8")) {
            writer.write(record + "\n");
        } catch (IOException e) {
            MXRDebug.printError("collection file unwritable: " + e.getMessage());
        }
    }
}
