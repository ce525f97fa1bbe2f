package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.R;

/**
 * The files attached to a message or a feedback, in its own list: a preview by type and a progress
 * bar until the upload ends. The delete icon only tells the listener; the host decides and then
 * calls removeFile.
 */
public class FileAttachAdapter extends RecyclerView.Adapter<FileAttachAdapter.ViewHolder> {

    private final Context context;
    private final List<InternalFileModel> files = new ArrayList<>();
    private OnRemoveAttachListener onRemoveAttachListener;

    public FileAttachAdapter(Context context) {
        this.context = context;
    }

    public void setOnRemoveAttachListener(OnRemoveAttachListener onRemoveAttachListener) {
        this.onRemoveAttachListener = onRemoveAttachListener;
    }

    public void addNewFile(InternalFileModel file) {
        files.add(file);
        notifyItemInserted(files.size() - 1);
    }

    public void removeFile(int position) {
        files.remove(position);
        notifyItemRemoved(position);
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_cookie_cartable, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InternalFileModel file = files.get(position);
        holder.pb.setVisibility(file.isUploadEnded ? View.GONE : View.VISIBLE);
        if (file.getType() == InternalFileModel.FileType.image) {
            holder.imgType.setVisibility(View.VISIBLE);
            holder.imgType.setImageResource(R.drawable.ic_image);
            holder.imgPreview.setPadding(0, 0, 0, 0);
            if (file.getFile() != null)
                Glide.with(context).asBitmap().load(file.getFile()).into(holder.imgPreview);
            else
                Glide.with(context).asBitmap().load(file.getPreviewUrl()).into(holder.imgPreview);
        }
        if (file.getType() == InternalFileModel.FileType.video) {
            holder.imgType.setVisibility(View.VISIBLE);
            holder.imgType.setImageResource(R.drawable.ic_video);
            holder.imgPreview.setPadding(0, 0, 0, 0);
            if (file.getFile() != null)
                Glide.with(context).load(Uri.fromFile(file.getFile())).into(holder.imgPreview);
            else
                Glide.with(context).load(file.getPreviewUrl()).into(holder.imgPreview);
        }
        if (file.getType() == InternalFileModel.FileType.sound) {
            holder.imgType.setVisibility(View.GONE);
            holder.imgPreview.setImageResource(R.drawable.ic_microphone);
            holder.imgPreview.setPadding(30, 30, 30, 30);
        }
        if (file.getType() == InternalFileModel.FileType.document) {
            holder.imgType.setVisibility(View.GONE);
            holder.imgPreview.setImageResource(R.drawable.ic_document);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imgType;
        private final ImageView imgPreview;
        private final ProgressBar pb;

        ViewHolder(View itemView) {
            super(itemView);
            imgType = itemView.findViewById(R.id.imgType);
            imgPreview = itemView.findViewById(R.id.imgPreview);
            pb = itemView.findViewById(R.id.pb);
            itemView.findViewById(R.id.imgDelete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (onRemoveAttachListener != null && position != RecyclerView.NO_POSITION)
                onRemoveAttachListener.onRemove(position);
        }
    }

    public interface OnRemoveAttachListener {
        void onRemove(int position);
    }
}
