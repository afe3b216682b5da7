/*
 * Shows the links of one group stored in gz.json as cards in a RecyclerView. get_itme(i) clears
 * the three parallel lists name_data, txt_data and url_data. It then appends one name, description
 * and URL for each entry of the chosen group's "data" array, so index p in every list describes
 * the same card. onBindViewHolder fills a card from those lists, colors its badge with
 * getRandomDarkColor and labels it with getPinyin of the name's first character. Tapping a card
 * starts webActivity with that card's URL.
 */
package com.example.xingqiu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.Transliterator;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class web_gz_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> name_data = new ArrayList<String>();
    public ArrayList<String> txt_data = new ArrayList<String>();
    public ArrayList<String> url_data = new ArrayList<String>();
    public RecyclerView recyclerView;
    private final Context context;

    public web_gz_Adapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_web_time_name_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and views
        // are looked up by id on every bind instead of being kept in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The badge text is the first character of the name, and Math.min keeps substring legal for an
     * empty name, which yields an empty badge. The color is drawn again on each bind, so a card
     * can change color when it is rebound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ((MaterialCardView) h.itemView.findViewById(R.id.icon_back)).setCardBackgroundColor(getRandomDarkColor());
        ((TextView) h.itemView.findViewById(R.id.icon_txt)).setText(getPinyin(name_data.get(position).substring(0, Math.min(1, name_data.get(position).length()))));
        ((TextView) h.itemView.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) h.itemView.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) h.itemView.findViewById(R.id.url_itme)).setText(url_data.get(position));
        // The lambda captures the position of this bind and reads url_data when the tap happens.
        h.itemView.findViewById(R.id.itme_cardView).setOnClickListener(v -> {
            Intent intent = new Intent(context, webActivity.class);
            intent.putExtra("url", url_data.get(position));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from name_data alone, which is enough because add_itme and delete change
        // all three lists together.
        return name_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only reused for the same position.
        return position;
    }


    //-------------------------------------以上继承,以下自定义-----------------------------------


    //--------------------------方法参数（数据）更改--------------------------------------
    public void delete() {
        name_data.clear();
        txt_data.clear();
        url_data.clear();
        notifyDataSetChanged();
    }

    public void add_itme(String name, String txt, String url) {
        name_data.add(name);
        txt_data.add(txt);
        url_data.add(url);
        // The adapter is notified on every append, so get_itme causes one notify per entry plus
        // the final one.
        notifyDataSetChanged();
    }

    public void get_itme(int i) {
        // Clearing first makes a reload replace the shown group instead of adding to it.
        delete();

        String data = MainActivity.readFileFromInternalStorage(context, "gz.json");
        // Any JSONException, from malformed text, an index i past the end or a missing key, is
        // swallowed. Entries added before the failure stay, so a bad third entry leaves the first
        // two shown.
        try {
            // The file is expected to hold an array of groups, each with a "data" array of objects
            // holding "name", "txt" and "url" strings. For example, i = 1 picks the second group.
            JSONArray jsonArray = new JSONArray(data);
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            JSONArray jsonArray1 = jsonObject.getJSONArray("data");
            for (int f = 0; f < jsonArray1.length(); f++) {
                add_itme(jsonArray1.getJSONObject(f).getString("name"), jsonArray1.getJSONObject(f).getString("txt"), jsonArray1.getJSONObject(f).getString("url"));
            }

        } catch (JSONException e) {

        }
        notifyDataSetChanged();
    }


    //--------------------------方法-------------------------------

    public static int getRandomDarkColor() {
        // The list has 26 entries and five colors appear twice, so each of those is drawn with
        // chance 2/26 against 1/26 for the others.
        int[] darkColors = new int[]{
                Color.parseColor("#2C3E50"),
                Color.parseColor("#34495E"),
                Color.parseColor("#16A085"),
                Color.parseColor("#27AE60"),
                Color.parseColor("#2980B9"),
                Color.parseColor("#8E44AD"),
                Color.parseColor("#2C3E50"),
                Color.parseColor("#D35400"),
                Color.parseColor("#C0392B"),
                Color.parseColor("#40E0D0"),
                Color.parseColor("#6495ED"),
                Color.parseColor("#DB7093"),
                Color.parseColor("#FFB6C1"),
                Color.parseColor("#D2691E"),
                Color.parseColor("#DC143C"),
                Color.parseColor("#FF7F50"),
                Color.parseColor("#DAA520"),
                Color.parseColor("#20B2AA"),
                Color.parseColor("#6495ED"),
                Color.parseColor("#FFB6C1"),
                Color.parseColor("#FAEBD7"),
                Color.parseColor("#708090"),
                Color.parseColor("#20B2AA"),
                Color.parseColor("#7FFF00"),
                Color.parseColor("#7F8C8D"),
                Color.parseColor("#7F8C8D")
        };
        Random random = new Random();
        return darkColors[random.nextInt(darkColors.length)];
    }

    /**
     * On API 29 and later, the Han-Latin rule gives pinyin, Lower lowercases it and "[^a-z0-9]
     * remove" drops tone marks and everything except a-z and digits, so "星" becomes "xing" and
     * "A" becomes "a". Below API 29 the input is returned as it is.
     */
    public static String getPinyin(String chineseCharacter) {
        Transliterator transliterator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = Transliterator.getInstance("Han-Latin; nfd; Lower; [^a-z0-9] remove");
        }
        // transliterator is assigned only under the same SDK check that guards its use, so the
        // null is never dereferenced. replaceAll removes any spaces left in the result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? transliterator.transliterate(chineseCharacter).replaceAll(" ", "") : chineseCharacter;
    }
}
