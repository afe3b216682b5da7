/*
 * Searches the entries stored in sc.json and lists the ones whose name or txt contains the query,
 * using the same card layout and click behavior as the bookmark list. get_itme clears the three
 * parallel lists, then reloads them from the file with only the matching entries, last stored
 * first. A tap opens the url in webActivity, and a long press shows a bottom sheet with the
 * entry's details.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.Transliterator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class xingbiaosou extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel lists, one slot per row, kept the same length by add_itme and delete. There is no
     * index list because this adapter never removes entries from the file.
     */
    public ArrayList<String>name_data=new ArrayList<>();
    public ArrayList<String>txt_data=new ArrayList<>();
    public ArrayList<String>url_data=new ArrayList<>();
    private final Context context;
    public RecyclerView recyclerView;

    public xingbiaosou(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;

    }
    /**
     * Same weighted random pick as the bookmark adapter: duplicated colors are twice as likely,
     * and a row can change color on each bind.
     */
    public static int getRandomDarkColor() {
        // 定义一组指定的颜色数组
        int[] colors = {
                Color.parseColor("#2C3E50"), // 深蓝色
                Color.parseColor("#34495E"), // 深灰色
                Color.parseColor("#16A085"), // 绿色
                Color.parseColor("#27AE60"), // 深绿色
                Color.parseColor("#2980B9"), // 蓝色
                Color.parseColor("#8E44AD"), // 紫色
                Color.parseColor("#2C3E50"), // 深蓝色（重复）
                Color.parseColor("#D35400"), // 橙色
                Color.parseColor("#C0392B"), // 红色
                Color.parseColor("#40E0D0"), // 淡蓝色
                Color.parseColor("#6495ED"), // 天蓝色
                Color.parseColor("#DB7093"), // 淡紫色
                Color.parseColor("#FFB6C1"), // 淡粉色
                Color.parseColor("#D2691E"), // 橙色
                Color.parseColor("#DC143C"), // 深红色
                Color.parseColor("#FF7F50"), // 橙色
                Color.parseColor("#DAA520"), // 金黄色
                Color.parseColor("#20B2AA"), // 青蓝色
                Color.parseColor("#6495ED"), // 天蓝色（重复）
                Color.parseColor("#FFB6C1"), // 淡粉色（重复）
                Color.parseColor("#FAEBD7"), // 米色
                Color.parseColor("#708090"), // 深灰色
                Color.parseColor("#20B2AA"), // 青蓝色（重复）
                Color.parseColor("#7FFF00"), // 绿色
                Color.parseColor("#7F8C8D"), // 灰色
                Color.parseColor("#7F8C8D"), // 灰色（重复）
        };

        // 生成一个随机索引
        Random random = new Random();
        int index = random.nextInt(colors.length);

        // 返回随机颜色
        return colors[index];
    }
    /**
     * Gives the same transliteration as the bookmark adapter on API Q and above, and returns the
     * input untouched below it.
     */
    public static String getPinyin(String input) {
        Transliterator transliterator = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
             transliterator = Transliterator.getInstance("Han-Latin; nfd; Lower; [^a-z0-9] remove");
        }
        return  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? transliterator.transliterate(input).replaceAll(" ","") : input;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_web_time_name_item, parent, false);
        return new RecyclerView.ViewHolder(itemView) {};
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((MaterialCardView) holder.itemView.findViewById(R.id.icon_back)).setCardBackgroundColor(getRandomDarkColor());
        ((TextView) holder.itemView.findViewById(R.id.icon_txt)).setText(getPinyin(name_data.get(position).substring(0,Math.min(1,name_data.get(position).length()))));
        ((TextView) holder.itemView.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) holder.itemView.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) holder.itemView.findViewById(R.id.url_itme)).setText(url_data.get(position));
        // position is captured when the row is bound.
        holder.itemView.findViewById(R.id.itme_cardView).setOnClickListener((view)->{
            Intent intent = new Intent(context,webActivity.class);
            intent.putExtra("url",url_data.get(position));
            context.startActivity(intent);
        });
        // The sheet is built per bind from sc_time_pop. Only its three text fields are filled
        // here, and no button listeners are attached.
        View pop_view = LayoutInflater.from(context).inflate(R.layout.sc_time_pop, null);
        BottomSheetDialog pop = new BottomSheetDialog(context);
        pop.setContentView(pop_view);

        ((TextView) pop_view.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) pop_view.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) pop_view.findViewById(R.id.url_itme)).setText(url_data.get(position));
        holder.itemView.findViewById(R.id.itme_cardView).setOnLongClickListener((view)->{
            pop.show();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return name_data.size();
    }
    public void delete(){
        name_data.clear();
        txt_data.clear();
        url_data.clear();
        notifyDataSetChanged();
    }
    public void add_itme(String name,String txt,String url){
        name_data.add(name);
        txt_data.add(txt);
        url_data.add(url);
        notifyDataSetChanged();
    }
    /**
     * name is the search text, matched case-sensitively as a plain substring. An empty query
     * matches every entry, since every string contains the empty string.
     */
    public void get_itme(String name){

        delete();

        //读取sc.json中的所有条目
        String data = MainActivity.readFileFromInternalStorage(context,"sc.json");

        try {
            JSONArray jsonArray = new JSONArray(data);
            // Iterating from the end lists the last stored entries first, like the bookmark list.
            for(int i =jsonArray.length()-1;i>=0 ;i--){
               String sc_name  = jsonArray.getJSONObject(i).getString("name");
               String sc_txt = jsonArray.getJSONObject(i).getString("txt");
               String sc_url = jsonArray.getJSONObject(i).getString("url");
               // An entry matches on name or txt only, never on url. For example, the query "abc"
               // matches a name "xabcx".
               if(sc_name.contains(name)||sc_txt.contains(name)){
                   add_itme(sc_name,sc_txt,sc_url);
               }
            }



        } catch (JSONException e) {
        }

        // A parse failure or missing key ends the loop silently, so the list holds only the
        // matches found before it.
        notifyDataSetChanged(); // 通知适配器数据有变动

    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
