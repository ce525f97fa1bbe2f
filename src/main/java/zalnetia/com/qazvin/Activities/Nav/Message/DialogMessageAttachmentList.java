/*
 * Shows a full-width dialog listing the attachments of one message, fetched from the server and
 * drawn by the inner adapter. The constructor only stores the context, message id and flag. show()
 * builds the dialog and looks up its views, then getData() sends an asynchronous request. Its
 * callback replaces the shared data list and attaches a new adapter that reads from it. Tapping a
 * row checks storage permissions, then either writes the file into the images folder and opens the
 * viewer, or hands the download to MediaHelper.
 */
package zalnetia.com.qazvin.Activities.Nav.Message;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.Activities.DialogCartableAttachmentList;
import zalnetia.com.qazvin.Activities.ImageViewerActivity;
import zalnetia.com.qazvin.Models.AttachmentInfoModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.MediaHelper;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.NotifDialog;

public class DialogMessageAttachmentList implements View.OnClickListener {
    /**
     * Null until show() runs; each call to show() replaces it with a new Dialog.
     */
    public Dialog dialog;
    private Context context;
    private ImageView btnClose;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;
    DialoAddAttachType dialogAddAttachment = null;
    private ProgressBar pb;
    private TextView tvEmpty;
    /**
     * Read by AttachmentAdapter on every bind and count, and replaced wholesale when a server
     * response arrives.
     */
    private ArrayList<CartbaleAttachmentModel> data = new ArrayList<>();
    private String messageId;
    private Button btnAdd;
    /**
     * When true, show() hides the add button.
     */
    boolean isMe = false;

    public DialogMessageAttachmentList(Context context, String messageId, boolean isMe) {
        this.context = context;
        this.messageId = messageId;
        this.isMe = isMe;

    }

    /**
     * Must run before getData(), because getData() uses the progress bar, empty label and list
     * found here. Each call creates a fresh dialog and sends a new request. Any exception from
     * dialog.show(), for example when the host activity is gone, is swallowed.
     */
    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_cartable_attachment_list);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the current window attributes and overrides only the size, so the dialog spans
        // the screen width and grows with its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        pb = dialog.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        tvEmpty = dialog.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        btnAdd = dialog.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        if (isMe)
            btnAdd.setVisibility(View.GONE);

        rv = dialog.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        getData();

        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the spinner while the request runs. The callback always hides it. An error with a
     * non-empty message shows a NotifDialog and closes this dialog. Otherwise the result replaces
     * the list.
     */
    private void getData() {
        pb.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);

        ApiServices.getShared().getattachmentOfMessage(context, ApiServices.getQueue(context), new ApiServices.OnCartableAttachmentListListener() {
            @Override
            public void onAttachmentListResponse(NetErrorModel netErrorModel, ArrayList<CartbaleAttachmentModel> temp) {
                pb.setVisibility(View.GONE);
                // A null error model, or one with an empty message, counts as success.
                if (netErrorModel != null && netErrorModel.getMessage().length() > 0) {
                    new NotifDialog(context).setMessage(netErrorModel.getMessage()).setType(NotifDialog.ERROR).show();
                    dialog.cancel();
                } else {
                    // An empty result still attaches an adapter, which then reports zero rows
                    // under the empty label.
                    if (temp.size() == 0)
                        tvEmpty.setVisibility(View.VISIBLE);

                    // Assigned before the adapter is set, because getItemCount() and
                    // onBindViewHolder() read this field directly.
                    data = temp;
                    rv.setAdapter(new AttachmentAdapter(context));
                }
            }
        }, messageId);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is matched here. Cancelling is wrapped because the dialog may
        // already be gone.
        if (view.getId() == R.id.btnClose) {
            try {
                dialog.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passes the raw base64 text itself, not a file URI, to the viewer under the "image_uri" key.
     */
    private void download(final int i, String imgBase64, String name) {
        Intent in = new Intent(context, ImageViewerActivity.class);
        in.putExtra("image_uri", imgBase64);
        context.startActivity(in);
    }

    /**
     * Decodes the bytes and targets a file of that name in the images folder. It gives up silently
     * if the name resolves elsewhere. An existing file is reused without rewriting, so the first
     * good write serves later taps. The viewer then gets a content URI instead of a file path.
     */
    private void decodeFile(String base64, String fileName) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        File file = new File(FileHandler.getImagesPath(), fileName);
        if (!isInImagesFolder(file))
            return;
        if (!file.exists()) {

            try (OutputStream o = new FileOutputStream(file)) {
                o.write(decodedString);

                o.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file would be reused by later taps.
                file.delete();
            }
        }
        // The authority is the package name plus ".provider". It has to match a FileProvider
        // declared for the app, or this call throws.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("image_uri", uri.toString());
        context.startActivity(intent);
    }

    /**
     * Resolving a dummy child "x" and taking its parent gives the canonical images folder, which
     * is then compared with the canonical parent of the target. For example, "a.jpg" passes, while
     * "../a.jpg" and "sub/a.jpg" fail because their parents differ. An IOException counts as
     * outside.
     */
    private boolean isInImagesFolder(File file) {
        try {
            File base = new File(FileHandler.getImagesPath(), "x").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            return base != null && base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    private Bitmap decode64ToBitMap(String base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Holds no list of its own. A new instance is made per response, and it indexes the outer data
     * field.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
        private Context context;

        public AttachmentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_cartable_attach, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder vh, final int i) {
            final CartbaleAttachmentModel attachment = data.get(i);

            vh.tvtitle.setText(attachment.getAttachmentDesc());

            // Type "14" gets a fixed microphone icon with padding. Every other type is drawn from
            // the row's base64 bytes through Glide.
            if (attachment.getAttachmentTypeId().equals("14")) {
                //Voice

                Glide.with(context).load(R.drawable.ic_microphone).into(vh.img);
                vh.img.setPadding(10, 10, 10, 10);
            } else {
                //Image
                Glide.with(context).asBitmap().load(Base64.decode(attachment.getFilebyte(), Base64.DEFAULT)).into(vh.img);
                // Resets padding because a recycled holder may still carry the 10-pixel padding
                // from a voice row.
                vh.img.setPadding(0, 0, 0, 0);
            }


            // Both storage permissions must already be granted. Otherwise it only requests them
            // with request code 1, and the user has to tap again. The cast requires the context to
            // be an Activity.
            vh.lly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // For type "12", the file bytes are fetched per attachment and written
                        // through decodeFile(). Other types go to MediaHelper as a
                        // personal-message download.
                        if (attachment.getAttachmentTypeId().equals("12")) {
                            ApiServices.getShared().getAttachmentPersonalInfo(context, ApiServices.getQueue(context),
                                    messageId, attachment.getAttachmentId(), new ApiServices.OnUserAttachmentReceived() {
                                        @Override
                                        public void onReceived(AttachmentInfoModel attInfo) {
                                            decodeFile(attInfo.getFilebyte(), attInfo.getAttachmentFileName());
                                        }
                                    });
                        } else {
                            MediaHelper.downloadMedia(context, null, attachment.getAttachmentFileName(), attachment.getAttachmentId(),
                                    messageId, null, 1, null, DialogCartableAttachmentList.Type.personalMessage, true);
                        }
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Each row's own progress bar starts hidden, and nothing in this adapter shows it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView img;
            public TextView tvtitle;
            public LinearLayout lly;
            public ProgressBar pb;

            public ViewHolder(View v) {
                super(v);
                img = v.findViewById(R.id.img);
                tvtitle = v.findViewById(R.id.tvTitle);
                pb = v.findViewById(R.id.pb);
                pb.setVisibility(View.GONE);
                lly = v.findViewById(R.id.lly);
            }


        }
    }
}
