/*
 * Shows the replies to one message, kept as two parallel lists, and reloads them by posting the
 * message id to get_pl.php. The reply is read and parsed on OkHttp's thread. The main thread then
 * clears the lists through delete, refills them with add_itme and notifies once, so the lists
 * change only where RecyclerView reads them.
 */
package com.example.xingqiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
 * Lists the replies of one community message from get_pl.php.
 */
public class pl_itme_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * txt_data and time_data are indexed together; getItemCount uses txt_data's size, so both must
     * grow only through add_itme.
     */
    public ArrayList<String> txt_data = new ArrayList<>();
    public ArrayList<String> time_data = new ArrayList<>();
    public RecyclerView recyclerView;

    public pl_itme_Adapter(Context context, RecyclerView recyclerView) {
        // 实现缓冲布局
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.web_time_name_item, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) (holder.itemView.findViewById(R.id.time_name))).setText(txt_data.get(position));
        ((TextView) (holder.itemView.findViewById(R.id.txt_itme))).setText(time_data.get(position));
    }

    @Override
    public int getItemCount() {
        return txt_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused across rows.
        return position;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void delete() {
        txt_data.clear();
        time_data.clear();
        // Notifies right away so an empty reply leaves an empty list on screen.
        notifyDataSetChanged();
    }

    public void add_itme(String txt, String time) {
        txt_data.add(txt);
        time_data.add(time);
    }

    //获取留言的评论
    @SuppressLint("NotifyDataSetChanged")
    public void get_itme(String id) {
        // The id field names the message whose replies are wanted; the value is sent as given,
        // empty or not.
        FormBody requestBody = new FormBody.Builder()
                .add("id", id)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MainActivity.main_url + "xingqiu/get_pl.php")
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
                // Non-2xx answers change nothing.
                if (response.isSuccessful()) {
                    String txt = response.body().string();
                    try {
                        // Expects {"data":[{"txt","time"},...]}; a body that is not such JSON is
                        // dropped here and the old replies stay.
                        JSONArray array = new JSONObject(txt).getJSONArray("data");
                        new Handler(Looper.getMainLooper()).post(() -> {
                            delete();
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    // Entries are read in array order, so replies appear in the
                                    // server's order; a malformed entry stops the loop but keeps
                                    // the replies read before it.
                                    add_itme(array.getJSONObject(i).getString("txt"), array.getJSONObject(i).getString("time"));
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
