/*
 * Binds a list of BestUser, held by reference, to card_best_user items, one per element. Each bind
 * sets the first and last name joined by a space and either decodes the Base64 picture into a
 * bitmap or sets the default avatar.
 */
package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnetia.com.qazvin.Models.BestUser;
import zalnetia.com.qazvin.R;

/**
 * The home screen's strip of best reporters: each one's picture (Base64, as the server sends
 * profile pictures) and full name. A user without a picture gets the default avatar.
 */
public class BestUsersAdapter extends RecyclerView.Adapter<BestUsersAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference; changes show only after the owner notifies the adapter.
     */
    private final List<BestUser> users;

    public BestUsersAdapter(Context context, List<BestUser> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_best_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BestUser user = users.get(position);
        // The two names are joined with one space; a missing name shows as "null".
        holder.tvName.setText(user.getUserFirstName() + " " + user.getUserLastName());
        String image = user.getUserImage();
        if (image != null && !image.isEmpty()) {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            // Bytes that are not an image decode to null and leave the item blank.
            holder.imgUser.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            // The avatar is set in this case too, because holders are reused; without it, a
            // recycled item would keep the previous user's picture.
            holder.imgUser.setImageResource(android.R.drawable.ic_menu_myplaces);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgUser;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.imgUser);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
