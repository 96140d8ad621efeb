package com.syviria.oldapp.dreambook.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (scripts/start.sh, README): starts the backend stand-in and the app from the
 * manifest's launcher intent (AppHost), lets the looper and timers run until the screens stop changing,
 * then takes the steps of the system property start.taps (one a line) in turn, and after them those
 * read, one a line, from the file start.input names (the start command's standard input): an id
 * taps that shown view (id[N] the Nth shown of those with that id; a pager's, the page that shows),
 * id=text types the text into it,
 * enter presses the keyboard's action key on it,
 * text:WORDS taps the view that shows the words, back presses the back key, wait:N lets N minutes
 * pass, scroll:ID scrolls that list or page down by a screen (a list as a swipe does: at its end it
 * loads its next page), picture:FILE answers the last request
 * that went to another app for a result with that picture file, restart closes the app's screens and
 * starts it again from the launcher. After each step it prints the activity that shows with its visible
 * texts and the ids of its clickable and scrollable views, then its dialogs and popup windows, the
 * dialogs, toasts shown and messages sent to the engine during the step, the intents that left the app,
 * and writes a PNG of it under target/start;
 * the new lines of the app's crash log go to standard error (target/start.log).
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** how long the screens may stay unchanged before the app counts as settled, in ms */
    private static final long SETTLE_MS = 8000;
    private static final long MAX_WAIT_MS = 30000;
    /** how long a text: step waits for its words to show, in ms */
    private static final long TEXT_WAIT_MS = 10000;

    private final File out = new File("target/start");
    private AppHost host;
    private Activity current;
    /** how much of the app's crash log has been copied */
    private long crashLogRead;
    /** how many toasts have been printed */
    private int toastsRead;
    /** how many messages to the engine have been printed */
    private int engineRead;
    /** how many of the dialogs shown have been looked at */
    private int dialogsRead;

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
    private boolean take(String tap) throws Exception {
        if (tap.equals("enter")) { // the keyboard's action key (search, done) on the view typed into
            View focused = null;
            for (View root : roots()) {
                focused = focused != null ? focused : root.findFocus();
            }
            if (!(focused instanceof TextView)) {
                return false;
            }
            ((TextView) focused).onEditorAction(((TextView) focused).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            return true;
        }
        if (tap.equals("back")) {
            host.back();
            return true;
        }
        if (tap.startsWith("wait:")) {
            host.pass(Integer.parseInt(tap.substring(5).trim()));
            return true;
        }
        if (tap.equals("restart")) { // the user leaves the app and opens it again: its process and data stay
            host.close();
            host = AppHost.launch();
            return true;
        }
        if (tap.startsWith("picture:")) {
            return host.answer(new File(tap.substring(8).trim()));
        }
        if (tap.startsWith("scroll:")) { // down by the height of the list or page
            View list = find(tap.substring(7).trim());
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight());
            } else if (list instanceof RecyclerView) { // as a swipe: it settles and reports its scroll state
                ((RecyclerView) list).smoothScrollBy(0, list.getHeight());
            } else if (list != null) {
                list.scrollBy(0, list.getHeight());
            }
            return list != null;
        }
        if (tap.startsWith("text:")) {
            // words that come and go (a ticker) are waited for a while, as a user waits
            host.run(() -> withText(tap.substring(5).trim()) != null, TEXT_WAIT_MS, TEXT_WAIT_MS);
            View view = withText(tap.substring(5).trim());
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
        for (int i = 0; view instanceof ViewPager && i < ((ViewPager) view).getChildCount(); i++) {
            View page = ((ViewPager) view).getChildAt(i); // a pager's tap is the page's that shows
            if (page.getLeft() == view.getScrollX()) {
                view = page;
            }
        }
        if (typed < 0) {
            view.performClick();
        } else {
            view.requestFocus();
            ((TextView) view).setText(tap.substring(typed + 1));
        }
        return true;
    }

    /** the shown view whose text is these words, in the windows the latest first */
    private View withText(String words) {
        for (View root : roots()) {
            if (withText(root, words) != null) {
                return withText(root, words);
            }
        }
        return null;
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

    /** the windows that show, the popup windows and dialogs over the screen the latest first, then the screen */
    private List<View> roots() {
        List<View> roots = new ArrayList<>(host.popups());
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
        // the new lines of the app's crash log (MainApplication's handler), and what it caught
        File log = new File(Environment.getExternalStorageDirectory(), "mxrlog/log_dls.txt");
        if (log.length() > crashLogRead) {
            try (RandomAccessFile file = new RandomAccessFile(log, "r")) {
                byte[] added = new byte[(int) (log.length() - crashLogRead)];
                file.seek(crashLogRead);
                file.readFully(added);
                crashLogRead += added.length;
                System.err.print(new String(added, StandardCharsets.UTF_8));
                String[] lines = new String(added, StandardCharsets.UTF_8).split("\n");
                for (int i = 0; i + 1 < lines.length; i++) {
                    if (lines[i].startsWith("[Excetpion")) {
                        print("(the app crashed: " + lines[i + 1] + "; its crash log is in target/start.log)\n");
                    }
                }
            }
        }
    }

    /** the view of that id, as printed: NAME the first, NAME[N] the Nth shown of those with that id */
    private View find(String idName) {
        boolean nth = idName.endsWith("]");
        int index = nth ? Integer.parseInt(idName.substring(idName.indexOf('[') + 1, idName.length() - 1)) : 1;
        String name = nth ? idName.substring(0, idName.indexOf('[')) : idName;
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        id = id != 0 ? id : current.getResources().getIdentifier(name, "id", "android"); // Android's own, as #button1
        id = id != 0 || !name.matches("\\d+") ? id : Integer.parseInt(name); // one given in code, printed as a number
        if (id == 0) {
            return null;
        }
        for (View root : roots()) {
            List<View> shown = new ArrayList<>();
            shown(root, id, shown);
            if (index > 0 && shown.size() >= index) {
                return shown.get(index - 1);
            }
        }
        return null;
    }

    /** the shown views with that id, in the order they are printed */
    private static void shown(View view, int id, List<View> into) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    private void show(String step, int index) throws IOException {
        StringWriter report = new StringWriter();
        report.write("\n== " + step + ": " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        texts(root, report, new HashMap<>());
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
            texts(root, report, new HashMap<>());
            // the dialog's window over the screen, dimmed, centred
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // the dialogs shown during the step that have closed again (a message that closes by itself)
        List<Dialog> everShown = ShadowDialog.getShownDialogs();
        for (; dialogsRead < everShown.size(); dialogsRead++) {
            Dialog closed = everShown.get(dialogsRead);
            if (!closed.isShowing() && everShown.lastIndexOf(closed) == dialogsRead) {
                report.write("-- dialog " + closed.getClass().getName() + " (closed again)\n");
                texts(closed.getWindow().getDecorView(), report, new HashMap<>());
            }
        }
        List<View> popups = host.popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            root = popups.get(i);
            report.write("-- popup window\n");
            texts(root, report, new HashMap<>());
            // the popup's window where its layout puts it
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect frame = new Rect();
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File(out, "screen-" + index + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        report.write("(screenshot " + png.getPath() + ")\n");
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsRead < toasts.size(); toastsRead++) {
            report.write("-- toast " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsRead)), "text") + "\n");
        }
        List<String[]> sent = UnityPlayer.getSentMessages();
        for (; engineRead < sent.size(); engineRead++) {
            report.write("-- to the engine " + String.join(", ", sent.get(engineRead)) + "\n");
        }
        report.write(host.notes.toString());
        host.notes.setLength(0);
        print(report.toString());
    }

    /** prints the shown texts and clickable views with their ids; the 2nd, 3rd... shown view of an id as #NAME[N] */
    private static void texts(View view, StringWriter into, Map<Integer, Integer> seen) {
        if (view.getVisibility() != View.VISIBLE) { // the window's views that show, or showed before it closed
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            int count = seen.merge(view.getId(), 1, Integer::sum);
            id = "#" + name(view) + (count > 1 ? "[" + count + "]" : "");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.write("  " + (id.isEmpty() ? "" : id + " ") + ((TextView) view).getText() + "\n");
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            into.write("  " + (id.isEmpty() ? "" : id + " ") + page(shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (!id.isEmpty() && (view.canScrollVertically(1) || view.canScrollVertically(-1))) {
            into.write("  " + id + " (scrolls)\n");
        } else if (!id.isEmpty() && view instanceof ViewPager) {
            into.write("  " + id + " (pages: a tap taps the one that shows)\n");
        } else if (view.isClickable() && !id.isEmpty()) {
            into.write("  " + id + "\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into, seen);
            }
        }
    }

    /** the page a web view loaded, by its address and its text: the host's web view draws none */
    private static String page(String url) {
        StringBuilder text = new StringBuilder("web page " + url + "\n");
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            String html = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            for (String line : html.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", "\n").split("\n")) {
                if (!line.trim().isEmpty()) {
                    text.append("    ").append(line.trim()).append('\n');
                }
            }
        } catch (IOException e) {
            text.append("    (not loaded: ").append(e).append(")\n");
        }
        return text.toString();
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
