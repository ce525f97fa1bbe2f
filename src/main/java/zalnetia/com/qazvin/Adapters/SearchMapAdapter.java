package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.neshan.servicessdk.search.model.Item;

import java.util.List;

import zalnetia.com.qazvin.R;

/**
 * The places that a map search found, each with its name and address; a tap hands the place to
 * the listener.
 */
public class SearchMapAdapter extends RecyclerView.Adapter<SearchMapAdapter.ViewHolder> {

    private final List<Item> items;
    private final Context context;
    private OnItemSelectListener listener;

    public SearchMapAdapter(List<Item> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_search_map_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvAddress.setText(item.getAddress());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemSelectListener {
        void onSelected(Item item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle, tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAddress = itemView.findViewById(R.id.tvAddress);
        }
    }
}
