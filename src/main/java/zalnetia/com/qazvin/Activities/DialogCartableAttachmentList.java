/*
 * Shows a full-width dialog listing the attachments of one record and opens an attachment when its
 * row is tapped. The list comes from the ApiServices endpoint chosen by Type. show() builds the
 * window and finds the views, then getData() starts the request. Its callback stores the list in
 * the shared data field, which the inner AttachmentAdapter reads for every row, and then attaches
 * the adapter. A tap on a row with type id "6" fetches the file's base64 bytes, writes them under
 * FileHandler's images directory through decodeFile(), and opens ImageViewerActivity with a
 * FileProvider URI; other type ids are handed to MediaHelper.downloadMedia, and both storage
 * permissions must be granted before a tap does any of this.
 */
package zalnetia.com.qazvin.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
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

import zalnetia.com.qazvin.Models.AttachmentInfoModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.MediaHelper;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.Network.NetHandler;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

public class DialogCartableAttachmentList implements View.OnClickListener {
    public Dialog dialog;
    private Context context;
    private ImageView btnClose;
    private ProgressBar pb;
    private String roleId;
    private String cartableId;
    private String statusId;
    private TextView tvEmpty;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced wholesale by each load callback; the adapter reads this field rather than holding
     * its own list, so it must be set before setAdapter is called.
     */
    private ArrayList<CartbaleAttachmentModel> data = new ArrayList<CartbaleAttachmentModel>();
    /**
     * Selects which list endpoint getData() calls and which info endpoint a tap on a type "6" row
     * uses.
     */
    private Type type;

    public enum Type {
        cartbale,
        sentCookie,
        search,
        personalMessage,
    }

    /**
     * Only stores its arguments; nothing is inflated or fetched until show() is called. statusId
     * is sent only by the cartbale list request, the cartable info request and the MediaHelper
     * download.
     */
    public DialogCartableAttachmentList(Context context, String roleId, String cartableId, String statusId, Type type) {
        this.context = context;
        this.roleId = roleId;
        this.cartableId = cartableId;
        this.statusId = statusId;
        this.type = type;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cartable_attachment_list);

        // Copies the current window attributes, then widens the dialog to the full screen width
        // while its height follows the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        pb = dialog.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        tvEmpty = dialog.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        rv = dialog.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        // getData() uses pb and tvEmpty, so the view lookups above must come first; its response
        // arrives later through a callback, after the dialog is shown.
        getData();
        // Any exception thrown while showing is swallowed, which leaves the dialog unshown while
        // the request started by getData() still completes.
        try {
            dialog.show();
        } catch (Exception exc) {

        }
    }

    /**
     * Only cartbale, sentCookie and search load a list here.
     */
    private void getData() {

        // The spinner is shown and the empty label hidden until a callback changes them; with
        // Type.personalMessage no branch below runs, so the spinner stays visible.
        pb.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);

        if (type == Type.cartbale) {
            // The user id is read from SpHandler; roleId, cartableId and statusId follow it in
            // that order.
            Log.i("==>", "getData: " + roleId + " / " + cartableId + " / " + statusId);
            ApiServices.getShared().getAttachmentsOfCartable(context, ApiServices.getQueue(context), new ApiServices.OnCartableAttachmentListListener() {
                @Override
                public void onAttachmentListResponse(NetErrorModel error, ArrayList<CartbaleAttachmentModel> data) {
                    pb.setVisibility(View.GONE);

                    // On error the dialog is dismissed. A non-empty message is shown in a
                    // NotifDialog and ends the callback, while an empty message lets the code
                    // continue into the list handling below.
                    if (error != null) {
                        dialog.dismiss();
                        if (!error.getMessage().equals("")){
                            new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                            return;
                        }
                    }

                    // An empty list shows tvEmpty, but the adapter is still attached, so the list
                    // simply shows no rows.
                    if (data.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    DialogCartableAttachmentList.this.data = data;
                    rv.setAdapter(new AttachmentAdapter(context));
                }
            }, SpHandler.get(context).getUserId() , roleId, cartableId, statusId);
        } else if (type == Type.sentCookie) {
            // The sentCookie list request sends only cartableId.
            ApiServices.getShared().getattachmentOfSentCookie(context, ApiServices.getQueue(context), new ApiServices.OnCartableAttachmentListListener() {
                @Override
                public void onAttachmentListResponse(NetErrorModel error, ArrayList<CartbaleAttachmentModel> data) {
                    pb.setVisibility(View.GONE);

                    if (error != null) {
                        dialog.dismiss();
                        if (error.getMessage().length() > 0) {
                            Log.i("==>", "onAttachmentListResponse: err: " + error.getMessage());
                            new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                            return;
                        }
                    }

                    if (data.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    DialogCartableAttachmentList.this.data = data;
                    rv.setAdapter(new AttachmentAdapter(context));
                }
            }, cartableId);
        } else if(type == Type.search){
            // The search endpoint takes cartableId before roleId, the reverse of the order the
            // cartable request uses.
            ApiServices.getShared().getattachmentOfSearch(context, ApiServices.getQueue(context), new ApiServices.OnCartableAttachmentListListener() {
                @Override
                public void onAttachmentListResponse(NetErrorModel error, ArrayList<CartbaleAttachmentModel> data) {
                    pb.setVisibility(View.GONE);

                    if (error != null) {
                        dialog.dismiss();
                        if (!error.getMessage().equals("")){
                            new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                            return;
                        }
                    }

                    if (data.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                    DialogCartableAttachmentList.this.data = data;
                    rv.setAdapter(new AttachmentAdapter(context));
                }
            }, cartableId,roleId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnClose is registered with this listener; a failure inside cancel() is ignored.
        switch (v.getId()) {
            case R.id.btnClose:
                try {
                    dialog.cancel();
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Reads the outer data field directly, so it always shows the list the most recent callback
     * stored; getItemCount and onBindViewHolder both depend on that same field.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

        private Context context;

        public AttachmentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public AttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_cartable_attach, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AttachmentAdapter.ViewHolder holder, final int position) {
            final CartbaleAttachmentModel model = data.get(position);

            holder.tvtitle.setText(model.getAttachmentDesc());

            // Rows with type id "9" show the bundled microphone icon with padding instead of
            // loading a preview image.
            if (model.getAttachmentTypeId().equals("9")) {
                Glide.with(context).load(R.drawable.ic_microphone).into(holder.img);
                holder.img.setPadding(10,10,10,10);
            } else {
                // remote URL when available, otherwise the inline base64 bytes
                Glide.with(context).asBitmap().load(model.getAttachmentUrl() != null ? NetHandler.BASE_URL_FILES + model.getAttachmentUrl() : Base64.decode(model.getFilebyte(), Base64.DEFAULT)).into(holder.img);
            }

            holder.lly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both storage permissions must already be granted. Otherwise the else branch
                    // asks for them and this tap does nothing more, so the user has to tap again
                    // after granting.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // Only type id "6" goes through the base64 path. It shows a blocking
                        // progress dialog that each callback below cancels.
                        if (model.getAttachmentTypeId().equals("6")) {
                            MyProgressDialog.show(context,"درحال دانلود ...");

                            // Search and sentCookie each have their own info endpoint; cartbale
                            // and personalMessage both fall to the cartable endpoint in the last
                            // branch.
                            if (type == Type.search) {
                                ApiServices.getShared().getAttachmentFastSearchInfo(context, ApiServices.getQueue(context), roleId, cartableId, model.getAttachmentId(), new ApiServices.OnFastSearchInfoReceived() {
                                    @Override
                                    public void onReceived(CartbaleAttachmentModel data) {
                                        decodeFile(data.getFilebyte(), data.getAttachmentFileName());
                                        Log.i("==>", "onReceived: byte: " + data.getFilebyte());
                                        MyProgressDialog.cancel();
                                    }
                                });
                            } else if (type == Type.sentCookie) {
                                ApiServices.getShared().getAttachmentUserSubmitInfo(context, ApiServices.getQueue(context), cartableId, model.getAttachmentId(), new ApiServices.OnUserAttachmentReceived() {
                                    @Override
                                    public void onReceived(AttachmentInfoModel data) {
                                        decodeFile(data.getFilebyte(), data.getAttachmentFileName());
                                        Log.i("==>", "onReceived: byte: " + data.getFilebyte());
                                        MyProgressDialog.cancel();
                                    }
                                });
                            } else {
                                // This branch cancels the progress dialog before checking the
                                // result, and shows an error notification when no model is
                                // returned.
                                ApiServices.getShared().getAttachmentCartableInfo(context, ApiServices.getQueue(context), roleId, cartableId, statusId, model.getAttachmentId(), new ApiServices.OnUserAttachmentReceived() {
                                    @Override
                                    public void onReceived(AttachmentInfoModel data) {
                                        MyProgressDialog.cancel();
                                        if (data == null) {
                                            new NotifDialog(context).setMessage("خطایی رخ داده است").setType(NotifDialog.ERROR).show();
                                        } else {
                                            decodeFile(data.getFilebyte(), data.getAttachmentFileName());
                                        }
                                    }
                                });
                            }
                        } else {
                            // Other type ids are handed to MediaHelper.downloadMedia with the
                            // row's file name and attachment id plus this dialog's ids and Type;
                            // this class writes no file for them.
                            MediaHelper.downloadMedia(context, null, model.getAttachmentFileName(), model.getAttachmentId(), cartableId, statusId, 1, roleId, type, true);
                        }
                    } else {
                        // The cast requires the dialog's context to be an Activity. Request code 1
                        // is the code that Activity's permission-result callback will receive.
                        ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * The row's own ProgressBar is hidden once at creation and not touched again by the
         * adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView img;
            public TextView tvtitle;
            public LinearLayout lly;
            public ProgressBar pb;

            public ViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                tvtitle = itemView.findViewById(R.id.tvTitle);
                pb = itemView.findViewById(R.id.pb);
                pb.setVisibility(View.GONE);
                lly = itemView.findViewById(R.id.lly);

            }
        }
    }

    private void download(int index, String url, String filename) {

        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("image_uri", url);
        context.startActivity(intent);
    }

    /**
     * Decodes the base64 payload, stores it as a file named title inside the images directory, and
     * opens ImageViewerActivity on a FileProvider URI for that file.
     */
    private void decodeFile(String filebyte, String title) {
        byte[] decodedBytes = Base64.decode(filebyte, Base64.DEFAULT);

        File imagesDir = new File(FileHandler.getImagesPath(), "");
        File file = new File(imagesDir, title);
        try {
            // The canonical path of the joined file must lie strictly inside the images directory.
            // A title like "../x.jpg" resolves to the directory's parent and fails the prefix
            // check, and so does a sibling such as "imagesX" because of the appended separator;
            // the method then returns without writing or opening anything.
            if (!file.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing file with the same name is reused, not overwritten. A write failure is
        // logged and its partial file deleted, and the viewer is still launched.
        if (!file.exists()) {
            try (OutputStream fos = new FileOutputStream(file)) {
                fos.write(decodedBytes);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file would be reused by later taps.
                file.delete();
            }
        }

        // The authority is the app's package name plus ".provider", which must match a
        // FileProvider declared for the app; getUriForFile throws if the file lies outside the
        // paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        Intent intent = new Intent(context, ImageViewerActivity.class);
        // The viewer receives the content URI as a string under the "image_uri" extra.
        intent.putExtra("image_uri", uri.toString());
        context.startActivity(intent);

    }

    /**
     * Decodes the base64 text to bytes and then to a Bitmap; BitmapFactory returns null when the
     * bytes are not a decodable image.
     */
    private Bitmap decode64ToBitMap(String base64Data) {
        byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Takes the extension found in the URL and looks it up in the platform's MimeTypeMap; the
     * result is null when the extension is not in that table.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

}
