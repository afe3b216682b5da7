/*
 * Shows a list of messages held in four parallel string lists and reloads them by posting a name
 * filter to the backend. get_itme_name sends the request on OkHttp's background thread and parses
 * the reply there. It then hands the JSON array to the main thread, where delete empties the lists
 * and add_itme refills them before a single notifyDataSetChanged. Tapping a row starts ly_Activity
 * with that row's id.
 */
package com.example.xingqiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the community messages from get_ly.php; a tap opens ly_Activity with the message id.
 */
public class ly_itme_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * id_data, name_data, txt_data and time_data are indexed together: entry i of each belongs to
     * row i, so they must always have the same length.
     */
    public ArrayList<String> id_data = new ArrayList<>();
    public ArrayList<String> name_data = new ArrayList<>();
    public ArrayList<String> txt_data = new ArrayList<>();
    public ArrayList<String> time_data = new ArrayList<>();
    public RecyclerView recyclerView;

    public ly_itme_Adapter(Context context, RecyclerView recyclerView) {
        // 实现缓冲布局
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.name_item, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) (holder.itemView.findViewById(R.id.time_name))).setText(name_data.get(position));
        ((Chip) (holder.itemView.findViewById(R.id.type_itme))).setText(time_data.get(position));
        ((TextView) (holder.itemView.findViewById(R.id.txt_itme))).setText(txt_data.get(position));
        // The listener captures position at bind time; it stays in step because every data reload
        // ends in notifyDataSetChanged, which rebinds the visible rows.
        holder.itemView.findViewById(R.id.itme_cardView).setOnClickListener(v -> {
            Intent intent = new Intent(context, ly_Activity.class);
            intent.putExtra("id", id_data.get(position));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Counts by name_data alone, so rows should only grow through add_itme, which keeps all
        // four lists aligned.
        return name_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so RecyclerView never hands a holder built for one row to a
        // different row.
        return position;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void delete() {
        id_data.clear();
        name_data.clear();
        txt_data.clear();
        time_data.clear();
        // Notifies at once so the list shows empty even if the refill that follows adds nothing.
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying; the caller notifies once after the whole batch.
     */
    public void add_itme(String id, String name, String txt, String time) {
        id_data.add(id);
        name_data.add(name);
        txt_data.add(txt);
        time_data.add(time);
    }

    //获取全部留言
    public void get_itme() {
        get_itme_name("");
    }

    //按名称搜索留言
    @SuppressLint("NotifyDataSetChanged")
    public void get_itme_name(String name) {
        // Posts a form with the single field name to get_ly.php under MainActivity.main_url, so
        // main_url needs its trailing slash.
        FormBody requestBody = new FormBody.Builder()
                .add("name", name)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MainActivity.main_url + "xingqiu/get_ly.php")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {

                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status leaves the list as it was.
                if (response.isSuccessful()) {
                    // The body is read here, off the main thread, because string() blocks on the
                    // network.
                    String txt = response.body().string();
                    try {
                        // Expects {"data":[{"id","name","txt","time"},...]}; if the top level does
                        // not parse, nothing is posted and the old rows stay.
                        JSONArray array = new JSONObject(txt).getJSONArray("data");
                        // The lists are only changed on the main thread, where RecyclerView reads
                        // them.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            delete();
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    add_itme(json.getString("id"), json.getString("name"), json.getString("txt"), json.getString("time"));
                                }
                            } catch (JSONException ignored) { }
                            notifyDataSetChanged();
                        });
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }
}
