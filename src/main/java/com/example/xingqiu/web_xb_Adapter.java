/*
 * Shows the bookmarked sites stored as a JSON array in xb.json as RecyclerView rows, most recent
 * entry first. get_itme rebuilds four parallel lists from the file, and onBindViewHolder reads
 * them by position to fill each card. A tap opens the row's url in webActivity. A long press opens
 * a bottom sheet whose buttons share the url or remove the entry. Removal writes the shortened
 * array back to xb.json and calls get_itme again, so the file stays the single source the lists
 * are rebuilt from.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.Transliterator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class web_xb_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The four lists are parallel, with one slot per row, and add_itme and delete keep them the
     * same length. int_data holds the row's index in the xb.json array, which is not its display
     * position.
     */
    public ArrayList<String>name_data=new ArrayList<>();
    public ArrayList<String>txt_data=new ArrayList<>();
    public ArrayList<String>url_data=new ArrayList<>();
    public ArrayList<Integer>int_data=new ArrayList<>();
    private final Context context;
    public RecyclerView recyclerView;
    /**
     * Made visible only when xb.json parses to an empty array.
     */
    public ImageView image_kons;

    public web_xb_Adapter(Context context, RecyclerView recyclerView, ImageView image_kons) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.image_kons = image_kons;
    }

    /**
     * Picks any of the listed colors with equal chance per slot, so a color listed twice is twice
     * as likely: #2C3E50 has 2 of 26 slots. onBindViewHolder calls it on every bind, so a row can
     * change color when it is rebound.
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
     * Below API Q the input comes back unchanged. The transliterator is only created under the
     * same version check that guards its use, so it is never null when called.
     */
    public static String getPinyin(String input) {
        Transliterator transliterator = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            // Han-Latin gives pinyin with tone marks; nfd splits the marks off and Lower lowercases
            // letters, so that "[^a-z0-9] remove" drops the marks and anything else but a-z and 0-9.
            transliterator = Transliterator.getInstance("Han-Latin; nfd; Lower; [^a-z0-9] remove");
        }
        return  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? transliterator.transliterate(input).replaceAll(" ","") : input;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not needed here because every row uses the same layout.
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
        // The lambdas capture the position at bind time, so a click acts on the row as it stood
        // when it was last bound.
        holder.itemView.findViewById(R.id.itme_cardView).setOnClickListener((view)->{
            Intent intent = new Intent(context,webActivity.class);
            intent.putExtra("url",url_data.get(position));
            context.startActivity(intent);
        });
        // A new bottom sheet is built on every bind, but it is only shown by the long-click
        // listener below.
        View pop_view = LayoutInflater.from(context).inflate(R.layout.xb_time_pop, null);
        BottomSheetDialog pop = new BottomSheetDialog(context);
        pop.setContentView(pop_view);

        ((TextView) pop_view.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) pop_view.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) pop_view.findViewById(R.id.url_itme)).setText(url_data.get(position));
        pop_view.findViewById(R.id.fx).setOnClickListener((view2)->{
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain"); // 设置消息类型为文本
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享"); // 设置主题
            // The shared text is the fixed greeting followed by this row's url.
            sendIntent.putExtra(Intent.EXTRA_TEXT,"嗨喽朋友，我在星球App中分享给你一个优质网站资源:\n网站地址:"+url_data.get(position));

            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(sendIntent, "分享到:");
            context.startActivity(chooserIntent);
        });
        pop_view.findViewById(R.id.sc).setOnClickListener((view2)->{

            String data = MainActivity.readFileFromInternalStorage(context,"xb.json");
            try {
                JSONArray jsonArray = new JSONArray(data);
                // int_data maps the display position back to the array index. With three stored
                // entries, get_itme fills positions 0, 1 and 2 with indices 2, 1 and 0, so
                // removing position 0 drops the last array element.
                jsonArray.remove(int_data.get(position));
                // 将更新后的JSON字符串写回文件
                MainActivity.writeFileToInternalStorage(context,"xb.json", jsonArray.toString());

                pop.cancel();
                // Reloading realigns the lists with the file. Later entries shift down one index
                // after a removal, so the old int_data values would no longer match.
                get_itme();
                Toast.makeText(context,"删除成功",Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                // Reached when xb.json does not parse, in which case nothing is written.
                Toast.makeText(context,"删除失败",Toast.LENGTH_LONG).show();
            }


        });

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
        int_data.clear();
        notifyDataSetChanged();
    }
    /**
     * index is the entry's position in the xb.json array and is kept in int_data for later
     * removal.
     */
    public void add_itme(String name,String txt,String url,int index){
        name_data.add(name);
        txt_data.add(txt);
        url_data.add(url);
        int_data.add(index);
        notifyDataSetChanged();
    }
    public void get_itme(){

        // Clearing first means a failed parse leaves only the rows added before the failure.
        delete();
        String data = MainActivity.readFileFromInternalStorage(context,"xb.json");
        try {
            JSONArray jsonArray = new JSONArray(data);
            // The placeholder is toggled before any rows are added, so it reflects the stored
            // count even if a later entry fails to parse.
            if(jsonArray.length()==0){
                image_kons.setVisibility(View.VISIBLE);
            }else{
                image_kons.setVisibility(View.GONE);
            }
            // Walking backward puts the last stored entry at position 0.
            for(int i = jsonArray.length()-1;i>=0;i--){
                add_itme(jsonArray.getJSONObject(i).getString("name"),jsonArray.getJSONObject(i).getString("txt"),jsonArray.getJSONObject(i).getString("url"),i);
            }

        } catch (JSONException e) {
        }

        // A JSONException, for example an entry with no "url" key, ends the loop early and keeps
        // the rows added so far.
        notifyDataSetChanged(); // 通知适配器数据有变动

    }
    /**
     * Each position becomes its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
