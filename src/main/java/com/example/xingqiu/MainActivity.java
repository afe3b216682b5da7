/*
 * Runs a three-page main screen switched by a bottom navigation bar, with a full-screen splash ad
 * overlay at start and a server notice and update prompt fetched in the background. Page one nests
 * a four-page pager of lists: a carousel with sc favorites, xb, gz rules, and ly posts. The
 * adapters of these lists are kept in fields that the tab, search, menu and dialog handlers reload
 * after the pages have set them. Page two lists server items with a search, and page three is a
 * menu for theme, rule export and rule import. OkHttp calls run on background threads and post UI
 * work back through a main-looper Handler. Favorites and rules are JSON arrays in sc.json and
 * gz.json, handled by the two static file helpers, and rules move between installs as
 * DES-encrypted Base64 text under the shared static key.
 */
package com.example.xingqiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.CarouselSnapHelper;
import com.google.android.material.carousel.HeroCarouselStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.kc.openset.ad.banner.OSETBanner;
import com.kc.openset.ad.banner.OSETBannerAd;
import com.kc.openset.ad.listener.OSETBannerAdLoadListener;
import com.kc.openset.ad.listener.OSETBannerListener;
import com.kc.openset.ad.listener.OSETSplashAdLoadListener;
import com.kc.openset.ad.listener.OSETSplashListener;
import com.kc.openset.ad.splash.OSETSplash;
import com.kc.openset.ad.splash.OSETSplashAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is a set of adapter fields that the page binders assign and that later handlers
 * read, so the order in which pages are bound decides which fields are set.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it is reachable without this instance and outlives it. It is assigned when inner
     * page 0 of page one is bound, and refreshed with delete() followed by get_itme() whenever
     * favorites change.
     */
    public static web_sc_Adapter sc_adapter;
    /**
     * Outer pager adapter; its binder callback fills each of the three pages.
     */
    public ViewPager2_Adapter adapter;
    /**
     * Assigned on inner page 2 and reloaded by tab 2 and by the rule import dialog.
     */
    public gz_itme_Adapter gz_adapter;
    /**
     * Assigned on inner page 3 and reloaded after a successful post.
     */
    public ly_itme_Adapter ly_adapter;
    /**
     * Assigned on inner page 1 and reloaded when tab 1 is selected.
     */
    public web_xb_Adapter xb_adapter;
    /**
     * Set to this activity in onCreate and used for dialogs, toasts, adapters and the file
     * helpers.
     */
    public Context context;
    /**
     * Full-screen overlay holding the splash ad container; assigned in onCreate and read by the
     * splash callbacks.
     */
    private View layout_2;
    /**
     * Base that every request appends a "xingqiu/..." path to, so it must end with a slash; for
     * example, the notice comes from main_url + "xingqiu/txt.php".
     */
    public static String main_url = "http://203.0.113.10:20179/";

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the inflated views use the stored style. "zhuti"
        // holds a style resource id written by the theme menu on page three, and
        // Base_Theme_Xingqiu is the fallback when it was never set.
        setTheme(getSharedPreferences("xingqiu",MODE_PRIVATE).getInt("zhuti",R.style.Base_Theme_Xingqiu));
        setContentView(R.layout.activity_main);
        context = MainActivity.this;

        // Both requests are asynchronous, so onCreate carries on at once and any dialog they open
        // appears later on the main thread.
        get_txt();
        get_gx();
        //开屏广告加载
        layout_2 = getLayoutInflater().inflate(R.layout.layout,null);
        // Added over the content view with MATCH_PARENT both ways, so it covers the screen while
        // its mian frame is visible.
        addContentView(layout_2,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The load listener is a field built at construction, but its callbacks only touch
        // layout_2, which is assigned just above, before loading starts.
        OSETSplash.getInstance().setContext(MainActivity.this)
                .setPosId(MyApplication.splash_id)
                .loadAd(osetSplashAdLoadListener);

        ViewPager2 pager = findViewById(R.id.main_viewpager);
        // A limit of 5 exceeds the three pages, so pages can stay created when switching and keep
        // the adapters and listeners their binders set up.
        pager.setOffscreenPageLimit(5);
        BottomNavigationView bottom_navigation = findViewById(R.id.bottom_navigation);

        adapter = new ViewPager2_Adapter(this,pager, (holder, position) -> {
            // The binder gets each page holder and its position; position 0, 1 or 2 picks which
            // set_PagerN fills the holder's view, and any other position does nothing.
            switch (position){
                case 0:
                    //一页
                    set_Pager1(holder.itemView);
                    break;
                case 1:
                    //二页
                    set_Pager2(holder.itemView);
                    // Page two also loads a banner. On a successful render, the banner view is
                    // added to the page's Success frame; load and render errors are ignored and
                    // leave the frame empty.
                    OSETBannerAdLoadListener osetBannerAdLoadListener = new OSETBannerAdLoadListener() {
                        @Override
                        public void onLoadSuccess(OSETBannerAd ad) {
                            ad.render(MainActivity.this, new OSETBannerListener() {
                                @Override
                                public void onError(String code, String msg) {

                                }

                                @Override
                                public void onRenderSuccess(View banner) {
                                    FrameLayout Success = holder.itemView.findViewById(R.id.Success);
                                    Success.addView(banner);
                                }

                                @Override
                                public void onShow(View banner) {

                                }

                                @Override
                                public void onClick(View banner) {

                                }

                                @Override
                                public void onClose(View banner) {

                                }
                            });
                        }

                        @Override
                        public void onLoadFail(String code, String msg) {

                        }
                    };//横幅广告
                    // The banner load starts each time this case runs, after set_Pager2 has set up
                    // the list.
                    OSETBanner.getInstance().setContext(MainActivity.this)
                            .setPosId(MyApplication.banner_id)
                            .loadAd(osetBannerAdLoadListener);
                    break;
                case 2:
                    //三页
                    set_Pager3(holder.itemView);
                    break;
            }
        });
        pager.setAdapter(adapter);
        // Swiping is disabled, so pages change only through setCurrentItem from the bottom
        // navigation.
        pager.setUserInputEnabled(false);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the bottom bar checked state in sync with the pager; it relies on menu
                // item order matching page order, so page index 2 checks the third item.
                bottom_navigation.getMenu().getItem(position).setChecked(true);
            }
        });

        //设置底部导航的点击事件监听
        bottom_navigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // sc_adapter stays null until inner page 0 of page one is bound, hence the check.
            // Otherwise, the favorites list is cleared and reloaded so entries added elsewhere
            // show up.
            if (id == R.id.item_1){
                //第一页
                if(sc_adapter!=null){
                    sc_adapter.delete();
                            sc_adapter.get_itme();
                }
                // Passing false jumps without smooth scrolling; returning true lets the bar mark
                // the item as selected.
                pager.setCurrentItem(0,false);
                return true;
            } else if (id == R.id.item_2) {
                //第二页
                pager.setCurrentItem(1,false);
                return true;
            } else if (id == R.id.item_3) {
                //第3页
                pager.setCurrentItem(2,false);
                return true;
            }
            // An unknown id returns false, so the bar keeps its current selection.
            return false;
        });
    }
    //开屏广告监听
    private final OSETSplashAdLoadListener osetSplashAdLoadListener = new OSETSplashAdLoadListener() {
        @Override
        public void onLoadSuccess(OSETSplashAd osetSplashAd) {
            // The ad is drawn inside the overlay's mian frame; onShow does nothing, so the frame
            // stays up while the ad is displayed.
            osetSplashAd.showAd(MainActivity.this, layout_2.findViewById(R.id.mian), new OSETSplashListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onError(String code, String msg) {
                    // Error, click and close each empty the mian frame and set it GONE, which
                    // removes the ad area from the screen.
                    FrameLayout viewGroup = layout_2.findViewById(R.id.mian);
                    viewGroup.removeView(viewGroup);
                    viewGroup.removeAllViews();
                    viewGroup.setVisibility(View.GONE);
                }

                @Override
                public void onClick() {
                    FrameLayout viewGroup = layout_2.findViewById(R.id.mian);
                    viewGroup.removeView(viewGroup);
                    viewGroup.removeAllViews();
                    viewGroup.setVisibility(View.GONE);
                }

                @Override
                public void onClose() {
                    FrameLayout viewGroup = layout_2.findViewById(R.id.mian);
                    viewGroup.removeView(viewGroup);
                    viewGroup.removeAllViews();
                    viewGroup.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onLoadFail(String code, String msg) {
            // A failed load hides the frame the same way, so the overlay does not keep an empty ad
            // area up.
            FrameLayout viewGroup = layout_2.findViewById(R.id.mian);
            viewGroup.removeView(viewGroup);
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.GONE);
        }
    };
    //设置第一页
    @SuppressLint("MissingInflatedId")
    public void set_Pager1(View view){
//        轮播适配所页面
        ViewPager2 viewpager2 = view.findViewById(R.id.pg1_viewpager);
        // Swiping is off here too; inner pages change only when a tab is selected, and the
        // offscreen limit of 5 covers all four inner pages.
        viewpager2.setUserInputEnabled(false);
        viewpager2.setOffscreenPageLimit(5);
        // Inner binder: position 0 sets up the carousel and sc favorites, 1 the xb list, 2 the two
        // gz lists, and 3 the ly list with its post button.
        viewpager2.setAdapter(new pg1_Adapter(context,viewpager2, (holder, position) -> {
            switch (position){
                case 0:
                    RecyclerView recyclerView01 = holder.itemView.findViewById(R.id.carousel_recycler_view);
                    // The hero strategy, together with the snap helper on the next line, makes
                    // scrolling come to rest on a whole item.
                    recyclerView01.setLayoutManager(new CarouselLayoutManager(new HeroCarouselStrategy()));
                    new CarouselSnapHelper().attachToRecyclerView(recyclerView01);
                    carousel_Adapter carouselAdapter = new carousel_Adapter(context,recyclerView01);
                    recyclerView01.setAdapter(carouselAdapter);
                    // A new client is made for this one GET, and its callbacks run on OkHttp's
                    // background thread, not the main thread.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(main_url+"xingqiu/get_adapter.php").build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The failure path posts an empty runnable, so a failed carousel fetch
                            // shows nothing and leaves the carousel empty.
                            new Handler(Looper.getMainLooper()).post(() -> {

                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Non-2xx replies are ignored. A good body looks like
                            // {"data":[{"name","txt","icon","url"},...]}. A missing key throws
                            // JSONException, which is swallowed, so the redraw is skipped for that
                            // response.
                            if(response.isSuccessful()){
                                String txt = response.body().string();
                                try {
                                    JSONObject jsonObject = new JSONObject(txt);
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    for (int i=0;i<array.length();i++){
                                        String name = array.getJSONObject(i).getString("name");
                                        String data = array.getJSONObject(i).getString("txt");
                                        String icon = array.getJSONObject(i).getString("icon");
                                        String url = array.getJSONObject(i).getString("url");
                                        // Items are added on the network thread; only the redraw
                                        // is posted to the main thread.
                                        carouselAdapter.add_itme(name,data,icon,url);
                                    }
                                    new Handler(Looper.getMainLooper()).post(carouselAdapter::notifyDataSetChanged);
                                } catch (JSONException e) {

                                }

                            }
                        }
                    });
//                    网页收藏管理
                    ImageView image_kon = holder.itemView.findViewById(R.id.image_kon);
                    RecyclerView sc_recyclerView = holder.itemView.findViewById(R.id.py1_sc_recycler);
                    LinearLayoutManager sc_layoutManager = new LinearLayoutManager(context);
                    sc_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    sc_recyclerView.setLayoutManager(sc_layoutManager);
                    // Fills the static sc_adapter that the bottom bar, tab 0 and the add-favorite
                    // dialog reload; image_kon from this page is handed in with the list.
                    sc_adapter = new web_sc_Adapter(context,sc_recyclerView,image_kon);
                    sc_recyclerView.setAdapter(sc_adapter);
                    // First fill of the favorites list when the page is bound.
                    sc_adapter.get_itme();
                    break;
                case 1:
//                    小白收藏管理
                    ImageView image_kon01 = holder.itemView.findViewById(R.id.image_kon);
                    RecyclerView xb_recyclerView01 = holder.itemView.findViewById(R.id.py1_xb_recycler);
                    LinearLayoutManager xb_layoutManager01 = new LinearLayoutManager(context);
                    xb_layoutManager01.setOrientation(LinearLayoutManager.VERTICAL);
                    xb_recyclerView01.setLayoutManager(xb_layoutManager01);
                    // Fills the xb_adapter field that tab 1 reloads; this page's image_kon is
                    // passed in the same way as on inner page 0.
                    xb_adapter = new web_xb_Adapter(context,xb_recyclerView01,image_kon01);
                    xb_recyclerView01.setAdapter(xb_adapter);
                    xb_adapter.get_itme();
                    break;
                case 2:
//                    掌上规则
                    RecyclerView recyclerView2 = holder.itemView.findViewById(R.id.py1_gz2_recycler);
                    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
                    linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView2.setLayoutManager(linearLayoutManager2);
                    // adapter1 drives the second gz list and is handed to gz_itme_Adapter on the
                    // next assignment, which ties the two lists together.
                    web_gz_Adapter adapter1 = new web_gz_Adapter(context,recyclerView2);
                    recyclerView2.setAdapter(adapter1);
                    RecyclerView recyclerView = holder.itemView.findViewById(R.id.py1_gz1_recycler);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // This field is what tab 2 and the rule import dialog reload.
                    gz_adapter = new gz_itme_Adapter(context,recyclerView,adapter1);
                    recyclerView.setAdapter(gz_adapter);
                    gz_adapter.get_itme();
                    break;
                case 3:
                    RecyclerView recyclerView3 = holder.itemView.findViewById(R.id.py1_ly_recycler);
                    LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(context);
                    linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView3.setLayoutManager(linearLayoutManager3);
                    // Fills the ly_adapter field, which a successful post reloads.
                    ly_adapter = new ly_itme_Adapter(context,recyclerView3);
                    recyclerView3.setAdapter(ly_adapter);
                    ly_adapter.get_itme();
                    FloatingActionButton floatingActionButton = holder.itemView.findViewById(R.id.floating_action_button);
                    // The button opens a non-cancelable dialog to post a ly entry with a name and
                    // a text.
                    floatingActionButton.setOnClickListener(v -> {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle("社区");
                        View view1 = getLayoutInflater().inflate(R.layout.pop_addly,null);
                        TextInputEditText textInputEditText1 = view1.findViewById(R.id.name_text);
                        TextInputEditText textInputEditText2= view1.findViewById(R.id.txt_text);
                        builder.setView(view1);
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", (dialog, which) -> {
                            // Both fields must be non-empty, or a toast asks the user to fill them
                            // and nothing is sent; requireNonNull throws if getText returns null.
                            if(!Objects.requireNonNull(textInputEditText1.getText()).toString().isEmpty() && !Objects.requireNonNull(textInputEditText2.getText()).toString().isEmpty()){
                                // Form-encoded POST body with keys name and txt.
                                FormBody requestBody = new FormBody.Builder()
                                        .add("name",textInputEditText1.getText().toString())
                                        .add("txt",textInputEditText2.getText().toString())
                                        .build();

                                OkHttpClient client = new OkHttpClient();
                                Request request1 = new Request.Builder()
                                        .url(main_url+"xingqiu/add_ly.php")
                                        .post(requestBody)
                                        .build();

                                Call call1 = client.newCall(request1);
                                call1.enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // The snackbar attaches to the activity's main view and
                                        // must be posted, because OkHttp callbacks run off the
                                        // main thread.
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            Snackbar.make(findViewById(R.id.main),"发布失败", Snackbar.LENGTH_SHORT).show();
                                        });

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A non-2xx reply shows no message at all; only a reply
                                        // with a body reaches the success or failure snackbars.
                                        if(response.isSuccessful()){
                                            String txt = response.body().string();
                                            try {
                                                JSONObject jsonObject = new JSONObject(txt);
                                                int res = jsonObject.getInt("respond");
                                                // Success means "respond" equals 200. For example,
                                                // {"respond":200} reloads the ly list and then shows
                                                // success, while {"respond":500} shows failure. The
                                                // two posts run in order on the main looper.
                                                if(res == 200){
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                                ly_adapter.get_itme();
                                                            });
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        Snackbar.make(findViewById(R.id.main),"发布成功", Snackbar.LENGTH_SHORT).show();
                                                    });
                                                }else{
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        Snackbar.make(findViewById(R.id.main),"发布失败", Snackbar.LENGTH_SHORT).show();
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                // A reply that is not JSON, or that lacks respond,
                                                // is treated as a failed post.
                                                new Handler(Looper.getMainLooper()).post(() -> {
                                                    Snackbar.make(findViewById(R.id.main),"发布失败", Snackbar.LENGTH_SHORT).show();
                                                });
                                            }

                                        }
                                    }
                                });
                            }else{
                                // Nothing is sent; the dialog closes on confirm, so the typed text
                                // is lost.
                                Toast.makeText(context,"请填写完整",Toast.LENGTH_LONG).show();
                            }
                        });

                        builder.setNegativeButton("取消", (dialog, which) -> {

                        });
                        builder.show();
                    });
                    break;
            }
        }));

//        搜索栏
        RecyclerView recyclerView = findViewById(R.id.pg1_sou_recycler);
        // The search result lists are looked up on the activity rather than in page one's view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Serves the searches typed while tab 0 or tab 2 is selected.
        web_sou_sc_Adapter sou_sc_adapter = new web_sou_sc_Adapter(context,recyclerView);
        recyclerView.setAdapter(sou_sc_adapter);
//        搜索星标
        RecyclerView recyclerView1 = findViewById(R.id.pg2_sou_recycler);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView1.setLayoutManager(linearLayoutManager1);
        // The local variable has the same name as its class, so from here on the name refers to
        // this instance.
        xingbiaosou xingbiaosou = new xingbiaosou(context,recyclerView1);
        recyclerView1.setAdapter(xingbiaosou);
//        搜索星联
        RecyclerView recyclerView3 = findViewById(R.id.ly_sou_recycler);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(context);
        linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView3.setLayoutManager(linearLayoutManager3);
        // A second ly_itme_Adapter, separate from the ly_adapter field, that only holds search
        // results by name.
        ly_itme_Adapter ly_itme_adapter = new ly_itme_Adapter(context,recyclerView3);
        recyclerView3.setAdapter(ly_itme_adapter);

        TabLayout tabLayout = view.findViewById(R.id.pg1_tabLayout);
        // Selecting a tab moves the inner pager to the same index and ties the shared search bar
        // to that tab's SearchView, replacing the editor action with one for that tab's search.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewpager2.setCurrentItem(position,false);
                SearchBar searchBar = view.findViewById(R.id.pg1_searchBar);
                SearchView searchView = findViewById(R.id.pg1_searchView);
                SearchView searchView1 = findViewById(R.id.pg2_searchView);
                switch (position){
                    case 0:
                        // Tab 0 reloads favorites, shows the bar with an empty hint, and sends
                        // searches to sou_sc_adapter.
                        sc_adapter.get_itme();
                        searchBar.setHint("");
                        searchBar.setVisibility(View.VISIBLE);
                        searchView.setupWithSearchBar(searchBar);
                        searchView.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
                            sou_sc_adapter.get_itme(searchView.getEditText().getText().toString());
                            return true;
                        });
                        break;
                    case 1:
                        // Tabs 1 and 2 hide the bar; the hint set after hiding only shows if the
                        // bar is made visible again.
                        xb_adapter.get_itme();
                        searchBar.setVisibility(View.GONE);
                        searchBar.setHint("------");
                        searchView1.setupWithSearchBar(searchBar);
                        searchView1.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
                            xingbiaosou.get_itme(searchView1.getEditText().getText().toString());
                            return true;
                        });
                        break;
                    case 2:
                        // Tab 2 reloads the gz lists but reuses the pg1 SearchView and
                        // sou_sc_adapter, the same as tab 0.
                        gz_adapter.get_itme();
                        searchBar.setVisibility(View.GONE);
                        searchBar.setHint("------");
                        searchView.setupWithSearchBar(searchBar);
                        searchView.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
                            sou_sc_adapter.get_itme(searchView.getEditText().getText().toString());
                            return true;
                        });
                        break;
                    case 3:
                        // Tab 3 shows the bar and sends the typed text to
                        // ly_itme_adapter.get_itme_name; it does not reload ly_adapter.
                        searchBar.setHint("");
                        searchBar.setVisibility(View.VISIBLE);
                        SearchView searchView2 = findViewById(R.id.ly_searchView);
                        searchView2.setupWithSearchBar(searchBar);
                        searchView2.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
                            ly_itme_adapter.get_itme_name(searchView2.getEditText().getText().toString());
                            return true;
                        });
                        break;
                }

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Initial wiring before any tab is selected: each SearchView runs its own search with the
        // current text, and returning true consumes the editor action.
        SearchBar searchBar = view.findViewById(R.id.pg1_searchBar);
        SearchView searchView = findViewById(R.id.pg1_searchView);
        searchView.setupWithSearchBar(searchBar);
        searchView.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
            sou_sc_adapter.get_itme(searchView.getEditText().getText().toString());
            return true;
        });
        SearchView searchView1 = findViewById(R.id.pg2_searchView);
        searchView1.setupWithSearchBar(searchBar);
        searchView1.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
            xingbiaosou.get_itme(searchView1.getEditText().getText().toString());
            return true;
        });
        // The web_time button adds a website favorite to sc.json.
        MaterialButton materialButton = view.findViewById(R.id.web_time);
        materialButton.setOnClickListener(v -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle("收藏网址");
            View view1 = getLayoutInflater().inflate(R.layout.pop_addurl,null);
            TextInputEditText textInputEditText1 = view1.findViewById(R.id.name_text);
            TextInputEditText textInputEditText2= view1.findViewById(R.id.txt_text);
            TextInputEditText textInputEditText3= view1.findViewById(R.id.url_text);
            builder.setView(view1);
            builder.setCancelable(false);
            builder.setPositiveButton("确定", (dialog, which) -> {
                // All three fields must be non-empty, or a toast asks the user to fill them and
                // nothing is written.
                if(!Objects.requireNonNull(textInputEditText1.getText()).toString().isEmpty() && !Objects.requireNonNull(textInputEditText2.getText()).toString().isEmpty() && !Objects.requireNonNull(textInputEditText3.getText()).toString().isEmpty()){
                    // Read-modify-write of the whole file. For example, "[]" becomes
                    // [{"name":"A","txt":"B","url":"C"}] after one add, and the next add appends a
                    // second object.
                    String txt = readFileFromInternalStorage(context,"sc.json");
                    try {
                        JSONArray jsonArray = new JSONArray(txt);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name",Objects.requireNonNull(textInputEditText1.getText()).toString());
                        jsonObject.put("txt",Objects.requireNonNull(textInputEditText2.getText()).toString());
                        jsonObject.put("url",Objects.requireNonNull(textInputEditText3.getText()).toString());
                        jsonArray.put(jsonObject);
                        // Overwrites sc.json with the full array, then refreshes sc_adapter if it
                        // is set so the new entry appears.
                        writeFileToInternalStorage(context,"sc.json",jsonArray.toString());
                        if(sc_adapter!=null){
                            sc_adapter.delete();
                            sc_adapter.get_itme();
                        }
                        Toast.makeText(context,"添加成功",Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // Contents that are not a JSON array are rethrown as a RuntimeException
                        // from the click handler.
                        throw new RuntimeException(e);
                    }
                }else{
                    Toast.makeText(context,"请填写完整",Toast.LENGTH_LONG).show();
                }
            });

            builder.setNegativeButton("取消", (dialog, which) -> {

            });
            builder.show();
        });

    }
    //设置第二页
    @SuppressLint({"NotifyDataSetChanged", "MissingInflatedId"})
    public void set_Pager2(View view){
        RecyclerView recyclerView = view.findViewById(R.id.py2_recycler);
        //设置GridLayoutManager 每行Item数为1
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1);
        // A span count of 1 gives a single-column grid.
        recyclerView.setLayoutManager(gridLayoutManager);
        itme_Adapter adapter = new itme_Adapter(this,recyclerView);
        recyclerView.setAdapter(adapter);
        // An empty name is sent on first load; typed text later goes to the separate adapter_sou
        // instead.
        get_itme("",adapter);
        // Search results go into their own adapter in the activity-level sou_recycler, so the
        // page's main list keeps its contents.
        RecyclerView recyclerView1 = findViewById(R.id.sou_recycler);
        recyclerView1.setLayoutManager(new GridLayoutManager(this,1));
        itme_Adapter adapter_sou = new itme_Adapter(this,recyclerView1);
        recyclerView1.setAdapter(adapter_sou);
        //设置搜索栏
        SearchBar searchBar = view.findViewById(R.id.searchBar);
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setupWithSearchBar(searchBar);
        searchView.getEditText().setOnEditorActionListener((textView, i, keyEvent) -> {
            // Each editor action clears adapter_sou and refetches it with the current text.
            get_itme(searchView.getEditText().getText().toString(),adapter_sou);
            return true;
        });
    }

    //设置第三页
    @SuppressLint("NonConstantResourceId")
    public void set_Pager3(View view){
        NavigationView navigationView = view.findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(item -> {
            //获取用户单击项的id
            int id = item.getItemId();
            // Looks up the view with the menu item's id, which anchors the theme popup.
            View view1 = findViewById(id);
            if(id == R.id.dc_guize){
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("我的规则");
                String txt = readFileFromInternalStorage(context,"sc.json");
                // At API level O and below, export returns false and shows nothing. Above it,
                // sc.json is encrypted with key and shown as Base64 text.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    return false;
                }else{
                    // encrypt returns null on any failure, and then both the dialog message and
                    // the shared text are null.
                    String txt_json = encrypt(txt,key);
                    builder.setMessage(txt_json);
                    builder.setCancelable(false);
                    builder.setPositiveButton("分享", (dialog, which) -> {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, txt_json);

                        // 以新任务启动
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The chooser lets the user pick a target app; the shared text is the same
                        // ciphertext shown in the dialog.
                        startActivity(Intent.createChooser(shareIntent, "分享给朋友:"));
                    });

                    builder.setNegativeButton("取消", (dialog, which) -> {

                    });
                    builder.show();
                }
            }else if(id == R.id.tubiao) {
                // Opens webActivity with a fixed url extra.
                Intent intent = new Intent(context, webActivity.class);
                intent.putExtra("url", "https://share.weiyun.com/sampleId");
                startActivity(intent);
            }else if(id == R.id.shiyongshuoming) {
                //打开对话框
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("免责声明");
                builder.setMessage("1、本软件不提供任何资源，软件内探索页面资源均对接的微信公众号已过审且长期存在的文章。此外社区信息由用户提供，本软件管理员有权针对违法违规信息进行删除且无需通知用户。\n" +
                        "2、本软件是个人收藏类软件，并不提供任何信息，软件内所有信息都非本软件提供，若由用户发布的信息侵害了您的权利，请联系我进行核实，核实后采取删除拉黑等措施。");
                // Back and outside taps do not dismiss the dialog; both buttons just close it.
                builder.setCancelable(false);
                builder.setPositiveButton("确定", (dialog, which) -> {

                });

                builder.setNegativeButton("取消", (dialog, which) -> {

                });
                builder.show();
            }else if(id == R.id.zhuti) {
                PopupMenu popupMenu = new PopupMenu(context, view1);
                popupMenu.getMenuInflater().inflate(R.menu.pop_menu, popupMenu.getMenu());
                // Each option stores one style id under zhuti, and recreate() then reruns
                // onCreate, which applies the style through setTheme. recreate runs on any click,
                // even one that matches none of the options.
                popupMenu.setOnMenuItemClickListener(item1 -> {
                    int id1 = item1.getItemId();
                    if (id1 == R.id.option_1) {
                        SharedPreferences sharedPreferences = getSharedPreferences("xingqiu",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("zhuti", R.style.Base_Theme_Xingqiu);
                        editor.apply();
                    } else if (id1 == R.id.option_2) {
                        SharedPreferences sharedPreferences = getSharedPreferences("xingqiu",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("zhuti", R.style.Base_Theme_Xingqiu_huang);
                        editor.apply();
                    } else if (id1 == R.id.option_3) {
                        SharedPreferences sharedPreferences = getSharedPreferences("xingqiu",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("zhuti", R.style.Base_Theme_Xingqiu_hui);
                        editor.apply();
                    } else if (id1 == R.id.option_4) {
                        SharedPreferences sharedPreferences = getSharedPreferences("xingqiu",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("zhuti", R.style.Base_Theme_Xingqiu_lv);
                        editor.apply();
                    } else if (id1 == R.id.option_5) {
                        SharedPreferences sharedPreferences = getSharedPreferences("xingqiu",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("zhuti", R.style.Base_Theme_Xingqiu_lan);
                        editor.apply();
                    }
                    recreate();
                    return true;
                });
                popupMenu.setOnDismissListener(menu -> {
                });
                popupMenu.show();
            }else if (id == R.id.gz_guanli){
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle("导入规则");
                View view2 = getLayoutInflater().inflate(R.layout.pop_addguize,null);
                TextInputEditText textInputEditText1 = view2.findViewById(R.id.name_text);
                TextInputEditText textInputEditText2= view2.findViewById(R.id.txt_text);
                builder.setView(view2);
                builder.setCancelable(false);
                builder.setPositiveButton("确定", (dialog, which) -> {
                    // Import expects text made by the export on page three, Base64 DES ciphertext
                    // of a JSON array, decrypted with the same key; empty fields only get a toast.
                    if(!Objects.requireNonNull(textInputEditText1.getText()).toString().isEmpty() && !Objects.requireNonNull(textInputEditText2.getText()).toString().isEmpty()){
                        String txt = readFileFromInternalStorage(context,"gz.json");
                        try {
                            JSONArray jsonArray = new JSONArray(txt);
                            JSONObject jsonObject = new JSONObject();
                            // At API level O and below, confirming does nothing and shows no
                            // toast.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {

                            }else{
                                // Text that does not decrypt is read as empty, so it fails like text that is not a JSON array.
                                String rules = decrypt(Objects.requireNonNull(textInputEditText2.getText()).toString(), key);
                                // The decrypted array is stored under data next to the entered
                                // name, so gz.json "[]" becomes [{"name":"N","data":[...]}].
                                JSONArray jsonArray1 = new JSONArray(rules == null ? "" : rules);
                                jsonObject.put("name",Objects.requireNonNull(textInputEditText1.getText()).toString());
                                jsonObject.put("data",jsonArray1);
                                jsonArray.put(jsonObject);
                                // The write happens only after both gz.json and the decrypted text
                                // have parsed.
                                writeFileToInternalStorage(context,"gz.json",jsonArray.toString());
                                // Reloads the gz list so the new rule set appears.
                                gz_adapter.get_itme();
                                Toast.makeText(context,"导入成功",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure of either gz.json or the decrypted text shows this
                            // toast and leaves gz.json unchanged.
                            Toast.makeText(context,"导入失败",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(context,"请填写完整",Toast.LENGTH_LONG).show();
                    }
                });

                builder.setNegativeButton("取消", (dialog, which) -> {

                });
                builder.show();
            }
            // All branches other than export return true, so the tapped item is shown as selected.
            return true;
        });
    }

    //网络适配所用方法
    @SuppressLint("NotifyDataSetChanged")
    private void get_itme(String txt_pg2, itme_Adapter adapter){
        // Clears the old rows and redraws at once, so stale rows vanish before the new reply
        // arrives.
        adapter.delete();
        adapter.notifyDataSetChanged();
        // The search text travels as the form field name, and an empty string is sent as is.
        FormBody requestBody = new FormBody.Builder()
                .add("name",txt_pg2)
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(main_url+"xingqiu/get_itme.php")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // Callbacks run on OkHttp's thread; the failure path posts an empty runnable, so the list
        // stays empty.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {

                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Expects {"data":[{"name","txt","type","url"},...]}. Each entry goes to add_itme
                // in that order, and one redraw is posted after all of them have been added.
                if(response.isSuccessful()){
                    String txt = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(txt);
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            String name = array.getJSONObject(i).getString("name");
                            String data = array.getJSONObject(i).getString("txt");
                            String type = array.getJSONObject(i).getString("type");
                            String url = array.getJSONObject(i).getString("url");
                            adapter.add_itme(name,data,type,url);
                        }
                        // A JSON error skips this redraw, so rows added before the bad entry stay
                        // unseen until a later notify.
                        new Handler(Looper.getMainLooper()).post(adapter::notifyDataSetChanged);
                    } catch (JSONException e) {

                    }

                }
            }
        });
    }
    //获取公告文本
    public void get_txt(){
        // Only a JSON reply with respond 200 opens a dialog, titled with name and showing txt.
        // Failures, non-2xx replies and other codes show nothing.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(main_url+"xingqiu/txt.php").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {

                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String txt = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(txt);
                        int res = jsonObject.getInt("respond");
                        if(res == 200){
                            String name = jsonObject.getString("name");
                            String datatxt = jsonObject.getString("txt");
                            new Handler(Looper.getMainLooper()).post(() -> {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                                builder.setTitle(name);
                                builder.setMessage(datatxt);
                                // The dialog is non-cancelable, so it closes only through its
                                // confirm button.
                                builder.setCancelable(false);
                                builder.setPositiveButton("确定", (dialog, which) -> {

                                });
                                builder.show();
                            });
                        }
                    } catch (JSONException e) {

                    }

                }
            }
        });

    }
    //获取软件固定更新
    public void get_gx(){
        // Same request pattern as get_txt, with an extra url and a numeric v in the reply.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(main_url+"xingqiu/gx.php").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {

                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String txt = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(txt);
                        int res = jsonObject.getInt("respond");
                        if(res == 200){
                            String name = jsonObject.getString("name");
                            String datatxt = jsonObject.getString("txt");
                            String data_url = jsonObject.getString("url");
                            int v = jsonObject.getInt("v");
                            // The prompt opens only when v exceeds 1: v of 2 shows it, and v of 1
                            // or 0 does nothing.
                            if(v > 1){
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                                    builder.setTitle(name);
                                    builder.setMessage(datatxt);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("确定", (dialog, which) -> {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data_url));
                                        // The url opens only if some activity resolves the intent,
                                        // so startActivity is never called with no handler.
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                });
                            }
                        }
                    } catch (JSONException e) {

                    }

                }
            }
        });

    }
    //写文件
    public static void writeFileToInternalStorage(Context context, String fileName, String data) {
        // Files live in the app's private files directory.
        File file = new File(context.getFilesDir(), fileName);

        // 如果文件不存在，则创建它
        if (!file.exists()) {
            try {
                // For a new file, the recursive call finds it existing and writes "[]". This call
                // then goes on to overwrite it with data, so the end result is data. If creation
                // fails or throws, nothing is written.
                if (!file.createNewFile()) {
                    return;  // 创建失败，返回
                }
                writeFileToInternalStorage(context,fileName,"[]");
            } catch (IOException e) {
                return;
            }
        }

        // 写入数据到文件
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // getBytes uses the platform default charset, the same default that the read helper's
            // toString uses.
            fos.write(data.getBytes());
            fos.flush();
        } catch (IOException e) {
        }
    }
    //读文件
    public static String readFileFromInternalStorage(Context context, String fileName) {
        // Same directory as the write helper, so both see the same sc.json and gz.json.
        File file = new File(context.getFilesDir(), fileName);

        // 如果文件不存在，则创建它
        if (!file.exists()) {
            try {
                // A missing file is created and seeded with "[]", so a first read returns "[]",
                // which callers parse as an empty JSON array. If creation fails or throws, the
                // method returns null.
                if (!file.createNewFile()) {
                    return null;  // 创建失败，返回 null
                }
                writeFileToInternalStorage(context,fileName,"[]");
            } catch (IOException e) {
                return null;
            }
        }

        // 读取文件中的数据
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads in 1 KB chunks until read returns -1; a 2500-byte file takes reads of 1024,
            // 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                data.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // A read error returns null rather than partial content.
            return null;
        }

        return data.toString();
    }
    /**
     * Shared by export and import, so exported text only imports where the same key is in use.
     */
    public static String key = "YOUR_KEY";
    /**
     * DES in ECB mode with PKCS5 padding, with the result in Base64. DESKeySpec takes the first 8
     * key bytes and throws if there are fewer, and that error, like any other, returns null.
     */
    public String encrypt(String data, String key) {
        try {
            byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Padding rounds up to the next full 8-byte block: 10 input bytes give 16 cipher bytes
            // and 24 Base64 chars, and 8 input bytes also give 16, since a full padding block is
            // added.
            byte[] encryptedBytes = cipher.doFinal(dataBytes);
            return Base64.getEncoder().encodeToString(encryptedBytes);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Reverses encrypt with the same algorithm and key bytes. Static, unlike encrypt, though the
     * import dialog calls it through this activity.
     */
    public static String decrypt(String encryptedData, String key) {
        try {
            // Text that is not valid Base64 throws here, and that ends in null.
            byte[] dataBytes = Base64.getDecoder().decode(encryptedData);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // A wrong key or altered ciphertext usually fails the padding check here and also
            // returns null.
            byte[] decryptedBytes = cipher.doFinal(dataBytes);
            // UTF-8 on both sides keeps non-ASCII names and text intact through the round trip.
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
