/*
 * Feeds a RecyclerView carousel from four parallel string lists (name, text, icon, url) that
 * add_itme keeps aligned by index. Each row shows the entry's name and text and loads its icon
 * with Glide; tapping its container opens webActivity with the entry's url.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class carousel_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    public ArrayList<String> name_data = new ArrayList<>();
    public ArrayList<String> txt_data = new ArrayList<>();
    public ArrayList<String> icon_data = new ArrayList<>();
    public ArrayList<String> url_data = new ArrayList<>();
    public RecyclerView recyclerView;

    // 实现缓冲布局轮播
    public carousel_Adapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建 itme 的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_itme, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the inflated
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) (holder.itemView.findViewById(R.id.name_itme))).setText(name_data.get(position));
        ((TextView) (holder.itemView.findViewById(R.id.txt_itme))).setText(txt_data.get(position));
        Glide.with(context)
                .load(icon_data.get(position))
                .into((ImageView) holder.itemView.findViewById(R.id.carousel_image_view));
        // position is captured at bind time, so the click opens the url of the entry bound here.
        holder.itemView.findViewById(R.id.carousel_item_container).setOnClickListener(v -> {
            Intent intent = new Intent(context, webActivity.class);
            intent.putExtra("url", url_data.get(position));
            context.startActivity(intent);
        });
    }

    /**
     * The count comes from icon_data alone; it matches the other lists as long as entries are
     * added only through add_itme.
     */
    @Override
    public int getItemCount() {
        // 返回项目数量
        return icon_data.size();
    }

    /**
     * Appends one value to each list at the same index; it does not notify the adapter, so new
     * entries show only after a notify call.
     */
    public void add_itme(String carousel_name, String carousel_txt, String carousel_icon, String carousel_url) {
        name_data.add(carousel_name);
        txt_data.add(carousel_txt);
        icon_data.add(carousel_icon);
        url_data.add(carousel_url);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only rebound to the position
        // it was made for.
        return position;
    }
}
