package com.syviria.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's MediaStore.scanFile answers as a device's media store does, with a content URI for the
 * file that the content resolver writes to that file. Robolectric has no media provider and the
 * call failed, as Intent.maybeConvertFileToContentUri makes it for a file: URI that the app hands
 * the camera.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan extends ShadowMediaStore {

    private static int scanned;

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++scanned);
        shadowOf(resolver).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }
}
