/*
 * Shows a list of entries built from four parallel string lists (name, text, type, url), with the
 * type shown in a Chip, and opens webActivity with the entry's url when its card is tapped.
 * add_itme appends to all four lists at one index, and delete clears all four, which keeps them
 * aligned.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public class itme_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    public ArrayList<String> name_data = new ArrayList<>();
    public ArrayList<String> txt_data = new ArrayList<>();
    public ArrayList<String> type_data = new ArrayList<>();
    public ArrayList<String> url_data = new ArrayList<>();
    public RecyclerView recyclerView;

    public itme_Adapter(Context context, RecyclerView recyclerView) {
        // 实现缓冲布局
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建 itme 的视图
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.name_item,parent,false);
        // ViewHolder is abstract, so an empty anonymous subclass just holds the inflated row.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView)(holder.itemView.findViewById(R.id.time_name))).setText(name_data.get(position));
        ((Chip)(holder.itemView.findViewById(R.id.type_itme))).setText(type_data.get(position));
        ((TextView)(holder.itemView.findViewById(R.id.txt_itme))).setText(txt_data.get(position));
        View cardView = holder.itemView.findViewById(R.id.itme_cardView);
        // The listener keeps the position it was bound with, so each card opens its own url.
        cardView.setOnClickListener(v -> {
            Intent intent = new Intent(context, webActivity.class);
            intent.putExtra("url", url_data.get(position));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The count follows name_data only, so the other lists must be at least as long.
        return name_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions.
        return position;
    }

    /**
     * Does not notify the adapter, so the view keeps showing the old rows until a notify call.
     */
    public void delete() {
        name_data.clear();
        txt_data.clear();
        type_data.clear();
        url_data.clear();
    }

    public void add_itme(String itme_name,String itme_txt, String itme_type,String itme_url) {
        name_data.add(itme_name);
        txt_data.add(itme_txt);
        type_data.add(itme_type);
        url_data.add(itme_url);
    }
}
