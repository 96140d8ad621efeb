package com.syviria.oldapp.dreambook.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (scripts/start.sh, README): starts the backend stand-in and the app from the
 * manifest's launcher intent (AppHost), lets the looper and timers run until the screens stop changing,
 * then takes the steps of the system property start.taps (one a line) in turn, and after them those
 * read, one a line, from the file start.input names (the start command's standard input): an id
 * taps that view, id=text types the text into it, text:WORDS taps the view that shows the words,
 * back presses the back key. After each step it prints the activity that shows with its visible
 * texts and the ids of its clickable views, and writes a PNG of it under target/start.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** how long the screens may stay unchanged before the app counts as settled, in ms */
    private static final long SETTLE_MS = 8000;
    private static final long MAX_WAIT_MS = 30000;

    private final File out = new File("target/start");
    private AppHost host;
    private Activity current;

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        out.mkdirs();
        new File(out, "screens.txt").delete();
        host = AppHost.launch();
        settle();
        show("start", 0);
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split("\n")));
        String input = System.getProperty("start.input");
        BufferedReader more = input == null ? null
                : new BufferedReader(new InputStreamReader(new FileInputStream(input), StandardCharsets.UTF_8));
        int step = 0;
        while (true) {
            String tap = steps.isEmpty() ? more == null ? null : more.readLine() : steps.remove(0);
            if (tap == null) {
                break;
            }
            tap = tap.trim();
            if (tap.isEmpty()) {
                continue;
            }
            step++;
            if (!take(tap)) {
                print("\n== " + tap + ": no such view on this screen\n");
                continue;
            }
            settle();
            show(tap, step);
        }
    }

    /** takes one step; answers whether its view was found */
    private boolean take(String tap) {
        if (tap.equals("back")) {
            host.back();
            return true;
        }
        if (tap.startsWith("text:")) {
            View view = null;
            for (View root : roots()) {
                view = view != null ? view : withText(root, tap.substring(5).trim());
            }
            while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) {
                return false;
            }
            if (view.isClickable()) {
                view.performClick();
            } else { // a row of a list
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            return true;
        }
        int typed = tap.indexOf('=');
        View view = find(typed < 0 ? tap : tap.substring(0, typed));
        if (view == null || typed >= 0 && !(view instanceof TextView)) {
            return false;
        }
        if (typed < 0) {
            view.performClick();
        } else {
            view.requestFocus();
            ((TextView) view).setText(tap.substring(typed + 1));
        }
        return true;
    }

    /** the shown view whose text is these words */
    private static View withText(View view, String words) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the windows that show, the dialogs over the screen the latest first, then the screen */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : host.dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current.getWindow().getDecorView());
        return roots;
    }

    private void print(String text) throws IOException {
        System.out.print(text);
        System.out.flush();
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(new File(out, "screens.txt"), true))) {
            writer.print(text);
        }
    }

    /** runs the app until the screens stop changing */
    private void settle() throws InterruptedException, IOException {
        host.run(() -> false, SETTLE_MS, MAX_WAIT_MS);
        current = host.current();
        print(host.notes.toString());
        host.notes.setLength(0);
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (id == 0) {
            return null;
        }
        for (View root : roots()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    private void show(String step, int index) throws IOException {
        StringWriter report = new StringWriter();
        report.write("\n== " + step + ": " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        texts(root, report);
        View decor = current.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<Dialog> dialogs = host.dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            report.write("-- dialog " + dialogs.get(i).getClass().getName() + "\n");
            root = dialogs.get(i).getWindow().getDecorView();
            texts(root, report);
            // the dialog's window over the screen, dimmed, centred
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File(out, "screen-" + index + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        report.write("(screenshot " + png.getPath() + ")\n");
        print(report.toString());
    }

    private static void texts(View view, StringWriter into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : "#" + name(view) + " ";
            into.write("  " + id + ((TextView) view).getText() + "\n");
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            into.write("  #" + name(view) + "\n");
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
