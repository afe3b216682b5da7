/*
 * Shows one message, chosen by the "id" intent extra, with its comments listed below and a banner
 * ad in the R.id.gg container. onCreate starts the ad load, sets up pl_itme_Adapter to fetch the
 * comments, wires two buttons that open the same post-comment dialog, and posts the id to
 * get_ly_id.php to fill in the header. Network replies arrive on OkHttp's worker threads, so every
 * UI change is posted to the main looper. A posted comment reloads the list only when the server
 * answers with "respond" 200.
 */
package com.example.xingqiu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.kc.openset.ad.banner.OSETBanner;
import com.kc.openset.ad.banner.OSETBannerAd;
import com.kc.openset.ad.listener.OSETBannerAdLoadListener;
import com.kc.openset.ad.listener.OSETBannerListener;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ly_Activity extends AppCompatActivity {
    /**
     * Holds this activity; it is shared with the ad listener and the dialogs.
     */
    public Context context;
    private final OSETBannerAdLoadListener osetBannerAdLoadListener = new OSETBannerAdLoadListener() {
        @Override
        public void onLoadFail(String adCode, String msg) {
            // 广告加载失败
        }
        // Runs after loadAd is called in onCreate; the rendered view is added to the R.id.gg
        // container, and every other render callback does nothing.
        @Override
        public void onLoadSuccess(OSETBannerAd bannerAd) {
            // 广告加载成功，渲染广告
            FrameLayout adContainer = findViewById(R.id.gg);
            // render needs an Activity, hence the cast of the context field.
            bannerAd.render((Activity) context, new OSETBannerListener() {
                @Override
                public void onError(String adCode, String msg) {
                    // 广告数据错误
                }
                @Override
                public void onRenderSuccess(View adView) {
                    // 将广告视图插入指定容器
                    adContainer.addView(adView);
                }

                @Override
                public void onShow(View adView) {
                    // 广告曝光
                }

                @Override
                public void onClick(View adView) {
                    // 广告点击
                }

                @Override
                public void onClose(View adView) {
                    // 广告关闭
                }
            });
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ly);
        // Every request below needs this extra, and each use wraps it in Objects.requireNonNull,
        // which throws if the activity was started without it.
        String id = getIntent().getStringExtra("id");
        // Must be assigned before loadAd, because the ad listener casts this field when it
        // renders.
        context = this;  // 设置上下文

        // 加载广告
        OSETBanner.getInstance()
                .setContext(this) // Activity或Fragment上下文
                .setPosId(MyApplication.banner_id)  // 广告位ID
                .loadAd(osetBannerAdLoadListener);

        // These header views are captured now and filled in later by the get_ly_id.php callback.
        TextView time_title = findViewById(R.id.time_title);
        TextView time_text = findViewById(R.id.time_text);
        MaterialButton back6 = findViewById(R.id.back6);
        back6.setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.ly_pl_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        pl_itme_Adapter pl_adapter = new pl_itme_Adapter(context,recyclerView);
        recyclerView.setAdapter(pl_adapter);
        // Loads the comments for this message id when the screen opens; the same call refreshes
        // them after a successful post.
        pl_adapter.get_itme(id);

        MaterialButton addpl_btn = findViewById(R.id.web_reload1);
        // This button and the floating action button below open identical dialogs that post the
        // typed text as a comment.
        addpl_btn.setOnClickListener(click -> {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
            alertDialogBuilder.setTitle("发布评论");
            View popView = getLayoutInflater().inflate(R.layout.pop_addpl, null);
            TextInputEditText txt_text = popView.findViewById(R.id.txt_text);
            alertDialogBuilder.setView(popView);
            // Not cancelable, so the dialog closes only through its two buttons.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("确定", (dialog, which) -> {
                // The dialog closes on either button, so empty text only shows a toast and the
                // user must open the dialog again.
                if (Objects.requireNonNull(txt_text.getText()).toString().isEmpty()){
                    Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                }else {
                    // The form fields id and txt tie the comment to this message.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("id",Objects.requireNonNull(id))
                            .add("txt",txt_text.getText().toString())
                            .build();
                    Request request = new Request.Builder()
                            .url(MainActivity.main_url + "xingqiu/add_pl.php")
                            .post(requestBody)
                            .build();
                    // Uses a new client for each post; enqueue runs the call asynchronously, and
                    // its callbacks arrive off the main thread.
                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // Snackbars need the main thread, so a network failure is reported
                            // through a posted runnable.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Snackbar.make(findViewById(R.id.main),"发布失败",Snackbar.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // A reply with a non-2xx status shows no message at all.
                            if (response.isSuccessful()) {
                                // string() reads the whole body at once and can be called only
                                // once for each response.
                                String jsonData = response.body().string();
                                int respond;
                                try {
                                    JSONObject json = new JSONObject(jsonData);
                                    respond = json.getInt("respond");
                                } catch (JSONException e) {
                                    // A body that is not JSON with an integer "respond" counts as
                                    // a failed post.
                                    respond = 0;
                                }
                                // Only respond 200 counts as success: {"respond":200} reloads the
                                // list, while {"respond":500} or an unparsable body shows the
                                // failure snackbar.
                                if (respond == 200){
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        // The list refresh runs on the main thread, together with
                                        // the snackbar, after the server has accepted the comment.
                                        pl_adapter.get_itme(id);
                                        Snackbar.make(findViewById(R.id.main),"发布成功",Snackbar.LENGTH_SHORT).show();
                                    });
                                }else {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        Snackbar.make(findViewById(R.id.main),"发布失败",Snackbar.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        }
                    });
                }
            });
            alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> {

            });
            // show() builds and displays the dialog; the negative button only closes it.
            alertDialogBuilder.show();
        });

        FloatingActionButton float_action_btn = findViewById(R.id.floating_action_button);
        // Same flow as the toolbar button: check the text, post it to add_pl.php, and reload the
        // list on respond 200.
        float_action_btn.setOnClickListener(click -> {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
            alertDialogBuilder.setTitle("发布评论");
            View popView = getLayoutInflater().inflate(R.layout.pop_addpl, null);
            TextInputEditText txt_text = popView.findViewById(R.id.txt_text);
            alertDialogBuilder.setView(popView);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("确定", (dialog, which) -> {
                if (Objects.requireNonNull(txt_text.getText()).toString().isEmpty()){
                    Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                }else {
                    RequestBody requestBody = new FormBody.Builder()
                            .add("id",Objects.requireNonNull(id))
                            .add("txt",txt_text.getText().toString())
                            .build();
                    Request request = new Request.Builder()
                            .url(MainActivity.main_url + "xingqiu/add_pl.php")
                            .post(requestBody)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Snackbar.make(findViewById(R.id.main),"发布失败",Snackbar.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // As above, a non-2xx status leaves the screen without any message.
                            if (response.isSuccessful()) {
                                String jsonData = response.body().string();
                                int respond;
                                try {
                                    JSONObject json = new JSONObject(jsonData);
                                    respond = json.getInt("respond");
                                } catch (JSONException e) {
                                    respond = 0;
                                }
                                if (respond == 200){
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        pl_adapter.get_itme(id);
                                        Snackbar.make(findViewById(R.id.main),"发布成功",Snackbar.LENGTH_SHORT).show();
                                    });
                                }else {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        Snackbar.make(findViewById(R.id.main),"发布失败",Snackbar.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        }
                    });
                }
            });
            alertDialogBuilder.setNegativeButton("取消", (dialog, which) -> {

            });
            alertDialogBuilder.show();
        });
        // The toolbar gets its comment heading only after the message has loaded.
        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        // Fetches the message shown in the header; because this runs in onCreate, requireNonNull
        // makes onCreate throw if the id extra is missing.
        RequestBody requestBody = new FormBody.Builder()
                .add("id",Objects.requireNonNull(id))
                .build();
        Request request = new Request.Builder()
                .url(MainActivity.main_url + "xingqiu/get_ly_id.php")
                .post(requestBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request leaves the header as the layout has it, because the posted
                // runnable does nothing.
                new Handler(Looper.getMainLooper()).post(() -> {

                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx replies are ignored in the same way.
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        // The reply must carry a "data" object with string fields time, name and
                        // txt.
                        JSONObject data = json.getJSONObject("data");
                        // Only checks that "ip" is present; a missing key leaves the header as it
                        // is, like the other fields.
                        data.getString("ip");
                        String time = data.getString("time");
                        String name = data.getString("name");
                        String txt = data.getString("txt");
                        // All three views are updated together on the main thread, only once every
                        // field has been read.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            toolbar.setTitle("用户评论");
                            time_title.setText(name);
                            // The text is followed by a blank line and the posting time; txt
                            // "hello" with time T gives "hello", a blank line, then 本消息发布于T.
                            time_text.setText(txt+"\n\n"+"本消息发布于"+time);

                        });
                    } catch (JSONException e) {
                        // Missing "data" or any of its fields leaves the header as it is in the
                        // layout.
                    }
                }
            }
        });
    }
}
