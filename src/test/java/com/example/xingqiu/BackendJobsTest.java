/*
 * Robolectric tests that start MainActivity and ly_Activity against a local HTTP server and check
 * the pages, dialogs, lists and posts that follow from its answers. Each test gets a server from
 * Host.backend in setUp, and tearDown stops it. serve starts a second server and points
 * MainActivity.main_url at it, and a test can stop either one to see how the app copes without it.
 * The helpers find dialogs by title, submit searches, fill dialog fields and read the snackbar,
 * and Host.waitFor carries the checks over replies that arrive on background threads.
 */
package com.example.xingqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Jobs 1, 2, 3, 4, 12, 13 and 14: the app starts, and what it does with its backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * Started before and stopped after every test.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static AlertDialog dialogTitled(String title) {
        // ShadowDialog keeps every dialog ever shown, so only those still showing count; the first
        // with a matching title wins, and null means none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView alertTitle = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && alertTitle != null && title.contentEquals(alertTitle.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Tests that post or search go through start, so they begin only once Host.answered() holds
     * after the settle.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(500);
        assertTrue(Host.answered());
        return activity;
    }

    private static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static void search(Activity activity, int searchViewId, String text) {
        // Submits the way the keyboard's search key would: the text is set first, then the IME
        // search action is fired.
        SearchView searchView = activity.findViewById(searchViewId);
        searchView.getEditText().setText(text);
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null while no snackbar is shown in the activity.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void startsWithThreePagesAndSplashThatCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.main_viewpager);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // Bottom items 2, 3 and 1 must move the pager to pages 1, 2 and 0.
        nav.setSelectedItemId(R.id.item_2);
        assertEquals(1, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.item_3);
        assertEquals(2, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.item_1);
        assertEquals(0, pager.getCurrentItem());

        FrameLayout splash = activity.findViewById(R.id.mian);
        // After the first idle the splash holds one child; four seconds of simulated time later it
        // must be hidden and emptied, with no click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splash.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(0, splash.getChildCount());
    }

    @Test
    public void noticeAndUpdateDialogs() throws Exception {
        Host.browser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> dialogTitled("星球公告") != null && dialogTitled("发现新版本") != null));
        assertEquals("欢迎来到星球，收藏你喜欢的网站。", message(dialogTitled("星球公告")));
        // The update dialog's positive button must fire an ACTION_VIEW intent for the update URL.
        Host.press(dialogTitled("发现新版本"), DialogInterface.BUTTON_POSITIVE);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.com/xingqiu/update", sent.getDataString());
    }

    /** Another server for the app, answering 200 with body(path) to every call. */
    private static HttpServer serve(java.util.function.Function<String, String> body) throws Exception {
        // Port 0 lets the system pick a free loopback port, read back through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/xingqiu/", exchange -> {
            byte[] bytes = body.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so Chinese text is
            // not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // Rewrites the shared static base URL, so every later request in the process goes here
        // until it is set again.
        MainActivity.main_url = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        return other;
    }

    /** A notice whose respond is not 200, an update whose v is not above 1, and no server at all. */
    @Test
    public void noDialogWithoutAValidNoticeOrUpdate() throws Exception {
        // txt.php answers with respond 500 and every other path with v 1, and neither may open a
        // dialog.
        HttpServer other = serve(path -> path.endsWith("txt.php")
                ? "{\"respond\":500,\"name\":\"n\",\"txt\":\"t\"}"
                : "{\"respond\":200,\"name\":\"n\",\"txt\":\"t\",\"url\":\"u\",\"v\":1}");
        start();
        Host.settle(1000);
        assertNull(Host.dialog());
        other.stop(0);

        // With both servers down, main_url still points at the stopped one, so every request
        // fails; the activity must stay open with no dialog.
        server.stop(0);
        MainActivity activity = start();
        Host.settle(1000);
        assertNull(Host.dialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void carouselShowsCardsAndOpensTheirUrl() throws Exception {
        MainActivity activity = start();
        RecyclerView carousel = activity.findViewById(R.id.carousel_recycler_view);
        // Waits for the first card's image too, since it is set after the card appears.
        assertTrue(Host.waitFor(() -> carousel.getChildCount() > 0
                && ((ImageView) carousel.getChildAt(0).findViewById(R.id.carousel_image_view)).getDrawable() != null));
        View card = carousel.getChildAt(0);
        assertEquals("每日精选", ((TextView) card.findViewById(R.id.name_itme)).getText().toString());
        assertEquals("今天值得一看的网站", ((TextView) card.findViewById(R.id.txt_itme)).getText().toString());
        card.findViewById(R.id.carousel_item_container).performClick();
        // The activity from Host.follow must be webActivity, with the card's URL loaded in its
        // WebView.
        Activity web = Host.follow(activity);
        assertTrue(web instanceof webActivity);
        assertEquals("https://example.com/daily", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void exploreListsAllThenOnlyMatches() throws Exception {
        MainActivity activity = start();
        // The full list holds three entries; a search then fills sou_recycler with the matches,
        // and a query with no match must empty it.
        assertTrue(Host.waitFor(() -> count(activity, R.id.py2_recycler) == 3));
        search(activity, R.id.searchView, "天气");
        RecyclerView found = activity.findViewById(R.id.sou_recycler);
        assertTrue(Host.waitFor(() -> found.getAdapter().getItemCount() == 1));
        itme_Adapter adapter = (itme_Adapter) found.getAdapter();
        assertEquals("天气预报", adapter.name_data.get(0));
        search(activity, R.id.searchView, "没有这个");
        assertTrue(Host.waitFor(() -> found.getAdapter().getItemCount() == 0));

        RecyclerView all = activity.findViewById(R.id.py2_recycler);
        all.getChildAt(0).findViewById(R.id.itme_cardView).performClick();
        Activity web = Host.follow(activity);
        assertEquals("https://example.com/dict", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Opens the post dialog with the floating button, fills both fields and presses the positive
     * button.
     */
    private static void post(MainActivity activity, String name, String txt) {
        activity.findViewById(R.id.floating_action_button).performClick();
        AlertDialog dialog = (AlertDialog) Host.dialog();
        fill(dialog, R.id.name_text, name);
        fill(dialog, R.id.txt_text, txt);
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void communityPostsSearchesAndOpensMessages() throws Exception {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.pg1_tabLayout);
        // Tab index 3 is the fourth, the community page.
        tabs.selectTab(tabs.getTabAt(3));
        // An empty text must be refused with a toast before any request is sent.
        post(activity, "小明", "");
        assertEquals("请填写完整", Host.toast());
        post(activity, "小明", "大家好");
        assertTrue(Host.waitFor(() -> "发布成功".equals(snackbar(activity))));
        assertTrue(Host.waitFor(() -> activity.ly_adapter.getItemCount() == 1));
        post(activity, "小红", "我是小红");
        assertTrue(Host.waitFor(() -> activity.ly_adapter.getItemCount() == 2));
        // The newer post comes first.
        assertEquals("小红", activity.ly_adapter.name_data.get(0));

        search(activity, R.id.ly_searchView, "小明");
        RecyclerView found = activity.findViewById(R.id.ly_sou_recycler);
        assertTrue(Host.waitFor(() -> found.getAdapter().getItemCount() == 1));
        assertEquals("大家好", ((ly_itme_Adapter) found.getAdapter()).txt_data.get(0));

        RecyclerView list = activity.findViewById(R.id.py1_ly_recycler);
        // Row 1 is the older post, the first one made, which must open ly_Activity with id 1.
        list.getChildAt(1).findViewById(R.id.itme_cardView).performClick();
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ly_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));

        // With the server gone, the same post must report failure.
        server.stop(0);
        post(activity, "小刚", "服务器不在");
        assertTrue(Host.waitFor(() -> "发布失败".equals(snackbar(activity))));
    }

    /**
     * Either reply button opens the dialog; only the text field is filled.
     */
    private static void reply(ly_Activity activity, int button, String txt) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) Host.dialog();
        fill(dialog, R.id.txt_text, txt);
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void messagePageShowsHeaderAndPostsReplies() {
        MainActivity main = start();
        post(main, "小明", "大家好");
        assertTrue(Host.waitFor(() -> main.ly_adapter.getItemCount() == 1));
        ly_Activity activity = Robolectric.buildActivity(ly_Activity.class,
                new Intent(main, ly_Activity.class).putExtra("id", "1")).setup().get();
        TextView title = activity.findViewById(R.id.time_title);
        TextView text = activity.findViewById(R.id.time_text);
        assertTrue(Host.waitFor(() -> "小明".contentEquals(title.getText())));
        // The body is the message text, a blank line, then a line with the posting time.
        assertTrue(text.getText().toString().startsWith("大家好\n\n本消息发布于20"));

        RecyclerView replies = activity.findViewById(R.id.ly_pl_recycler);
        reply(activity, R.id.web_reload1, "");
        assertEquals("请填写完整", Host.toast());
        reply(activity, R.id.web_reload1, "第一条");
        assertTrue(Host.waitFor(() -> replies.getAdapter().getItemCount() == 1));
        reply(activity, R.id.floating_action_button, "第二条");
        assertTrue(Host.waitFor(() -> replies.getAdapter().getItemCount() == 2));
        // Replies show in the order they were posted.
        assertEquals("第二条", ((pl_itme_Adapter) replies.getAdapter()).txt_data.get(1));

        // The back6 button finishes the page.
        activity.findViewById(R.id.back6).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A server that answers 200 with a page that is not JSON: the posts fail, and nothing crashes. */
    @Test
    public void answersThatAreNotJsonShowFailedPosts() throws Exception {
        Throwable[] crash = {null};
        // Catches exceptions on any thread, OkHttp's included, so a crash in a callback fails the
        // assert below instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        HttpServer other = serve(path -> "<html>维护中</html>");
        MainActivity main = start();
        post(main, "小明", "大家好");
        assertTrue(Host.waitFor(() -> "发布失败".equals(snackbar(main))));
        ly_Activity activity = Robolectric.buildActivity(ly_Activity.class,
                new Intent(main, ly_Activity.class).putExtra("id", "1")).setup().get();
        reply(activity, R.id.web_reload1, "第一条");
        assertTrue(Host.waitFor(() -> "发布失败".equals(snackbar(activity))));
        assertTrue(Host.answered());
        other.stop(0);
        // Clearing the handler keeps it from reaching later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
