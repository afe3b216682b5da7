package com.example.xingqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the app's host does around a run: the backend stand-in on this machine, waiting for OkHttp
 * answers on the main looper, following started activities, and reading the screen.
 */
public class Host {
    /**
     * Port 0 lets the system pick a free port; main_url gets it with a trailing slash.
     */
    public static HttpServer backend() throws Exception {
        HttpServer server = xingqiu.Backend.start(0);
        MainActivity.main_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** A browser on the phone: it takes VIEW intents for http and https, as a phone's does. */
    public static void browser() throws Exception {
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered first, since the filter is added to a known activity.
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** Runs the main looper until cond holds (at most 10 s); false if it never did. */
    public static boolean waitFor(BooleanSupplier cond) {
        // The deadline is wall-clock time. Each round advances the looper's clock by 10 ms and
        // then sleeps 10 ms of real time so that worker threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the condition never held.
                return false;
            }
        }
        return false;
    }

    /** Lets pending network calls answer: runs the looper (and its clock) for ms milliseconds. */
    public static void settle(long ms) {
        // A condition that holds only after ms real milliseconds; the looper runs meanwhile.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper until no OkHttp call is out, then runs what their answers posted; false
     * if one is still out after 10 s. OkHttp names a call's thread "OkHttp " and its url while the
     * call and its callback run.
     */
    public static boolean answered() {
        // The "OkHttp http" prefix covers both http and https urls.
        boolean done = waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
        // Runs the callbacks the finished calls posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** Starts the activity that the last startActivity asked for, as the system would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launch(from);
        return controller == null ? null : controller.get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Activity from) throws ClassNotFoundException {
        // Returns null when nothing was started or the intent names no component, such as a
        // chooser.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The page's part in webActivity's WebView, which Robolectric does not run. */
    public static Page page(Activity activity) {
        return new Page(activity);
    }

    public static class Page {
        public final Activity activity;
        public final WebView web;

        Page(Activity activity) {
            this.activity = activity;
            // The activity must have R.id.web_view.
            this.web = activity.findViewById(R.id.web_view);
        }

        public void finish(String url) {
            web.loadUrl(url);
            // Started and then finished, in the order a real load reports them.
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        }

        /** The page asks for a file and the picker app hands back uri (null: the user cancels); what the page gets, or false when no picker opens. */
        public String upload(String uri) {
            // got holds what the page's callback receives; it stays null if the callback never
            // runs.
            Uri[][] got = {null};
            WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[]{"*/*"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"); }
            };
            if (!shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, params)) {
                return "false";
            }
            Intent asked = shadowOf(activity).getNextStartedActivity();
            // Cancelling delivers RESULT_CANCELED with no data, as a picker does.
            shadowOf(activity).receiveResult(asked, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, uri == null ? null : new Intent().setData(Uri.parse(uri)));
            return java.util.Arrays.toString(got[0]);
        }

        /** The page's video goes full screen; hidden is told when the app leaves it. */
        public View fullscreen(WebChromeClient.CustomViewCallback hidden) {
            TextView video = new TextView(activity);
            video.setText("视频");
            shadowOf(web).getWebChromeClient().onShowCustomView(video, hidden);
            return video;
        }

        public void windowed() {
            shadowOf(web).getWebChromeClient().onHideCustomView();
        }

        public boolean link(String url) {
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Map.of(); }
            };
            return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
        }

        public void download(String url, String mimetype) {
            // The user agent is "Robolectric", there is no content disposition, and the length is
            // 10.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "Robolectric", null, mimetype, 10);
        }

        /** Calls a method of a JavaScript interface, as the page's script does. */
        public void call(String object, String method, Object... args) throws Exception {
            Object target = shadowOf(web).getJavascriptInterface(object);
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    m.invoke(target, args);
                }
            }
        }

        public void found(int matches) throws Exception {
            call("Android", "onHighlightComplete", matches);
            // The interface's work is posted to the main looper; idling runs it.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The user long-presses an image on the page. */
        public void pressImage(String url) {
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            shadowOf(web).getOnLongClickListener().onLongClick(web);
        }

        /** The page's script hands a blob's data url to Androidssr, on WebView's bridge thread. */
        public void blob(String dataUrl, String name) throws Exception {
            // The call runs on its own thread, as WebView's bridge does. join makes the file exist
            // before this returns.
            Thread bridge = new Thread(() -> {
                try {
                    call("Androidssr", "downloadFile", dataUrl, name);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            bridge.start();
            bridge.join();
        }
    }

    /** Robolectric's cookie store, answering no cookie (as WebView does) for a url it can't parse, such as blob:. */
    @Implements(CookieManager.class)
    public static class Cookies {
        /**
         * One store is shared by every test that uses this shadow.
         */
        private static final CookieManager COOKIES = new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                try {
                    return super.getCookie(url);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        };

        @Implementation
        protected static CookieManager getInstance() {
            return COOKIES;
        }
    }

    public static Dialog dialog() {
        // Keeps the last still-showing dialog in the list; null if none is showing.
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
        // App resources have 0x7f as the top byte (e.g. 0x7f0a0012 >>> 24 is 0x7f), so only those
        // ids get a name.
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
        // The dialog must be an appcompat AlertDialog. Idling runs the listener and whatever it
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        // Idling first lets a posted toast show. The result is null when no toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
