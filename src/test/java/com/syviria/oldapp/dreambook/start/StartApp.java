package com.syviria.oldapp.dreambook.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import backend.BackendServer;

/**
 * The start command (scripts/start.sh, README): starts the backend stand-in and the app from the
 * manifest's launcher intent (AppHost), lets the looper and timers run until the screens stop changing,
 * then taps the views named in the system property start.taps (ids, space-separated) in turn.
 * After each step it prints the activity that shows with its visible texts and writes a PNG of
 * it under target/start. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** how long the screens may stay unchanged before the app counts as settled, in ms */
    private static final long SETTLE_MS = 8000;
    private static final long MAX_WAIT_MS = 30000;

    private final File out = new File("target/start");
    private final StringWriter report = new StringWriter();
    private AppHost host;
    private Activity current;

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        out.mkdirs();
        host = AppHost.launch();
        settle();
        show("start", 0);
        String taps = System.getProperty("start.taps", "").trim();
        int step = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            step++;
            View view = find(tap);
            if (view == null) {
                report.write("\n== tap " + tap + ": no such view on this screen\n");
                break;
            }
            view.performClick();
            settle();
            show("tap " + tap, step);
        }
        String text = report.toString();
        System.out.println(text);
        try (PrintWriter writer = new PrintWriter(new File(out, "screens.txt"), "UTF-8")) {
            writer.print(text);
        }
    }

    /** runs the app until the screens stop changing */
    private void settle() throws InterruptedException {
        host.run(() -> false, SETTLE_MS, MAX_WAIT_MS);
        current = host.current();
        report.write(host.notes.toString());
        host.notes.setLength(0);
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (id == 0) {
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return current.findViewById(id);
    }

    private void show(String step, int index) throws IOException {
        report.write("\n== " + step + ": " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        texts(root, report);
        View decor = current.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            report.write("-- dialog " + dialog.getClass().getName() + "\n");
            root = dialog.getWindow().getDecorView();
            texts(root, report);
            // the dialog's window over the screen, dimmed, centred
            canvas.drawColor(0x99000000);
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        File png = new File(out, "screen-" + index + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        report.write("(screenshot " + png.getPath() + ")\n");
    }

    private static void texts(View view, StringWriter into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : "#" + name(view) + " ";
            into.write("  " + id + ((TextView) view).getText() + "\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
