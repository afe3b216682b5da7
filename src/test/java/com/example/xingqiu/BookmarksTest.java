/*
 * Drives MainActivity under Robolectric against a local backend, checking bookmarks, search,
 * starred entries, rules, export and import, and drawer actions through both the screen and the
 * JSON files in internal storage. setUp starts a fresh server and activity for each test, and
 * tearDown stops the server. Helpers add entries through the dialog behind web_time, switch tabs,
 * open a row's long-press sheet and fire drawer items. Each helper idles the main looper after
 * acting, so list refreshes and dialog callbacks have already run when the assertions read
 * sc.json, xb.json, gz.json or the rows.
 */
package com.example.xingqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 5 to 11: bookmarks, search, starred, rules, import and export, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookmarksTest {
    /**
     * Made by Host.backend, which also points MainActivity.main_url at this server's port, so the
     * activity built afterwards talks to it.
     */
    private HttpServer server;
    /**
     * Kept so the theme test can read the activity the controller holds after the theme is
     * changed.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
        // setup() takes the activity through create, start, resume and visible, so every view
        // looked up by id already exists.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 300 ms of looper time lets the requests made at startup answer and post their results
        // before any test acts.
        Host.settle(300);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * An empty field is left to the dialog's own check, which is expected to show a toast instead
     * of saving.
     */
    private void add(String name, String txt, String url) {
        activity.findViewById(R.id.web_time).performClick();
        // Host.dialog returns the last dialog still showing, so the add dialog must be the top one
        // here.
        Dialog dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText(name);
        ((TextView) dialog.findViewById(R.id.txt_text)).setText(txt);
        ((TextView) dialog.findViewById(R.id.url_text)).setText(url);
        // press idles the main looper, so the save and the list refresh have run by the time this
        // returns.
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private String file(String name) {
        // Reads the saved file directly, so assertions see what was persisted and not only what
        // the list shows.
        return MainActivity.readFileFromInternalStorage(activity, name);
    }

    /**
     * In these tests position 1 is the starred page and position 2 is the rules page.
     */
    private void tab(int position) {
        TabLayout tabs = activity.findViewById(R.id.pg1_tabLayout);
        tabs.selectTab(tabs.getTabAt(position));
        Host.settle(50);
    }

    /** Long-presses row `row` of the list and taps `button` in its sheet. */
    private static void sheet(RecyclerView list, int row, int button) {
        // getChildAt counts laid-out rows, so a row index equals an adapter position only while
        // the list is at its top and every row is laid out. The h2000dp screen height in @Config
        // gives room for that.
        list.getChildAt(row).findViewById(R.id.itme_cardView).performLongClick();
        // The sheet opened by the long press is the newest showing dialog, and the button is
        // looked up inside it.
        Host.dialog().findViewById(button).performClick();
        Host.settle(50);
    }

    private static String rowName(RecyclerView list, int row) {
        // Works only for rows whose layout has a time_name view.
        return ((TextView) list.getChildAt(row).findViewById(R.id.time_name)).getText().toString();
    }

    private void menu(int id) {
        // performIdentifierAction runs the item's action as if it were tapped, without opening the
        // drawer.
        NavigationView nav = activity.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(id, 0);
        Host.settle(50);
    }

    @Test
    public void bookmarksAreAddedListedNewestFirstAndActedOn() throws Exception {
        RecyclerView list = activity.findViewById(R.id.py1_sc_recycler);
        // image_kon is a sibling of the list in the same parent and stands for the empty state.
        View empty = ((View) list.getParent()).findViewById(R.id.image_kon);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty txt is expected to give the incomplete-input toast, and sc.json must stay
        // "[]", so nothing is saved.
        add("百度", "", "https://www.baidu.com");
        assertEquals("请填写完整", Host.toast());
        assertEquals("[]", file("sc.json"));
        add("百度", "搜索", "https://www.baidu.com");
        // A txt of 402 characters (2 plus 400) checks that long text is stored whole.
        add("必应", "微软" + "。".repeat(400), "https://www.bing.com");
        add("谷歌", "搜索", "https://www.google.com");
        Host.settle(50);
        // The file keeps insertion order (百度 0, 必应 1, 谷歌 2), while the list shows it reversed,
        // with 谷歌 at row 0 and 百度 at row 2.
        assertEquals("微软" + "。".repeat(400), new JSONArray(file("sc.json")).getJSONObject(1).getString("txt"));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("谷歌", rowName(list, 0));
        assertEquals("百度", rowName(list, 2));

        // Row 1 is 必应 in the newest-first order, so the started activity must carry its url.
        list.getChildAt(1).findViewById(R.id.itme_cardView).performClick();
        assertEquals("https://www.bing.com", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // After fx on that row, the test expects a chooser whose wrapped intent's EXTRA_TEXT ends
        // with the entry's url.
        sheet(list, 1, R.id.fx);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.bing.com"));

        // Row 2 is 百度, and after xb it is expected to be the first entry of xb.json.
        sheet(list, 2, R.id.xb);
        assertEquals("百度", new JSONArray(file("xb.json")).getJSONObject(0).getString("name"));
        // After yd on row 2, 百度 is expected at row 0. The rows then read 百度, 谷歌, 必应, so the file
        // holds 必应, 谷歌, 百度.
        sheet(list, 2, R.id.yd);
        assertEquals("百度", rowName(list, 0));
        // sc on row 1 removes 谷歌, leaving 必应 then 百度 in the file, as the next three assertions
        // check.
        sheet(list, 1, R.id.sc);
        JSONArray sc = new JSONArray(file("sc.json"));
        assertEquals(2, sc.length());
        assertEquals("必应", sc.getJSONObject(0).getString("name"));
        assertEquals("百度", sc.getJSONObject(1).getString("name"));
    }

    @Test
    public void searchFindsNameOrTextNewestFirstAndActsOnTheMatch() throws Exception {
        add("百度", "搜索", "https://www.baidu.com");
        add("必应", "微软", "https://www.bing.com");
        add("谷歌", "搜索", "https://www.google.com");
        SearchView searchView = activity.findViewById(R.id.pg1_searchView);
        // show() opens the search view, and IME_ACTION_SEARCH on its edit text submits the query.
        searchView.show();
        searchView.getEditText().setText("搜索");
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = activity.findViewById(R.id.pg1_sou_recycler);
        Host.settle(50);
        // 搜索 is the txt of 百度 and of 谷歌 only, so there are two results, with the newer 谷歌 first.
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("谷歌", rowName(found, 0));
        // sc on the first result is expected to drop it from the results (2 to 1). A second sc
        // removes 百度, so sc.json keeps only 必应.
        sheet(found, 0, R.id.sc);
        assertEquals(1, found.getAdapter().getItemCount());
        sheet(found, 0, R.id.sc);
        assertEquals("必应", new JSONArray(file("sc.json")).getJSONObject(0).getString("name"));
        assertEquals(1, new JSONArray(file("sc.json")).length());

        // The pg2 search is submitted without show() and is expected to find one entry for 微软,
        // which is 必应's txt.
        SearchView starSearch = activity.findViewById(R.id.pg2_searchView);
        starSearch.getEditText().setText("微软");
        starSearch.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.pg2_sou_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void starredListsNewestFirstOpensSharesAndDeletes() throws Exception {
        // xb.json is written before tab(1), so the page loads these two entries from storage. 乙 is
        // later in the file, so it leads the list.
        MainActivity.writeFileToInternalStorage(activity, "xb.json",
                "[{\"name\":\"甲\",\"txt\":\"一\",\"url\":\"https://a.example\"},{\"name\":\"乙\",\"txt\":\"二\",\"url\":\"https://b.example\"}]");
        tab(1);
        RecyclerView list = activity.findViewById(R.id.py1_xb_recycler);
        View empty = ((View) list.getParent()).findViewById(R.id.image_kon);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("乙", rowName(list, 0));
        // Row 1 is 甲, the first entry in the file.
        list.getChildAt(1).findViewById(R.id.itme_cardView).performClick();
        assertEquals("https://a.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        sheet(list, 1, R.id.fx);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // sc on row 1 (甲) is expected to leave only 乙 in xb.json. sc on row 0 then empties the
        // list and shows image_kon again.
        sheet(list, 1, R.id.sc);
        assertEquals("乙", new JSONArray(file("xb.json")).getJSONObject(0).getString("name"));
        sheet(list, 0, R.id.sc);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void rulesListEntriesDeleteAndCopy() throws Exception {
        // The third rule's only entry has an empty name, so its row is checked by txt_itme instead
        // of time_name.
        MainActivity.writeFileToInternalStorage(activity, "gz.json", "[{\"name\":\"一\",\"data\":[{\"name\":\"甲\",\"txt\":\"a\",\"url\":\"https://a.example\"}]},"
                + "{\"name\":\"二\",\"data\":[{\"name\":\"乙\",\"txt\":\"b\",\"url\":\"https://b.example\"}]},{\"name\":\"三\",\"data\":[{\"name\":\"\",\"txt\":\"c\",\"url\":\"https://c.example\"}]}]");
        tab(2);
        RecyclerView names = activity.findViewById(R.id.py1_gz1_recycler);
        RecyclerView entries = activity.findViewById(R.id.py1_gz2_recycler);
        // gz1 holds the rule names, and gz2 holds the entries of whichever rule was tapped last.
        assertEquals(3, names.getAdapter().getItemCount());
        // Tapping row 1 (rule 二) fills gz2 with its data, and tapping row 2 later replaces it with
        // rule 三's.
        names.getChildAt(1).findViewById(R.id.itme_cardView).performClick();
        Host.settle(50);
        assertEquals("乙", rowName(entries, 0));
        entries.getChildAt(0).findViewById(R.id.itme_cardView).performClick();
        assertEquals("https://b.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        names.getChildAt(2).findViewById(R.id.itme_cardView).performClick();
        Host.settle(50);
        assertEquals("c", ((TextView) entries.getChildAt(0).findViewById(R.id.txt_itme)).getText().toString());

        // On a rule's long-press dialog, the negative button is expected to copy and toast, and
        // the positive button to delete.
        names.getChildAt(1).findViewById(R.id.itme_cardView).performLongClick();
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("复制成功", Host.toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard text decrypts with MainActivity.key to the rule's data array, whose first
        // entry is 乙.
        assertEquals("乙", new JSONArray(MainActivity.decrypt(copied, MainActivity.key)).getJSONObject(0).getString("name"));

        names.getChildAt(1).findViewById(R.id.itme_cardView).performLongClick();
        // Deleting row 1 (二) leaves 一 then 三 in file order and two names in the adapter.
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        JSONArray rules = new JSONArray(file("gz.json"));
        assertEquals(2, rules.length());
        assertEquals("一", rules.getJSONObject(0).getString("name"));
        assertEquals("三", rules.getJSONObject(1).getString("name"));
        assertEquals(2, names.getAdapter().getItemCount());
    }

    @Test
    public void exportedBookmarksImportAsARule() throws Exception {
        add("百度", "搜索", "https://www.baidu.com");
        add("必应", "微软", "https://www.bing.com");
        // The dialog message is the export text. Pressing positive must share exactly that text
        // through a chooser.
        menu(R.id.dc_guize);
        AlertDialog export = (AlertDialog) Host.dialog();
        String text = ((TextView) export.findViewById(android.R.id.message)).getText().toString();
        Host.press(export, DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(text, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A name alone gives the incomplete toast. Text that is not an export gives the failure
        // toast, and gz.json stays "[]".
        menu(R.id.gz_guanli);
        Dialog dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText("我的收藏");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请填写完整", Host.toast());
        menu(R.id.gz_guanli);
        dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText("我的收藏");
        ((TextView) dialog.findViewById(R.id.txt_text)).setText("这不是规则");
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("导入失败", Host.toast());
        assertEquals("[]", file("gz.json"));
        menu(R.id.gz_guanli);
        dialog = Host.dialog();
        ((TextView) dialog.findViewById(R.id.name_text)).setText("我的收藏");
        ((TextView) dialog.findViewById(R.id.txt_text)).setText(text);
        // Feeding back the exported text is expected to create a rule named by the dialog whose
        // data equals sc.json, a full round trip.
        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        JSONArray rules = new JSONArray(file("gz.json"));
        assertEquals("我的收藏", rules.getJSONObject(0).getString("name"));
        assertEquals(new JSONArray(file("sc.json")).toString(), rules.getJSONObject(0).getJSONArray("data").toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.py1_gz1_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void themeDisclaimerAndLink() throws Exception {
        menu(R.id.zhuti);
        // The theme list appears as a popup window whose content is either the ListView itself or
        // a group holding it as first child.
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListView themes = (ListView) (content instanceof ListView ? content : ((android.view.ViewGroup) content).getChildAt(0));
        // Five themes are expected. Clicking position 3 must store Base_Theme_Xingqiu_lv under
        // zhuti in the xingqiu preferences.
        assertEquals(5, themes.getAdapter().getCount());
        themes.performItemClick(themes.getChildAt(3), 3, 3);
        Host.settle(50);
        assertEquals(R.style.Base_Theme_Xingqiu_lv, activity.getSharedPreferences("xingqiu", Context.MODE_PRIVATE).getInt("zhuti", 0));
        // The activity is fetched again after the click, and its colorPrimary must be the chosen
        // theme's color.
        Activity recreated = controller.get();
        TypedArray colors = recreated.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        assertEquals(0xFF2E6B30, colors.getColor(0, 0));
        // A TypedArray from obtainStyledAttributes must be recycled after use.
        colors.recycle();

        // Later menu calls go through the activity the controller now holds.
        activity = controller.get();
        menu(R.id.shiyongshuoming);
        assertTrue(((TextView) Host.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("1、本软件不提供任何资源"));
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        // tubiao is expected to start webActivity with a url extra.
        menu(R.id.tubiao);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), link.getComponent().getClassName());
        assertNotNull(link.getStringExtra("url"));
    }
}
