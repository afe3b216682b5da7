/*
 * Supplies the pages of a ViewPager2 from an array of layout ids, one page per id, and hands every
 * bound holder to a caller-supplied callback that fills it in. A page's view type equals its
 * position, which is how onCreateViewHolder picks the matching layout; the package-private
 * constructor lets a caller in the package supply its own layouts.
 */
package com.example.xingqiu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Pages of the main ViewPager2 (home, explore, settings); each bound page is handed to the callback.
 */
public class ViewPager2_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnBind {
        void onBind(RecyclerView.ViewHolder holder, int position);
    }

    private final Context context;
    public ViewPager2 viewPager2;
    private final OnBind onBind;
    private final int[] layouts;

    public ViewPager2_Adapter(Context context, ViewPager2 viewPager2, OnBind onBind) {
        // Defaults to three pages; getItemCount follows the array length.
        this(context, viewPager2, onBind, new int[]{R.layout.pager1, R.layout.pager2, R.layout.pager3});
    }

    ViewPager2_Adapter(Context context, ViewPager2 viewPager2, OnBind onBind, int[] layouts) {
        this.context = context;
        this.viewPager2 = viewPager2;
        this.onBind = onBind;
        this.layouts = layouts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 每页一个布局
        View view = LayoutInflater.from(context).inflate(layouts[viewType], parent, false);
        // viewType is the page position, so with layouts {A, B, C} page 2 inflates C; the holder
        // is an empty anonymous subclass because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBind.onBind(holder, position);
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
