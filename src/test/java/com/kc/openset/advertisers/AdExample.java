package com.kc.openset.advertisers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.kc.openset.ad.base.ViewHolderManager;
import com.kc.openset.ad.base.bridge.BaseAdBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.advertisers.gdt.GDTNativeAdapter;
import com.kc.openset.advertisers.tanx.TxNativeViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ad SDK's part, which the SDK (not served here) plays for the two network adapters: hand
 * each an activity, a position id and a price, load, show, read the ecpm, report a win and a
 * loss, destroy, and print what came back.
 *   mvn -q test -Dtest=AdExample [-DposId=xingqiu_feed_video]
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String posId = System.getProperty("posId", "xingqiu_feed");
        GDTNativeAdapter gdt = new GDTNativeAdapter();
        gdt.setAdInfo(activity, posId, 300);
        gdt.toLoadAd();
        idle();
        if (gdt.isUsable()) {
            gdt.toShowAd(activity);
            idle();
        }
        drive(gdt, "GDT usable=" + gdt.isUsable() + " ecpm=" + gdt.getEcpm() + " id=" + gdt.getParentAdId());
        System.out.println("GDT after destroy usable=" + gdt.isUsable());

        TxNativeViewAdapter tanx = new TxNativeViewAdapter();
        tanx.setAdInfo(activity, posId, 300);
        tanx.toLoadAd();
        idle();
        ViewHolderManager.ViewHolder holder = new ViewHolderManager.ViewHolder(activity);
        if (tanx.isUsable()) {
            tanx.toShowAd(activity, holder);
            idle();
        }
        System.out.println("Tanx view: " + holder.title.getText() + " / " + holder.content.getText() + " / "
                + holder.act.getText() + " / " + holder.source.getText() + " / media " + holder.media.getChildCount());
        drive(tanx, "Tanx usable=" + tanx.isUsable() + " ecpm=" + tanx.getEcpm() + " title=" + tanx.getAdTitle());
        System.out.println("Tanx after destroy usable=" + tanx.isUsable());
    }

    private static void drive(BaseAdBridge adapter, String state) {
        System.out.println(state);
        adapter.bidSuccess(new LossAdData());
        adapter.bidFail(new WinAdData(500), false);
        idle();
        adapter.destroyAd();
        System.out.println(adapter.getLogTag() + " events: " + adapter.events);
    }

    private static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
