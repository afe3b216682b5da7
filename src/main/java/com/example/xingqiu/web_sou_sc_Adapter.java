/*
 * Shows search results over sc.json. get_itme(bt) keeps the entries whose name or description
 * contains bt, newest first. It records each match's index in sc.json in int_data, so the sheet
 * actions edit the right entry even though the shown list is filtered. Binding, sharing, moving
 * and starring work as in web_sc_Adapter. The difference is that delete and move rerun the stored
 * search through sou_bt instead of reloading every entry, and there is no empty-state image.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class web_sou_sc_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> name_data = new ArrayList<String>();
    public ArrayList<String> txt_data = new ArrayList<String>();
    public ArrayList<String> url_data = new ArrayList<String>();
    public RecyclerView recyclerView;
    private final Context context;
    // index of each shown item in sc.json
    private final ArrayList<Integer> int_data = new ArrayList<Integer>();
    // the last search text, rerun after a delete or move
    private String sou_bt = "";

    public web_sou_sc_Adapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_web_time_name_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The badge comes from the name's first character, or is empty for an empty name, and its
     * color is redrawn randomly on each bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ((MaterialCardView) h.itemView.findViewById(R.id.icon_back)).setCardBackgroundColor(getRandomDarkColor());
        ((TextView) h.itemView.findViewById(R.id.icon_txt)).setText(getPinyin(name_data.get(position).substring(0, Math.min(1, name_data.get(position).length()))));
        ((TextView) h.itemView.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) h.itemView.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) h.itemView.findViewById(R.id.url_itme)).setText(url_data.get(position));
        // The tap opens webActivity with the URL this position held when it was bound.
        h.itemView.findViewById(R.id.itme_cardView).setOnClickListener(v -> {
            Intent intent = new Intent(context, webActivity.class);
            intent.putExtra("url", url_data.get(position));
            context.startActivity(intent);
        });


        //长按弹窗相关处理
        View view = LayoutInflater.from(context).inflate(R.layout.sc_time_pop, null);
        // A new sheet is built for every bind and filled with this row's name, description and
        // URL. It is shown only by the long-press listener below.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.time_name)).setText(name_data.get(position));
        ((TextView) view.findViewById(R.id.txt_itme)).setText(txt_data.get(position));
        ((TextView) view.findViewById(R.id.url_itme)).setText(url_data.get(position));


        // Shares a fixed message ending in this row's URL as plain text through a chooser.
        view.findViewById(R.id.fx).setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "嗨喽朋友，我在星球App中分享给你一个优质网站资源:\n网站地址:" + url_data.get(position));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(shareIntent, "分享到:"));
        });
        // Removes the entry from sc.json by its stored index, then reruns the search, because every
        // index after it moves down by one.
        view.findViewById(R.id.sc).setOnClickListener(v -> {
            String data = MainActivity.readFileFromInternalStorage(context, "sc.json");
            try {
                JSONArray jsonArray = new JSONArray(data);
                // Example: a search showing sc.json entries 3 and 1 has int_data [3, 1]. Deleting
                // the first row removes index 3, and the rerun search rebuilds int_data from the
                // rewritten file.
                jsonArray.remove(int_data.get(position));
                MainActivity.writeFileToInternalStorage(context, "sc.json", jsonArray.toString());
                dialog.cancel();
                get_itme(sou_bt);
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
            }
        });
        // The entry is taken out and appended at the end of sc.json, so if it still matches the
        // search it moves to the top of the results.
        view.findViewById(R.id.yd).setOnClickListener(v -> {
            String data = MainActivity.readFileFromInternalStorage(context, "sc.json");
            try {
                JSONArray jsonArray = new JSONArray(data);
                // The object is read before the remove, because after it the same index holds the
                // following entry.
                JSONObject moved = jsonArray.getJSONObject(int_data.get(position));
                jsonArray.remove(int_data.get(position));
                jsonArray.put(moved);

                MainActivity.writeFileToInternalStorage(context, "sc.json", jsonArray.toString());

                dialog.cancel();
                get_itme(sou_bt);
                Toast.makeText(context, "移动成功", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(context, "移动失败", Toast.LENGTH_LONG).show();
            }
        });
        // sc.json is parsed first and a failure returns before xb.json is touched. The matched
        // entry is then appended to xb.json without changing sc.json, so the results are not
        // reloaded.
        view.findViewById(R.id.xb).setOnClickListener(v -> {
            JSONArray jsonArray2 = null;
            String data2 = MainActivity.readFileFromInternalStorage(context, "sc.json");
            try {
                jsonArray2 = new JSONArray(data2);
            } catch (JSONException e) {
                Toast.makeText(context, "星标失败", Toast.LENGTH_LONG).show();
                return;
            }
            String data = MainActivity.readFileFromInternalStorage(context, "xb.json");
            try {
                JSONArray jsonArray = new JSONArray(data);
                jsonArray.put(jsonArray2.getJSONObject(int_data.get(position)));
                MainActivity.writeFileToInternalStorage(context, "xb.json", jsonArray.toString());
                dialog.cancel();
                Toast.makeText(context, "星标成功", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(context, "星标失败", Toast.LENGTH_LONG).show();
            }
        });
        // Returning true consumes the long press, so the tap action does not also run.
        h.itemView.findViewById(R.id.itme_cardView).setOnLongClickListener(v -> {
            dialog.show();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Counted from name_data, and get_itme keeps the other lists the same length.
        return name_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder tied to one position.
        return position;
    }


    //-------------------------------------以上继承,以下自定义-----------------------------------


    //--------------------------方法参数（数据）更改--------------------------------------
    public void delete() {
        name_data.clear();
        txt_data.clear();
        url_data.clear();
        // Clearing int_data here keeps it in step with the three lists add_itme fills.
        int_data.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike the other adapters, this does not append an index. int_data lines up with the other
     * lists only while each call is followed by an int_data.add, as in get_itme.
     */
    public void add_itme(String name, String txt, String url) {
        name_data.add(name);
        txt_data.add(txt);
        url_data.add(url);
        notifyDataSetChanged();
    }

    public void get_itme(String bt) {
        // The text is stored before anything else, so delete and move rerun exactly this search,
        // even if it finds nothing.
        sou_bt = bt;
        delete();
        String data = MainActivity.readFileFromInternalStorage(context, "sc.json");
        // A JSONException from bad text or a missing key stops the scan silently, and matches
        // found so far stay shown.
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int f = jsonArray.length() - 1; f >= 0; f--) {
                String name = jsonArray.getJSONObject(f).getString("name");
                String txt = jsonArray.getJSONObject(f).getString("txt");
                String url = jsonArray.getJSONObject(f).getString("url");

                // contains is a case-sensitive substring test. Example: bt "map" matches the name
                // "Sitemap" but not "Map", and an empty bt matches every entry.
                if (name.contains(bt) || txt.contains(bt)) {
                    add_itme(name, txt, url);
                    // f is the matched entry's index in sc.json, appended right after add_itme so
                    // it lands at the same list position.
                    int_data.add(f);
                }
            }
        } catch (JSONException e) {
        }
        notifyDataSetChanged();
    }


    //--------------------------方法-------------------------------

    public static int getRandomDarkColor() {
        // The same 26 colors as the other adapters, five of them listed twice, so those are drawn
        // twice as often.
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

    public static String getPinyin(String chineseCharacter) {
        Transliterator transliterator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = Transliterator.getInstance("Han-Latin; nfd; Lower; [^a-z0-9] remove");
        }
        // Below API 29 the first character is shown unchanged. Otherwise it is transliterated,
        // lowercased, and has spaces and other characters removed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? transliterator.transliterate(chineseCharacter).replaceAll(" ", "") : chineseCharacter;
    }
}
