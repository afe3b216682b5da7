/*
 * Runs an in-app browser screen around one WebView that opens the URL passed in the launching
 * intent's "url" extra and appends every finished page to a history array kept in
 * SharedPreferences. Downloads are routed by scheme: ordinary URLs go to DownloadManager with the
 * page's cookies, data: URLs go to WebAppInterface.downloadFile, and blob: URLs are first read
 * inside the page and then sent through the "Androidssr" bridge. In-page search depends on helper
 * functions that injectJavaScript adds on each page finish; searchAndHighlight calls them, and the
 * page reports the match count back through the "Android" bridge, which sets totalMatches and
 * currentIndex for goToNext and goToPrevious. The file chooser callback is held in
 * mFilePathCallback from onShowFileChooser until onActivityResult answers it.
 */
package com.example.xingqiu;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class webActivity extends AppCompatActivity {

    /**
     * Non-null only while a fullscreen video view is shown; both fullscreen callbacks read it to
     * refuse a second show or ignore a stray hide.
     */
    private View mCustomView;
    /**
     * Wraps the fullscreen view and is added to the window's decor view; onHideCustomView removes
     * it again.
     */
    private FrameLayout mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    public Context context;
    /**
     * Zero-based index of the match marked as current in the page; the counter on screen shows it
     * plus one.
     */
    private int currentIndex=0;
    /**
     * Match count last reported by the page; zero makes next and previous do nothing.
     */
    private int totalMatches=0;

    public static String extractExtension(String url) {
        Pattern pattern = Pattern.compile(".+\\.(.+)$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) return matcher.group(1);
        else return null;
    }

    /**
     * Held from onShowFileChooser until onActivityResult answers it once and sets it back to null.
     */
    public ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_web);

        this.context = this;
        WebView webView =findViewById(R.id.web_view);
        LinearProgressIndicator jindutiao = findViewById(R.id.jindutiao);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Third-party cookies are accepted for this WebView, and onPageFinished flushes the cookie
        // store so sessions are written to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // A fixed 100 percent text zoom keeps page text at its own size, whatever font scale the
        // system uses.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.requestFocusFromTouch();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().supportMultipleWindows();
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // The page is laid out at its declared viewport width and then zoomed out to fit the
        // screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Lets https pages load subresources over plain http.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient() {
            // Each finished load flushes cookies, injects the search helpers again (a new document
            // has none of them), hides the progress bar and appends {name, url} to "web_time".
            // Reloads and repeat visits each add a new entry. A JSON error is rethrown and ends
            // the app.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager.getInstance().flush();
                System.out.println("当前加载的网址是: " + view.getUrl());
                injectJavaScript(view);
                jindutiao.setVisibility(View.GONE);

                SharedPreferences sharedPreferences = getSharedPreferences("web", MODE_PRIVATE);
                String web_name = sharedPreferences.getString("web_time", "[]");

                try {
                    JSONArray jsonArray = new JSONArray(web_name);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", view.getTitle());
                    jsonObject.put("url", view.getUrl());
                    jsonArray.put(jsonObject);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("web_time", jsonArray.toString());
                    editor.apply();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            // The help button is rebound on every page start, so its "open in external browser"
            // action always sends the URL of the load that just began.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                jindutiao.setVisibility(View.VISIBLE);
                MaterialButton tishixiazai = findViewById(R.id.tishixiazai);
                tishixiazai.setOnClickListener(v -> {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle("下载说明：");
                    builder.setMessage("内置浏览器仅支持常见apk/图片文件下载，不支持非常规第三方下载协议，如果您打开的网页需要使用下载功能，建议您使用外部浏览带打开");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",(dialog, which)->{

                    });
                    builder.setNegativeButton("外部浏览器打开",(dialog, which)->{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    });
                    builder.show();
                });
            }

            // Load errors get no handling here beyond what the WebView does itself.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            // A load with a certificate error is cancelled, never continued.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Returning false for http and https lets the WebView load them. Any other scheme goes
            // to an external app that can handle it, or shows a toast if none resolves. Both of
            // those paths return true so the WebView does not try to load the URI itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if ("https".equals(url.getScheme())||"http".equals(url.getScheme())){
                    return false; // 让WebView自己处理http/https
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    } else {
                        Toast.makeText(context, "无法打开外部应用", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }
        });
        // The blob-download script in handleBlobUrl calls this bridge by the name "Androidssr".
        webView.addJavascriptInterface(new WebAppInterface(context), "Androidssr");
        // Names the file from the URL, Content-Disposition and MIME type. When that yields ".bin",
        // which a generic MIME type such as application/octet-stream can cause, the name is
        // guessed again without the MIME type, so a URL ending in "app.apk" keeps its extension.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype,contentLength)->{
            String fileName=URLUtil.guessFileName(url, contentDisposition, mimetype);
            // Cookies are read now because DownloadManager fetches the file outside the WebView
            // and would otherwise lose the logged-in session.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (fileName.endsWith(".bin")){
                fileName=URLUtil.guessFileName(url, contentDisposition, null);
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle("是否下载此文件");
            builder.setCancelable(false);
            // Copied into a final local so the dialog lambda can capture it.
            String finalFileName = fileName;
            builder.setPositiveButton("确定", (dialog, which) -> {
                // A blob URL is readable only inside the page, so it is fetched by script. A data
                // URL already holds the bytes; it is passed on with the guessed name, or with
                // "download" when there was no Content-Disposition.
                if (url.startsWith("blob:")) {            handleBlobUrl(webView, url, finalFileName);
                } else if (url.startsWith("data:")) {     new WebAppInterface(context).downloadFile(url, contentDisposition == null ? "download" : finalFileName);
                } else {
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setMimeType(mimetype);
                    request.setDescription("正在下载");
                    request.setTitle(finalFileName);
                    // User-Agent, Cookie and Referer are copied so the server treats the download
                    // request like the page's own requests.
                    request.addRequestHeader("User-Agent", userAgent);
                    request.addRequestHeader("Cookie", cookies);
                    request.addRequestHeader("Referer", webView.getUrl());
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves into the public Downloads folder under the guessed name.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFileName);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                }
            });
            builder.setNegativeButton("取消",(dialog, which)->{
            });
            builder.show();
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Page alerts are confirmed at once without showing any dialog, so the page script
            // continues right away.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                result.confirm();
                return true;
            }

            // Called when page video asks for fullscreen. The view is shown in a new full-size
            // container laid over the whole window, and the screen is forced to landscape.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 检查是否已经有视图显示，防止重复进入全屏
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // 1. 强制屏幕横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // 2. 保存视图和回调
                mCustomView = view;
                mCustomViewCallback = callback;

                // 3. 创建一个新的容器来承载全屏视图
                mFullscreenContainer = new FrameLayout(context);
                mFullscreenContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mFullscreenContainer.addView(view);

                // 4. 将全屏容器添加到当前的Activity的根布局上
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.addView(mFullscreenContainer);
            }

            // Restores portrait orientation rather than the earlier one, removes the container and
            // tells the WebView its fullscreen view is gone.
            @Override
            public void onHideCustomView() {
                if (mCustomView == null) {
                    return;
                }
                // 1. 恢复到竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // 2. 将全屏视图从根布局上移除
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.removeView(mFullscreenContainer);

                // 3. 清理引用
                mCustomView = null;

                // 4. 通知WebView自定义视图已隐藏
                mCustomViewCallback.onCustomViewHidden();
            }

            // Returning true obliges the app to answer the callback later; onActivityResult does
            // that for the request code used here. If no picker app exists, the callback is
            // dropped and false is returned so the WebView treats the request as not handled.
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 4);
                } catch (ActivityNotFoundException e) {
                    mFilePathCallback = null;
                    Toast.makeText(getApplicationContext(), "无法打开文件选择器", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }

            // Page prompts are cancelled at once, so prompt() in the page gets no text back.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return  true;
            }
        });

        // Acts only on long presses over images, where getExtra gives the image URL. Returning
        // true consumes the press; other targets return false and keep the WebView's normal
        // long-press behaviour.
        webView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("下载此图片");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", (dialog, which) -> {
                    String imageUrl = result.getExtra();
                    // Inline data: images carry their bytes in the URL, so they skip
                    // DownloadManager and go to WebAppInterface with the name "image".
                    if (imageUrl.startsWith("data:")) {
                        new WebAppInterface(context).downloadFile(imageUrl, "image");
                        return;
                    }
                    Uri uri = Uri.parse(imageUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("下载中");
                    request.setDescription("正在下载图片，请查看通知栏。");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is named after the last path segment of the image URL.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                });
                builder.show();
                return true;
            }
            return false;
        });

        TextView nao_text=findViewById(R.id.nao_text);
        // The page calls onHighlightComplete from a background thread, so view and field updates
        // run on the UI thread. For 3 matches: currentIndex becomes 0, the first match is scrolled
        // to, nao_text shows "/3" and zhon_text shows "1".
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onHighlightComplete(final int matches) {
                runOnUiThread(() -> {
                    totalMatches = matches;
                    currentIndex = 0;
                    if (matches > 0) {
                        // 自动滚动到第一个匹配项
                        scrollToHighlight(webView, currentIndex);
                        nao_text.setText("/"+(matches));
                    } else {
                        nao_text.setText("/0");
                        ((TextView) findViewById(R.id.zhon_text)).setText("0");
                    }
                });
            }
        }, "Android");

        // The launching intent must supply "url"; without it this call throws and the activity
        // fails to start.
        webView.loadUrl(Objects.requireNonNull(getIntent().getStringExtra("url")));

        TextInputEditText web_sou_name_text=findViewById(R.id.web_sou_name_text);

        // Every edit clears the old highlights and searches again for the full text. The count
        // arrives later through onHighlightComplete.
        web_sou_name_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editableText) {

                String keyword = editableText.toString();
                // 清除旧的搜索结果
                clearHighlights(webView);
                // 执行新的搜索
                searchAndHighlight(webView, keyword);
            }
        });

        MaterialButton web_reload=findViewById(R.id.web_reload);
        web_reload.setOnClickListener(v->{
            webView.reload();
        });

        MaterialButton tuichuliulanqi=findViewById(R.id.tuichuliulanqi);
        tuichuliulanqi.setOnClickListener(v->{
            finish();
        });

        LinearLayout web_sou_name_view=findViewById(R.id.web_sou_name_view);
        MaterialButton web_sou_name=findViewById(R.id.web_sou_name);
        // Opening the search bar pre-fills "http", which fires the text watcher and starts a
        // search for that word straight away.
        web_sou_name.setOnClickListener(v->{
            web_sou_name_view.setVisibility(View.VISIBLE);
            web_sou_name_text.setText("http");
        });
        MaterialButton a_sou=findViewById(R.id.a_sou);
        // a_sou steps to the previous match and b_sou to the next; both wrap around.
        a_sou.setOnClickListener(v-> goToPrevious(webView));
        MaterialButton b_sou=findViewById(R.id.b_sou);
        b_sou.setOnClickListener(v-> goToNext(webView));
        MaterialButton sou_back=findViewById(R.id.web_sou_name_view_back);
        // Hiding the search bar also removes all highlights and resets the match state.
        sou_back.setOnClickListener(v->{
            web_sou_name_view.setVisibility(View.GONE);
            clearHighlights(webView);
        });

        // The history sheet and its adapter are built once and reused each time the history button
        // is pressed.
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.web_time_pop, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(popupView);
        RecyclerView web_time_recycler = popupView.findViewById(R.id.web_time_recycler);
        LinearLayoutManager layoutManager_web_time = new LinearLayoutManager(this);
        layoutManager_web_time.setOrientation(LinearLayoutManager.VERTICAL);
        web_time_recycler.setLayoutManager(layoutManager_web_time);
        web_time_Adapter web_time_adapter = new web_time_Adapter(this,web_time_recycler);
        web_time_recycler.setAdapter(web_time_adapter);

        MaterialButton web_time_click=findViewById(R.id.web_time);
        // Clears the adapter, then refills it from "web_time" by walking the array backwards, so
        // [A, B, C] is listed C, B, A with the newest first. On malformed JSON the list keeps
        // whatever was added before the error.
        web_time_click.setOnClickListener(v->{
            bottomSheetDialog.show();
            web_time_adapter.delete();
            web_time_adapter.notifyDataSetChanged();

            SharedPreferences sharedPreferences = getSharedPreferences("web", MODE_PRIVATE);
            String web_name = sharedPreferences.getString("web_time", "[]");
            try {
                JSONArray jsonArray = new JSONArray(web_name);
                for (int i =jsonArray.length() - 1; i >= 0; i--) {
                    web_time_adapter.add_itme(jsonArray.getJSONObject(i).getString("name"),jsonArray.getJSONObject(i).getString("url"));
                }
            } catch (JSONException ignored) {}

            web_time_adapter.notifyDataSetChanged();
        });

        FloatingActionButton fab_click=findViewById(R.id.fab_click);
        // Saves a bookmark only when name, txt and url are all non-empty. It appends {name, txt,
        // url} to sc.json and, if MainActivity's list adapter exists, clears and reloads it so the
        // main screen shows the new entry.
        fab_click.setOnClickListener(v->{
            MaterialAlertDialogBuilder pop=new MaterialAlertDialogBuilder(context);
            pop.setTitle("收藏网址");
            View v2 = getLayoutInflater().inflate(R.layout.pop_addurl, null);
            TextInputEditText name_text=v2.findViewById(R.id.name_text);
            TextInputEditText txt_text=v2.findViewById(R.id.txt_text);
            TextInputEditText url_text=v2.findViewById(R.id.url_text);
            pop.setView(v2);
            pop.setCancelable(false);
            pop.setPositiveButton("确定",(dialog, which) -> {
                       if (!Objects.requireNonNull(name_text.getText()).toString().isEmpty() && !Objects.requireNonNull(txt_text.getText()).toString().isEmpty() && !Objects.requireNonNull(url_text.getText()).toString().isEmpty()) {
                                String str = MainActivity.readFileFromInternalStorage(context, "sc.json");
                                try {
                                    JSONArray jsonArray = new JSONArray(str);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name", Objects.requireNonNull(name_text.getText()).toString());
                                    jsonObject.put("txt", Objects.requireNonNull(txt_text.getText()).toString());
                                    jsonObject.put("url", Objects.requireNonNull(url_text.getText()).toString());
                                    jsonArray.put(jsonObject);
                                    MainActivity.writeFileToInternalStorage(context, "sc.json", jsonArray.toString());
                                    if (MainActivity.sc_adapter != null) {
                                        MainActivity.sc_adapter.delete();
                                        MainActivity.sc_adapter.get_itme();
                                    }
                                    Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }

                            } else {
                                Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                            }
            });
            pop.setNegativeButton("取消",(dialog, which) -> {

            });
            pop.show();
        });
    }

    /**
     * Runs script in the page that fetches the blob as a Blob, reads it into a base64 data URL,
     * and hands that URL with the file name to Androidssr.downloadFile. Backslashes in the name
     * are doubled before quotes are escaped, so the added escape characters are not doubled again;
     * "O'Brien.txt" becomes O\'Brien.txt inside the quoted string.
     */
    private void handleBlobUrl(WebView view, String blobUrl, String fileName) {
        String input = "(function() {" +
                "var xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '" + blobUrl + "', true);" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = function() {" +
                "   var reader = new FileReader();" +
                "   reader.onloadend = function() {" +
                "       var base64data = reader.result;" +
                "       Androidssr.downloadFile(base64data, '" + fileName.replace("\\", "\\\\").replace("'", "\\'") + "');" +
                "   };" +
                "   reader.readAsDataURL(xhr.response);" +
                "};" +
                "xhr.send();" +
                "})();";
        view.evaluateJavascript(input,null);
    }

    /**
     * Defines three global functions in the current document plus a style rule. highlightKeywords
     * escapes regex metacharacters so the keyword matches literally and case-insensitively, then
     * walks only visible text nodes, skipping script and style. It escapes the text around each
     * match, wraps each match in span.highlight, and applies all replacements after the walk so
     * the tree walker is not disturbed mid-traversal. It returns the match count. removeHighlights
     * turns each span back into plain text and merges neighbouring text nodes. scrollToHighlight
     * moves the current-highlight class to the match at the given index and scrolls it to the
     * centre.
     */
    private void injectJavaScript(WebView webView){
        String js = "function highlightKeywords(keyword) {" +
                "    if (!keyword) return 0;" +
                "    var escapeHtml = function(s) { return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); };" +
                "    removeHighlights();" +
                "    var regex = new RegExp(keyword.replace(/[.*+?^${}()|[\\]\\\\]/g, '\\\\$&'), 'gi');" +
                "    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);" +
                "    var node;" +
                "    var count = 0;" +
                "    var nodesToUpdate = [];" +
                "    while (node = walker.nextNode()) {" +
                "        var parent = node.parentNode;" +
                "        if (parent && parent.tagName !== 'SCRIPT' && parent.tagName !== 'STYLE' && parent.offsetParent !== null) {" +
                "            var text = node.nodeValue;" +
                "            var matches = text.match(regex);" +
                "            if (matches) {" +
                "                var newNodeHTML = '';" +
                "                var lastIndex = 0;" +
                // 在遍历时构建HTML，而不是立即修改DOM
                "                matches.forEach(function(match) {" +
                "                    var index = text.indexOf(match, lastIndex);" +
                "                    newNodeHTML += escapeHtml(text.substring(lastIndex, index)) + '<span class=\"highlight\">' + escapeHtml(match) + '</span>';" +
                "                    lastIndex = index + match.length;" +
                "                    count++;" +
                "                });" +
                "                newNodeHTML += escapeHtml(text.substring(lastIndex));" +
                "                var span = document.createElement('span');" +
                "                span.innerHTML = newNodeHTML;" +
                "                nodesToUpdate.push({ parent: parent, newNode: span, oldNode: node });" +
                "            }" +
                "        }" +
                "    }" +
                // 统一替换节点，避免在循环中修改DOM导致的问题
                "    nodesToUpdate.forEach(function(item) {" +
                "        item.parent.replaceChild(item.newNode, item.oldNode);" +
                "    });" +
                "    return count;" +
                "}" +
                // removeHighlights 函数，移除所有高亮
                "function removeHighlights() {" +
                "    var highlights = document.querySelectorAll('span.highlight, span.current-highlight');" +
                "    for (var i = 0; i < highlights.length; i++) {" +
                "        var parent = highlights[i].parentNode;" +
                // 使用textContent来恢复文本
                "        parent.replaceChild(document.createTextNode(highlights[i].textContent), highlights[i]);" +
                "        parent.normalize();" +
                "    }" +
                "}" +
                // scrollToHighlight 函数，用于滚动到指定索引的高亮项
                "function scrollToHighlight(index) {" +
                "    var highlights = document.querySelectorAll('span.highlight');" +
                "    var current = document.querySelector('span.current-highlight');" +
                "    if (current) {" +
                "        current.classList.remove('current-highlight');" +
                "    }" +
                "    if (highlights.length > 0 && index < highlights.length) {" +
                "        highlights[index].classList.add('current-highlight');" +
                "        highlights[index].scrollIntoView({behavior: 'smooth', block: 'center'});" +
                "    }" +
                "}" +
                // 注入CSS样式，为当前匹配项提供特殊颜色
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '.highlight { background-color: yellow; } .current-highlight { background-color: red; }';" +
                "document.head.appendChild(style);";


        // Must run after the page has loaded; that is why onPageFinished calls it, and a search
        // run before then reaches no helper functions.
        webView.evaluateJavascript(js,null);
    }

    /**
     * Quotes and backslashes in the keyword are escaped so it stays one JavaScript string literal.
     * The count is returned through window.Android.onHighlightComplete rather than the
     * evaluateJavascript callback. An empty keyword makes highlightKeywords return 0, which shows
     * "/0".
     */
    public void searchAndHighlight(WebView webView, String keyword) {
        String js = "javascript:(function() { " +
                "var count = highlightKeywords('" + keyword.replace("\\", "\\\\").replace("'", "\\'") + "');" +
                "window.Android.onHighlightComplete(count);" +
                "})();";
        webView.evaluateJavascript(js,null);
    }

    /**
     * Marks the match in the page and shows a one-based position, so index 2 displays "3".
     */
    public void scrollToHighlight(WebView webView, int index) {
        webView.evaluateJavascript("javascript:scrollToHighlight(" + index + ");",null);
        TextView zhon_text=findViewById(R.id.zhon_text);
        zhon_text.setText(String.valueOf(index+1));
    }

    /**
     * Wraps from the last match to the first: with 3 matches, index 2 becomes 0.
     */
    public void goToNext(WebView webView) {
        if (totalMatches > 0) {
            currentIndex = (currentIndex + 1) % totalMatches;
            scrollToHighlight(webView, currentIndex);
        }
    }

    public void goToPrevious(WebView webView) {
        if (totalMatches > 0) {
            // Adding totalMatches before taking the remainder keeps the result non-negative: with
            // 3 matches, index 0 becomes (0 - 1 + 3) % 3 = 2.
            currentIndex = (currentIndex - 1 + totalMatches) % totalMatches;
            scrollToHighlight(webView, currentIndex);
        }
    }

    /**
     * Resetting the count stops next and previous until a new count arrives from the page; the
     * counter texts are left as they are.
     */
    public void clearHighlights(WebView webView) {
        String js = "javascript:removeHighlights();";
        webView.evaluateJavascript(js,null);
        totalMatches = 0;
        currentIndex = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The WebView is looked up again here because it is not stored in a field.
        WebView  webView =findViewById(R.id.web_view);
        // Back moves through the WebView's history first and closes the activity only when there
        // is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This must match the request code passed to startActivityForResult in onShowFileChooser.
        if (requestCode == 4) { // onShowFileChooser 中使用的请求码
            if (mFilePathCallback == null) {
                return;
            }
            // Only the single URI in the result's data is used. A cancelled pick or an empty
            // result sends null, which tells the WebView nothing was chosen so the page can open
            // the chooser again.
            Uri[] results = null;
            // 当返回成功且有数据时
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // 将结果传回给WebView
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
