/*
 * Signs in a new user, writes a seven-byte file to the app's cache, and hands it to an ImageUpload
 * under the key "userIcon/test_1". It waits for the listener's completion callback, then fetches
 * that key from the avatar URL and checks the served bytes match the written ones.
 */
package com.syviria.oldapp.dreambook.my;

import android.content.Context;

import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import backend.BackendServer;
import com.syviria.oldapp.dreambook.start.AppHost;

import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the "my" page rests on: the avatar's ImageUpload against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyPageRulesTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anUploadedAvatarIsServedUnderItsKey() throws Exception {
        login(newUser(0, 0));
        File picture = new File(context.getCacheDir(), "avatar.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // Slot 0 receives the key and slot 1 the success flag. An array is used because the
        // anonymous listener can only capture final locals. A non-null slot 0 marks that complete
        // has run.
        final Object[] done = new Object[2];
        ImageUpload upload = new ImageUpload("userIcon");
        upload.registerListener(new ImageUpload.ImageUploadListener() {
            @Override
            public void progress(String identify, double percent) {
            }

            @Override
            public void complete(String key, boolean success) {
                done[0] = key;
                done[1] = success;
            }
        });
        upload.start();
        upload.add(picture.getPath(), "userIcon/test_1");
        // Polls for up to 15000 ms. If complete never fires, done[1] stays null and the next
        // assertEquals(true, null) fails.
        AppHost.waitFor(() -> done[0] != null, 15000);
        upload.exit();
        assertEquals(true, done[1]);

        try (InputStream in = new URL(MXRConstant.AVATAR_IMAGE_URL + "userIcon/test_1").openStream()) {
            // The buffer holds one byte more than was written, so a served body longer than seven
            // bytes would make read return 8 and fail the length check.
            byte[] served = new byte[bytes.length + 1];
            assertEquals(bytes.length, in.read(served));
            assertArrayEquals(bytes, Arrays.copyOf(served, bytes.length));
        }
    }
}
