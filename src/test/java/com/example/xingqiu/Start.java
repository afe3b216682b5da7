package com.example.xingqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;


import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app as its host does here (Robolectric launches MainActivity through the
 * manifest, the backend stand-in runs on 127.0.0.1) and prints what the screen shows.
 *
 *   mvn -q test -Dtest=Start [-Dsteps="step;step;..."]
 *
 * Each step is what a user does, and the screen is printed after it:
 *   tap ID[#N]        click the (N-th, from 0) view with that id, in the open dialog or the screen
 *   long ID[#N]       long-click it
 *   text ID[#N] WORDS type into that field
 *   paste ID[#N]      paste the clipboard into that field
 *   search ID WORDS   type into that search view and press search
 *   tab N             select home tab N
 *   menu N            pick item N of the open popup menu
 *   ok | no           press the open dialog's positive or negative button
 *   page URL          the browser's page finishes loading URL
 *   found N           the page reports N matches of the find-in-page search
 *   download URL      the page starts a download of URL
 *   blob NAME         the page hands a blob's data url to Androidssr.downloadFile as NAME
 *   image URL         the user long-presses an image of URL on the page
 *   link URL          the user taps a link to URL on the page
 *   upload [URI]      the page asks for a file and the picker app returns URI (none: cancelled)
 *   fullscreen        the page's video enters full screen
 *   windowed          the page's video leaves full screen
 *   back              press back
 * Activities that the app starts are opened; other intents are printed. The phone has a browser
 * for http and https links and a screen of 411x891 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cookies.class, qualifiers = "w411dp-h891dp")
public class Start {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        HttpServer server = Host.backend();
        Host.browser();
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        Host.settle(1500);
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.isBlank()) {
                run(step.trim());
                Host.settle(800);
                follow();
                print(step.trim());
            }
        }
        server.stop(0);
    }

    private void run(String step) throws Exception {
        String[] w = step.split(" ", 3);
        Activity top = top();
        switch (w[0]) {
            case "tap":
                find(w[1]).performClick();
                break;
            case "long":
                find(w[1]).performLongClick();
                break;
            case "text":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "paste":
                android.content.ClipboardManager clip = (android.content.ClipboardManager) top.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                ((EditText) find(w[1])).setText(clip.getPrimaryClip().getItemAt(0).getText());
                break;
            case "search":
                SearchView searchView = (SearchView) find(w[1]);
                searchView.show();
                searchView.getEditText().setText(w.length > 2 ? w[2] : "");
                searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "tab":
                TabLayout tabs = top.findViewById(R.id.pg1_tabLayout);
                tabs.selectTab(tabs.getTabAt(Integer.parseInt(w[1])));
                break;
            case "ok":
            case "no":
                Host.press(Host.dialog(), w[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                break;
            case "menu":
                View content = shadowOf(top.getApplication()).getLatestPopupWindow().getContentView();
                android.widget.ListView list = (android.widget.ListView) (content instanceof android.widget.ListView ? content : ((android.view.ViewGroup) content).getChildAt(0));
                int item = Integer.parseInt(w[1]);
                list.performItemClick(list.getChildAt(item), item, item);
                break;
            case "page":
                Host.page(top).finish(w[1]);
                break;
            case "found":
                Host.page(top).found(Integer.parseInt(w[1]));
                break;
            case "download":
                Host.page(top).download(w[1], "application/octet-stream");
                break;
            case "blob":
                Host.page(top).blob("data:image/png;base64,iVBORw0KGgo=", w[1]);
                break;
            case "image":
                Host.page(top).pressImage(w[1]);
                break;
            case "link":
                Host.page(top).link(w[1]);
                break;
            case "upload":
                System.out.println("-> 页面收到 " + Host.page(top).upload(w.length > 1 ? w[1] : null));
                break;
            case "fullscreen":
                Host.page(top).fullscreen(() -> System.out.println("-> 页面: 已退出全屏"));
                System.out.println("-> " + orientation(top));
                break;
            case "windowed":
                Host.page(top).windowed();
                System.out.println("-> " + orientation(top));
                break;
            case "back":
                SearchView open = openSearchView(top.getWindow().getDecorView());
                if (Host.dialog() != null) {
                    Host.dialog().dismiss();
                } else if (open != null) {
                    open.hide();
                } else {
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            default:
                System.out.println("? " + step);
        }
    }

    private static String orientation(Activity activity) {
        return activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "横屏" : "竖屏";
    }

    /** The N-th view with that id name: in the open dialog first, else in the open search view, else on the screen. */
    private View find(String name) {
        String[] parts = name.split("#");
        int id = top().getResources().getIdentifier(parts[0], "id", "com.example.xingqiu");
        List<View> found = new ArrayList<>();
        Dialog dialog = Host.dialog();
        View screen = top().getWindow().getDecorView();
        View search = openSearchView(screen);
        View root = dialog != null ? dialog.getWindow().getDecorView() : search != null ? search : screen;
        collect(root, id, true, found);
        if (found.isEmpty()) {
            collect(root, id, false, found);
        }
        return found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    /** Views with that id, on screen (or, if onScreen is false, merely shown, such as a scrolled-off field). */
    private static void collect(View view, int id, boolean onScreen, List<View> found) {
        if (view.getId() == id && view.isShown() && (!onScreen || view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, onScreen, found);
            }
        }
    }

    private static SearchView openSearchView(View view) {
        if (view instanceof SearchView && ((SearchView) view).isShowing()) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            SearchView found = openSearchView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the app's activity that was started, prints any other intent, drops finished ones. */
    private void follow() throws Exception {
        Activity top = top();
        Intent intent = shadowOf(top).peekNextStartedActivity();
        if (intent != null && intent.getComponent() == null) {
            shadowOf(top).getNextStartedActivity();
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("-> intent " + intent.getAction() + " " + intent.getDataString()
                    + (inner != null ? " " + inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) : ""));
        } else if (intent != null) {
            activities.push(Host.launch(top));
            Host.settle(1500);
        }
        while (activities.size() > 1 && top().isFinishing()) {
            activities.pop();
        }
    }

    /** The activity on top (a recreated one is the controller's new instance). */
    private Activity top() {
        return activities.peek().get();
    }

    private int downloads;

    private void print(String step) {
        System.out.println("== " + step + " ==  " + top().getClass().getSimpleName());
        System.out.print(Host.screen(top().getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- 对话框 --");
                System.out.print(Host.screen(dialog.getWindow().getDecorView()));
            }
        }
        org.robolectric.shadows.ShadowDownloadManager manager = shadowOf((android.app.DownloadManager) top().getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        while (downloads < manager.getRequestCount()) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(downloads++));
            System.out.println("-- 下载: " + request.getTitle() + " " + request.getUri() + " -> " + request.getDestination() + " " + request.getRequestHeaders());
        }
        if (Host.toast() != null) {
            System.out.println("-- 提示: " + Host.toast());
            org.robolectric.shadows.ShadowToast.reset();
        }
    }
}
