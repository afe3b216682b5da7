/*
 * Tests webActivity under Robolectric, where the WebView runs no page. Host.Page therefore calls
 * the app's WebViewClient, WebChromeClient, download listener and JavaScript interfaces directly,
 * as a page would. Each test opens the activity with a url extra, then covers history,
 * find-in-page, links, upload, full-screen video, prompts or downloads. Results are read from
 * WebView and DownloadManager shadows, toasts and started intents. The Host.Cookies shadow makes a
 * blob: url read no cookie instead of throwing.
 */
package com.example.xingqiu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Pair;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 15 and 16: the browser and its downloads; Host.Page plays the page's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cookies.class)
public class BrowserTest {
    /**
     * The url extra is the one the activity loads when it is created, as the first test checks.
     */
    private static webActivity open(String url) {
        return Robolectric.buildActivity(webActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("url", url)).setup().get();
    }

    private static String text(webActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the request at index getRequestCount() − 1, the one enqueued last in these tests.
     */
    private static ShadowDownloadManager.ShadowRequest lastDownload(Context context) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(manager.getRequest(manager.getRequestCount() - 1));
    }

    @Test
    public void loadsKeepsHistoryFindsReloadsAndExits() throws Exception {
        webActivity activity = open("https://example.com/a");
        Host.Page page = Host.page(activity);
        ShadowWebView web = shadowOf(page.web);
        assertEquals("https://example.com/a", web.getLastLoadedUrl());
        // Each finish runs onPageStarted and onPageFinished. Two pages give two entries in the
        // JSON array stored under web_time in the web preferences.
        page.finish("https://example.com/a");
        page.finish("https://example.com/b");
        assertEquals(2, new JSONArray(activity.getSharedPreferences("web", Context.MODE_PRIVATE).getString("web_time", "")).length());
        // The history dialog lists newest first, so url_data[0] is /b and tapping row 1 starts an
        // activity for /a.
        activity.findViewById(R.id.web_time).performClick();
        RecyclerView history = Host.dialog().findViewById(R.id.web_time_recycler);
        Host.settle(50);
        assertEquals("https://example.com/b", ((web_time_Adapter) history.getAdapter()).url_data.get(0));
        history.getChildAt(1).findViewById(R.id.itme_cardView).performClick();
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Dismissed so that later Host.dialog calls don't return this dialog.
        Host.dialog().dismiss();

        // Typing is expected to run highlightKeywords with the text at once. A backslash reaches
        // the script escaped, so the input C:\ appears as C:\\ inside the quotes.
        activity.findViewById(R.id.web_sou_name).performClick();
        ((TextView) activity.findViewById(R.id.web_sou_name_text)).setText("天气");
        assertTrue(web.getLastEvaluatedJavascript().contains("highlightKeywords('天气')"));
        ((TextView) activity.findViewById(R.id.web_sou_name_text)).setText("C:\\");
        assertTrue(web.getLastEvaluatedJavascript().contains("highlightKeywords('C:\\\\')"));
        // found calls onHighlightComplete(3) on the Android interface and idles, so the counters
        // show /3 at position 1.
        page.found(3);
        assertEquals("/3", text(activity, R.id.nao_text));
        assertEquals("1", text(activity, R.id.zhon_text));
        // From 1 of 3, a_sou gives 3, so it steps back and wraps. Two b_sou presses then go from 3
        // to 1 to 2, stepping forward and wrapping.
        activity.findViewById(R.id.a_sou).performClick();
        assertEquals("3", text(activity, R.id.zhon_text));
        activity.findViewById(R.id.b_sou).performClick();
        activity.findViewById(R.id.b_sou).performClick();
        assertEquals("2", text(activity, R.id.zhon_text));

        // Each press is expected to call reload once on the WebView.
        activity.findViewById(R.id.web_reload).performClick();
        assertEquals(1, web.getReloadInvocations());
        // When the WebView can go back, the back key must call goBack and leave the activity
        // running. tuichuliulanqi must finish it.
        web.setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tuichuliulanqi).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fabBookmarksIntoTheHomeList() throws Exception {
        // backend() sets MainActivity.main_url as it starts, and the server is stopped right away.
        Host.backend().stop(0);
        // MainActivity is built first so that its static sc_adapter exists when the fab saves.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webActivity activity = open("https://example.com/a");
        // fab_click opens an add dialog, and a missing field gives the incomplete-input toast.
        activity.findViewById(R.id.fab_click).performClick();
        Dialog dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText("例子");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请填写完整", Host.toast());
        activity.findViewById(R.id.fab_click).performClick();
        dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText("例子");
        ((TextView) dialog.findViewById(R.id.txt_text)).setText("一个网站");
        ((TextView) dialog.findViewById(R.id.url_text)).setText("https://example.com/a");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The entry must land in sc.json and at index 0 of sc_adapter.name_data.
        assertEquals("https://example.com/a", new JSONArray(MainActivity.readFileFromInternalStorage(main, "sc.json")).getJSONObject(0).getString("url"));
        assertEquals("例子", MainActivity.sc_adapter.name_data.get(0));
    }

    @Test
    public void otherLinksGoOutByIntentOrToast() {
        webActivity activity = open("https://example.com/a");
        Host.Page page = Host.page(activity);
        // false means the WebView loads the https link itself. A weixin: link with no app to take
        // it returns true and shows a toast.
        assertFalse(page.link("https://example.com/next"));
        assertTrue(page.link("weixin://dl/chat"));
        assertEquals("无法打开外部应用", Host.toast());
        // Registering a ResolveInfo gives the mailto intent a handler, so the link goes out as a
        // VIEW intent with the same data.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@example.com"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "mail";
        app.activityInfo.name = "Mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, app);
        assertTrue(page.link("mailto:a@example.com"));
        assertEquals("mailto:a@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void filePickerHandsThePickedFileOrNullToThePage() {
        Host.Page page = Host.page(open("https://example.com/form"));
        // A picked uri reaches the page's callback as a one-element array, and a cancel hands it
        // null.
        assertEquals("[content://media/picked/1]", page.upload("content://media/picked/1"));
        assertEquals("null", page.upload(null));
        // With checkActivities(true), startActivity throws when nothing resolves the picker
        // intent. onShowFileChooser then returns false and shows a toast.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertEquals("false", page.upload("content://media/picked/2"));
        assertEquals("无法打开文件选择器", Host.toast());
    }

    @Test
    public void videoGoesFullScreenInLandscapeAndBack() {
        Host.Page page = Host.page(open("https://example.com/video"));
        boolean[] told = {false};
        // The view is expected to go into a container attached to the decor view, in landscape.
        // Hiding must restore portrait, detach that container and call the callback.
        android.view.View video = page.fullscreen(() -> told[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        assertEquals(page.activity.getWindow().getDecorView(), video.getParent().getParent());
        page.windowed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
        assertNull(video.getParent().getParent());
        assertTrue(told[0]);
    }

    @Test
    public void pagePromptIsCancelled() {
        Host.Page page = Host.page(open("https://example.com/form"));
        // Returning true means the app handled the prompt, and the shadow records that it was
        // cancelled.
        JsPromptResult prompt = new JsPromptResult(null);
        assertTrue(shadowOf(page.web).getWebChromeClient().onJsPrompt(page.web, "https://example.com/form", "名字", "", prompt));
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void downloadButtonOffersTheOutsideBrowser() {
        webActivity activity = open("https://example.com/daily");
        // finish sets the page url, which the negative button then sends out as a VIEW intent.
        Host.page(activity).finish("https://example.com/daily");
        activity.findViewById(R.id.tishixiazai).performClick();
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.com/daily", sent.getDataString());
    }

    @Test
    public void downloadsGoToDownloadManagerOrThroughTheBlobBridge() throws Exception {
        webActivity activity = open("https://example.com/page");
        Host.Page page = Host.page(activity);
        // The loaded url is the Referer that the download request must carry.
        page.web.loadUrl("https://example.com/page");
        // An http url goes to DownloadManager, titled and saved under Download by its last path
        // segment, with User-Agent, Cookie and Referer headers in that order.
        page.download("https://example.com/files/app.apk", "application/vnd.android.package-archive");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowDownloadManager.ShadowRequest request = lastDownload(activity);
        assertEquals("app.apk", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/app.apk"));
        List<Pair<String, String>> headers = request.getRequestHeaders();
        assertEquals("User-Agent", headers.get(0).first);
        assertEquals("Cookie", headers.get(1).first);
        assertEquals(Pair.create("Referer", "https://example.com/page"), headers.get(2));

        // For a blob: url, the evaluated script must call Androidssr.downloadFile with 123.png,
        // built from the last path part and the image/png type.
        page.download("blob:https://example.com/123", "image/png");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(page.web).getLastEvaluatedJavascript().contains("Androidssr.downloadFile(base64data, '123.png')"));
        // blob plays that script's call on another thread, and 相片.png in filesDir must hold the
        // data url's bytes.
        page.blob("data:image/png;base64,AAEC", "相片");
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(new File(activity.getFilesDir(), "相片.png").toPath()));
        assertEquals("文件已保存到相册", Host.toast());

        // A long-pressed image with an http url goes to DownloadManager like a link and keeps the
        // name cat.jpg.
        page.pressImage("https://example.com/img/cat.jpg");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastDownload(activity).getDestination().getPath().endsWith("/Download/cat.jpg"));

        // data: urls are written to filesDir by the app, as download.png from the listener and
        // image.png from a long press.
        page.download("data:image/png;base64,AwQF", "image/png");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[]{3, 4, 5}, Files.readAllBytes(new File(activity.getFilesDir(), "download.png").toPath()));
        page.pressImage("data:image/png;base64,BgcI");
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[]{6, 7, 8}, Files.readAllBytes(new File(activity.getFilesDir(), "image.png").toPath()));
    }

    @Test
    public void fileNameRules() throws Exception {
        // An extension needs at least one character after the dot. extractExtension takes the text
        // after the last dot (f.tar.gz gives gz) and gives null for a url with no dot at all.
        assertTrue(WebAppInterface.hasFileExtension("a.png"));
        assertFalse(WebAppInterface.hasFileExtension("a."));
        assertFalse(WebAppInterface.hasFileExtension("a"));
        assertEquals("gz", webActivity.extractExtension("https://example.com/f.tar.gz"));
        assertNull(webActivity.extractExtension("https://example/f"));

        webActivity activity = open("https://example.com/a");
        // A name holding ../ must not create a file in filesDir's parent, and no toast is
        // expected.
        Host.page(activity).blob("data:image/png;base64,AAEC", "../逃出.png");
        assertFalse(new File(activity.getFilesDir().getParentFile(), "逃出.png").exists());
        assertNull(Host.toast());
    }
}
