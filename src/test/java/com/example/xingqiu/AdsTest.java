/*
 * Robolectric tests that build MainActivity, ly_Activity and bare activities, then drive the
 * splash, the banners and two native ad adapters through load, show, bid and destroy. Work posted
 * to the main looper runs only when a test idles it, so each step that starts a load is followed
 * by an idle before its result is checked. The ad ids in MyApplication are static and shared by
 * every activity, so a test that changes one restores it.
 */
package com.example.xingqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kc.openset.ad.base.ViewHolderManager;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.advertisers.gdt.GDTNativeAdapter;
import com.kc.openset.advertisers.tanx.TxNativeViewAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Jobs 17, 18 and 19: the app's splash and banners, and the two network adapters as the SDK drives them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void splashGoesAwayOnClickOrFailedLoad() throws Exception {
        HttpServer server = Host.backend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash is the R.id.mian container; clicking its first child must hide it.
        FrameLayout splash = activity.findViewById(R.id.mian);
        splash.getChildAt(0).performClick();
        assertEquals(View.GONE, splash.getVisibility());

        String posId = MyApplication.splash_id;
        // An empty splash id makes the load fail, and that failure alone must hide the splash,
        // with no click.
        MyApplication.splash_id = "";
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(R.id.mian).getVisibility());
        } finally {
            // Restored in finally so later activities read the real id even if an assertion above
            // fails.
            MyApplication.splash_id = posId;
            server.stop(0);
        }
    }

    @Test
    public void bannersRenderIntoExploreAndMessagePage() throws Exception {
        // The backend is stopped at once, so both banners must render with no server answering.
        Host.backend().stop(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.Success)).getChildCount());
        ly_Activity ly = Robolectric.buildActivity(ly_Activity.class, new Intent().putExtra("id", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) ly.findViewById(R.id.gg)).getChildCount());
    }

    /**
     * A blank activity that hosts ad views without any app logic.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gdtLoadsRendersBidsAndDestroys() {
        GDTNativeAdapter gdt = new GDTNativeAdapter();
        Activity activity = host();
        gdt.setAdInfo(activity, "xingqiu_feed", 300);
        gdt.toLoadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gdt.isUsable());
        gdt.toShowAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gdt.events.contains("renderSuccess"));
        assertEquals(120, gdt.getEcpm());
        // The 300 given to setAdInfo comes back as expectCostPrice in bidSuccess; the two bidFail
        // calls check lossReason 1 without skipping and 10001 with it, matching the codes in
        // GDTInitAdapter.
        gdt.bidSuccess(new LossAdData());
        gdt.bidFail(new WinAdData(500), false);
        gdt.bidFail(new WinAdData(500), true);
        assertTrue(gdt.events.contains("bidSuccess {\"expectCostPrice\":300}"));
        assertTrue(gdt.events.contains("bidFail {\"lossReason\":1,\"winPrice\":500}"));
        assertTrue(gdt.events.contains("bidFail {\"lossReason\":10001,\"winPrice\":500}"));
        gdt.destroyAd();
        assertFalse(gdt.isUsable());
        assertEquals(0, gdt.getEcpm());

        GDTNativeAdapter unfilled = new GDTNativeAdapter();
        // An empty position id gets no ad: the first event is a load failure, and a later
        // bidSuccess records an error event instead of a bid.
        unfilled.setAdInfo(activity, "", 300);
        unfilled.toLoadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unfilled.events.get(0).startsWith("loadFailed"));
        assertFalse(unfilled.isUsable());
        unfilled.bidSuccess(new LossAdData());
        assertTrue(unfilled.events.get(1).startsWith("error other 70017"));
    }

    /**
     * Loads and shows on a new host, then waits until both the icon and the media area are filled,
     * since they are filled asynchronously after toShowAd.
     */
    private static ViewHolderManager.ViewHolder show(TxNativeViewAdapter tanx, String posId) {
        Activity activity = host();
        ViewHolderManager.ViewHolder holder = new ViewHolderManager.ViewHolder(activity);
        show(tanx, posId, activity, holder);
        Host.waitFor(() -> holder.icon.getDrawable() != null && holder.media.getChildCount() > 0);
        return holder;
    }

    private static void show(TxNativeViewAdapter tanx, String posId, Activity activity, ViewHolderManager.ViewHolder holder) {
        tanx.setAdInfo(activity, posId, 300);
        tanx.toLoadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Loading is idled to completion first, so toShowAd sees a loaded ad.
        tanx.toShowAd(activity, holder);
    }

    @Test
    public void tanxFillsTheViewHolderByAdType() {
        ViewHolderManager.ViewHolder picture = show(new TxNativeViewAdapter(), "xingqiu_feed");
        assertEquals("图片广告", picture.title.getText().toString());
        assertEquals("这是一条占位广告", picture.content.getText().toString());
        assertEquals("查看详情", picture.act.getText().toString());
        assertEquals("Tanx", picture.source.getText().toString());
        assertNotNull(picture.icon.getDrawable());
        // A picture ad puts an ImageView in the media area; the video position below puts some
        // other view there.
        assertTrue(picture.media.getChildAt(0) instanceof ImageView);

        ViewHolderManager.ViewHolder video = show(new TxNativeViewAdapter(), "xingqiu_feed_video");
        assertEquals("立即观看", video.act.getText().toString());
        assertFalse(video.media.getChildAt(0) instanceof ImageView);

        // A view holder with no image view for the media area leaves that area empty.
        boolean[] asked = {false};
        Activity activity = host();
        // Overrides getAdImgView to return null and records that it was asked, so the test can
        // wait for that call before checking the media area.
        ViewHolderManager.ViewHolder none = new ViewHolderManager.ViewHolder(activity) {
            @Override
            public ImageView getAdImgView(Activity activity) {
                asked[0] = true;
                return null;
            }
        };
        show(new TxNativeViewAdapter(), "xingqiu_feed", activity, none);
        assertTrue(Host.waitFor(() -> asked[0]));
        assertEquals(0, none.media.getChildCount());
    }

    @Test
    public void tanxBidsCacheWindowAndDestroy() {
        TxNativeViewAdapter tanx = new TxNativeViewAdapter();
        show(tanx, "xingqiu_feed");
        assertTrue(tanx.isUsable());
        assertEquals(150, tanx.getEcpm());
        tanx.bidSuccess(new LossAdData());
        assertTrue(tanx.events.contains("bidSuccess {\"bidResult\":true,\"winPrice\":300,\"adPrice\":300}"));
        int before = tanx.events.size();
        // With isSkipBelow true no loss event is recorded, so the count stays put; with false the
        // new event lands at index before.
        tanx.bidFail(new WinAdData(500), true);
        assertEquals(before, tanx.events.size());
        tanx.bidFail(new WinAdData(500), false);
        assertEquals("bidFail {\"bidResult\":false,\"winPrice\":500,\"adPrice\":300}", tanx.events.get(before));

        // Moving the clock 31 minutes ends the cached ad's usable window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertFalse(tanx.isUsable());
        TxNativeViewAdapter destroyed = new TxNativeViewAdapter();
        show(destroyed, "xingqiu_feed");
        // Destroying also clears the title to an empty string.
        destroyed.destroyAd();
        assertFalse(destroyed.isUsable());
        assertEquals("", destroyed.getAdTitle());
    }
}
