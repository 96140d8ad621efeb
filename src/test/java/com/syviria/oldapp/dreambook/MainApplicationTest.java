/*
 * Checks what the application's start-up leaves behind under Robolectric: the SQLite file with
 * user and device tables, the app's folders with a .nomedia marker, and a version code of 102 kept
 * in preferences.
 */
package com.syviria.oldapp.dreambook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startUpMakesDatabaseFoldersAndStoresVersionCode() {
        // Robolectric creates the application and runs its onCreate before the test body, so
        // start-up has already run here.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        // read the file itself, so the tables are those that onCreate left
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(MXRDBManager.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the file; the set collects their names.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        // The set is passed as the failure message, so a missing table shows which tables were
        // there.
        assertTrue(tables.toString(), tables.contains(MXRDBManager.TABLE_USER));
        assertTrue(tables.toString(), tables.contains(MXRDBManager.TABLE_DEVICE));

        // A .nomedia file at the root is Android's marker that keeps the media scanner out of the
        // folder.
        assertTrue(new File(MXRConstant.APP_ROOT_PATH, ".nomedia").isFile());
        assertTrue(new File(MXRConstant.IMAGE_ROOT_PATH).isDirectory());
        assertTrue(new File(ARUtil.getInstance().getBookstoreFolder()).isDirectory());
        assertTrue(new File(ARUtil.getInstance().getAvatarAbsolutePath()).isDirectory());
        assertTrue(new File(ARUtil.getInstance().getLaunchIconPath()).isDirectory());

        assertEquals(102, MethodUtil.getInstance().getVersionCode2SP(app));
    }
}
