package com.example.xingqiu;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The four tabs of the home page: bookmarks, starred, rules and the community board.
 */
public class pg1_Adapter extends ViewPager2_Adapter {
    /**
     * Same pager adapter with four layouts, so the home page has four tabs.
     */
    public pg1_Adapter(Context context, ViewPager2 viewPager2, OnBind onBind) {
        super(context, viewPager2, onBind, new int[]{R.layout.pg1_pager1, R.layout.pg1_pager2, R.layout.pg1_pager3, R.layout.pg1_pager4});
    }
}
