// Stand-in for the ad SDK's view holder of self-rendered ads: plain views that the adapter fills
// (title, content, action, source, icon, ad-source logo, media area, close).
package com.kc.openset.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ViewHolderManager {
    public static class ViewHolder {
        public final LinearLayout containerView;
        public final TextView title;
        public final TextView content;
        public final TextView act;
        public final TextView source;
        public final ImageView icon;
        public final ImageView adSource;
        public final FrameLayout media;
        public final TextView close;
        public ImageView adImg;
        public View contentView;

        public ViewHolder(Context context) {
            containerView = new LinearLayout(context);
            containerView.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            content = new TextView(context);
            act = new TextView(context);
            source = new TextView(context);
            icon = new ImageView(context);
            adSource = new ImageView(context);
            media = new FrameLayout(context);
            close = new TextView(context);
            close.setText("关闭");
            for (View v : new View[]{icon, title, content, media, source, adSource, act, close}) {
                containerView.addView(v);
            }
        }

        public View getContainerView() {
            return containerView;
        }

        public void setContentView(View view) {
            contentView = view;
        }

        public void setAppInfoVisibility(boolean visible) {
            // 此替身没有下载类广告的应用信息栏
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setContent(String text) {
            content.setText(text);
        }

        public void setAct(String text) {
            act.setText(text);
        }

        public void setSource(String text) {
            source.setText(text);
        }

        public ImageView getAdSourceImg() {
            return adSource;
        }

        public ImageView getIconView() {
            return icon;
        }

        public ViewGroup getMediaView() {
            return media;
        }

        public ImageView getAdImgView(Activity activity) {
            if (adImg == null) {
                adImg = new ImageView(activity);
            }
            return adImg;
        }

        public List<View> getClickViews() {
            return Arrays.asList(containerView, act);
        }

        public View getCloseView() {
            return close;
        }

        public void destroy() {
            media.removeAllViews();
            containerView.removeAllViews();
        }
    }
}
