/*
 * onCreate sets up the list and asks the server once for the messages; the reply fills the
 * messages list, hides the progress bar and shows the empty label when nothing came back. The
 * anonymous adapter reads the shared messages list and the expanded index, and a tap changes the
 * index and redraws every row.
 */
package zalnetia.com.qazvin.Activities.Nav;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Models.NotificationModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;

/**
 * The city's messages to the user (getNotifications), as on the home screen: a message shows two
 * lines until it is tapped open, at most one is open, and every tap tells the server that the
 * user has seen it.
 */
public class SystemMessagesActivity extends AppCompatActivity {

    /**
     * Filled only by the server reply in onCreate, and read by the adapter.
     */
    private final List<NotificationModel> messages = new ArrayList<>();
    /**
     * Adapter position of the open message; -1 means all are closed.
     */
    private int expanded = -1;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_messages);
        queue = ApiServices.getQueue(this);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        RecyclerView rv = findViewById(R.id.rv);
        ProgressBar pb = findViewById(R.id.pb);
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is set up by its initializer when the activity is constructed, before
        // onCreate runs, so it is ready here even though it is declared further down.
        rv.setAdapter(adapter);
        ApiServices.getShared().getNotifications(this, queue, (error, list) -> {
            pb.setVisibility(View.GONE);
            // Appended rather than replaced; the request is made once per activity instance.
            messages.addAll(list);
            tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * ViewHolder is abstract, so each holder is an empty anonymous subclass that only carries its
     * itemView.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.card_system_messages, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NotificationModel message = messages.get(position);
            boolean open = position == expanded;
            TextView tvMessage = holder.itemView.findViewById(R.id.tvMessage);
            tvMessage.setText(message.MessageDesc);
            // 100 lines works as "no limit" for an open message; closed ones show two lines ending
            // in an ellipsis.
            tvMessage.setMaxLines(open ? 100 : 2);
            tvMessage.setEllipsize(open ? null : TextUtils.TruncateAt.END);
            holder.itemView.findViewById(R.id.layout_bg_billboard).setBackgroundResource(open ? R.drawable.bg_card_selected : R.drawable.bg_card);
            holder.itemView.setOnClickListener(v -> {
                // The seen report is sent on every tap, including the tap that closes a message,
                // and its outcome is ignored.
                ApiServices.getShared().updateMessageVisited(SystemMessagesActivity.this, queue, error -> {
                }, message.MessageId);
                // Reads the holder's current position at tap time, not the bound one. Tapping the
                // open row closes it (2 then 2 gives -1); tapping another opens it and closes the
                // old one (2 then 4 gives 4).
                expanded = holder.getAdapterPosition() == expanded ? -1 : holder.getAdapterPosition();
                // A full redraw updates both the row that closed and the row that opened.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    };
}
