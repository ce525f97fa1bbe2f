package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

import zalnetia.com.qazvin.Models.PoolComment;

/**
 * The first comments on a report, each cut to two lines; "see other comments" opens them all in
 * a CookieCommentsAdapter.
 */
public class CookieCommentsPreviewAdapter extends CookieCommentsAdapter {

    private static final int PREVIEW_COUNT = 3;

    public CookieCommentsPreviewAdapter(Context context, List<PoolComment> comments) {
        super(context, comments);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.tvComment.setMaxLines(2);
        holder.tvComment.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public int getItemCount() {
        return Math.min(PREVIEW_COUNT, comments.size());
    }
}
