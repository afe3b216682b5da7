/*
 * Lists the names of rules stored as a JSON array in gz.json and keeps one of them selected,
 * passing the selected index to a second adapter that shows that rule's contents. get_itme clears
 * both adapters and reloads the names from the file. Binding highlights the card held in the view
 * field and calls gz2_adapters.get_itme for it, and a tap moves the selection and rebinds every
 * row. A long press offers deleting the rule from gz.json or copying its "data" array, encrypted,
 * to the clipboard.
 */
package com.example.xingqiu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gz_itme_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    public ArrayList<String> name_data = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * The selected card, null until the first row is bound; onBindViewHolder compares it by
     * identity.
     */
    public MaterialCardView view;
    public web_gz_Adapter gz2_adapters;

    // 实现缓冲布局
    public gz_itme_Adapter(Context context, RecyclerView recyclerView,web_gz_Adapter gz2_adapters) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.gz2_adapters = gz2_adapters;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建 itme 的视图
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.gz_name_item,parent,false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) (holder.itemView.findViewById(R.id.time_name))).setText(name_data.get(position));
        MaterialCardView cardView = holder.itemView.findViewById(R.id.itme_cardView);
        // With nothing chosen yet, row 0 becomes the selection when it is first bound.
        if (view==null && position==0){
            // 设置初始选中项
            view = cardView;
            cardView.setCardBackgroundColor(0xFFE8DEF7);
            gz2_adapters.get_itme(0);
        }
        // Since each position has its own view type, a card object stays tied to one position, so
        // matching the stored card identifies the selected row.
        if (cardView==view){
            cardView.setCardBackgroundColor(0xFFE8DEF7);
            gz2_adapters.get_itme(position);
        }else {
            cardView.setCardBackgroundColor(0xFFF3EDF7);
        }
        cardView.setOnClickListener(v -> {
            view = cardView;
            notifyDataSetChanged(); // 更新数据
        });

        cardView.setOnLongClickListener(v -> {
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
            dialog.setTitle("规则提示");
            dialog.setCancelable(false);
            dialog.setPositiveButton("删除规则", (dialogInterface, i) -> {
                String data = MainActivity.readFileFromInternalStorage(context, "gz.json");
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    // Removes by row position, which matches file order because get_itme loads
                    // names in that order; for example, long-pressing the second of [A, B, C]
                    // writes [A, C].
                    jsonArray.remove(position);
                    MainActivity.writeFileToInternalStorage(context,"gz.json",jsonArray.toString());
                } catch (JSONException e) { }
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();

                // Reloads the names from the rewritten file so that row positions line up with it
                // again.
                get_itme();
            });            dialog.setNegativeButton("复制规则", (dialogInterface, i) -> {
                // 复制为可导入的加密文本
                try {
                    String data = new JSONArray(MainActivity.readFileFromInternalStorage(context, "gz.json")).getJSONObject(position).getJSONArray("data").toString();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Casting context to MainActivity means copying works only when the adapter
                    // was created with that activity; the clip is labelled with the rule's name.
                    clipboard.setPrimaryClip(ClipData.newPlainText(name_data.get(position), ((MainActivity) context).encrypt(data, MainActivity.key)));
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                } catch (JSONException ignored) { }
            });
            dialog.show();
                return true;
        });
    }

    @Override
    public int getItemCount() {
        return name_data.size();
    }

    public void delete() {
        name_data.clear();
        notifyDataSetChanged();
    }
    public void add_itme(String name) {
        name_data.add(name);
    }

    public void get_itme(){
        // Clears the detail adapter along with this one; the detail adapter is refilled when the
        // selected row is bound again.
        gz2_adapters.delete();
        delete();
        String data = MainActivity.readFileFromInternalStorage(context, "gz.json");
        try {
            JSONArray jsonArray = new JSONArray(data);
            // A JSON error stops the loop and keeps the names read before it; a file that is not a
            // JSON array leaves the list empty.
            for(int i = 0; i < jsonArray.length();i++){
                JSONObject json = jsonArray.getJSONObject(i);
                String name = json.getString("name");
                add_itme(name);
            }

        } catch (JSONException ignored) { }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
