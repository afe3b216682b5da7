/*
 * Lists name and URL pairs as cards, and a tap opens webActivity with the card's URL in the "url"
 * extra. Items are changed only through add_itme and delete. Neither of them notifies the adapter,
 * so the screen shows a change only after a notify call is made on this adapter.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class web_time_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> name_data = new ArrayList<String>();
    public ArrayList<String> url_data = new ArrayList<String>();
    public RecyclerView recyclerView;
    private final Context context;

    public web_time_Adapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses its own item layout, which has no color badge, so nothing here needs
        // getRandomDarkColor or getPinyin.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_time_name_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The txt_itme view shows the URL here, because this adapter keeps no description.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ((TextView) h.itemView.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) h.itemView.findViewById(R.id.txt_itme)).setText(url_data.get(position));
        h.itemView.findViewById(R.id.itme_cardView).setOnClickListener(v -> {
            Intent intent = new Intent(context, webActivity.class);
            intent.putExtra("url", url_data.get(position));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // name_data and url_data always change together, so either list gives the count.
        return name_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so holders are reused only for the same position.
        return position;
    }


    //-------------------------------------以上继承,以下自定义-----------------------------------


    //--------------------------方法参数（数据）更改--------------------------------------
    public void delete() {
        name_data.clear();
        url_data.clear();
    }

    /**
     * Appends to both lists together so a name and its URL share one index.
     */
    public void add_itme(String name, String url) {
        name_data.add(name);
        url_data.add(url);
    }
}
