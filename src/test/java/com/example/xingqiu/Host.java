package com.example.xingqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * What the app's host does around a run: the backend stand-in on this machine, waiting for OkHttp
 * answers on the main looper, following started activities, and reading the screen.
 */
public class Host {
    public static HttpServer backend() throws Exception {
        HttpServer server = xingqiu.Backend.start(0);
        MainActivity.main_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** Runs the main looper until cond holds (at most 10 s); false if it never did. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets pending network calls answer: runs the looper (and its clock) for ms milliseconds. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the last startActivity asked for, as the system would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launch(from);
        return controller == null ? null : controller.get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown = dialog.isShowing() ? dialog : shown;
        }
        return shown;
    }

    /** The shown texts (and images) under view, one line each, with their ids. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        // (Robolectric's WebView has no size; it counts as shown while visible.)
        if (view.getVisibility() != View.VISIBLE || !(view.getGlobalVisibleRect(new android.graphics.Rect()) || view instanceof android.webkit.WebView)) {
            return;
        }
        String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(id).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.webkit.WebView) {
            out.append("  ").append(id).append(((android.webkit.WebView) view).getUrl()).append('\n');
        } else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null && !id.isEmpty()) {
            out.append("  ").append(id).append("(图)\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    public static void press(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
