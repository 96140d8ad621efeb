package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept in the app's private files under a name (a book handed over from a link, the
 * give-books list, ...): Java serialisation, so a saved object must be Serializable.
 */
public class FileKit {

    public static void save(Context context, Object object, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, name)))) {
            out.writeObject(object);
        } catch (IOException e) {
            MXRDebug.print("FileKit.save " + name + ": " + e);
        }
    }

    /** the saved object, null when there is none or it cannot be read */
    public static Object getObject(Context context, String name) {
        File file = file(context, name);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            MXRDebug.print("FileKit.getObject " + name + ": " + e);
            return null;
        }
    }

    public static void remove(Context context, String name) {
        file(context, name).delete();
    }

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
