/*
 * Binds a list of PoolComment, held by reference, to card_comment items, one per comment, with no
 * paging or trimming. Each bind sets the comment text, a Persian agree or disagree label with a
 * matching color, and the submit time passed through NumberHelper.toPersian.
 */
package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnetia.com.qazvin.Models.PoolComment;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * Every comment on a report: whether its writer agrees, when it was sent, and its whole text.
 */
public class CookieCommentsAdapter extends RecyclerView.Adapter<CookieCommentsAdapter.ViewHolder> {

    /**
     * Protected, so subclasses can reach the context and the list.
     */
    protected final Context context;
    protected final List<PoolComment> comments;

    public CookieCommentsAdapter(Context context, List<PoolComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PoolComment comment = comments.get(position);
        holder.tvComment.setText(comment.getComment());
        // isAgree() picks both the label here and its color on the next line; true means "agree".
        holder.tvAgree.setText(comment.isAgree() ? "موافق" : "مخالف");
        // Agreement uses the success color and disagreement the error color.
        holder.tvAgree.setTextColor(ContextCompat.getColor(context, comment.isAgree() ? R.color.notif_success : R.color.notif_error));
        // The submit time is shown as the server sends it, only passed through
        // NumberHelper.toPersian.
        holder.tvTime.setText(NumberHelper.toPersian(comment.getSubmitTime()));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvComment, tvAgree, tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvAgree = itemView.findViewById(R.id.tvAgree);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
