/*
 * Runs a bottom-bar dialog in which the user writes a report for a chosen subject and map point,
 * attaches files, and sends it to the server. The constructor fetches the server's attachment type
 * ids, and show() binds the views and starts a reverse geocoding request that fills the address
 * field. Each file passed to addFile joins the shared files list, which the adapter draws.
 * upload() starts one request per new local file and records the returned attachment id on the
 * file model. Send is refused while any file is still uploading; otherwise onSendClicked posts the
 * text, address, coordinates and collected ids, and on success endProcess closes the dialog and
 * hands the server's response to the listener.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.georeverse.NeshanGeoReverse;
import org.neshan.servicessdk.georeverse.model.NeshanGeoReverseResult;

import zalnetia.com.qazvin.DataHandler;
import zalnetia.com.qazvin.Models.AttachmentType;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.LocationUtils;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.Network.UploadFileAsync;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.BasicBottmBarDialog;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialoAddCookie extends BasicBottmBarDialog implements View.OnClickListener
{

    private AppCompatButton btnSend;
    private EditText etMessage;
    private TextView tvSubject ;
    private RelativeLayout btnAdd;
    private RecyclerView rvAttach;
    private LinearLayoutManager layoutManager;
    private FileAttachAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private UploadFileAsync uploadFileAsync;
    private EditText etName , etLastname , etMobile , etPhone, etAddress;
    private Context context;
    /**
     * The point the report is about; its coordinates are sent with the report and used for reverse
     * geocoding, so it must not be null.
     */
    private LatLng selectedLatLng = null;
    private SubjectSuggestModel selectedSubject = null;
    public AlertDialog dialogCompressing;
    private int screenHeight = 0;
    private boolean isUserGuest = false;
    private CookieInsertResponseModel insertedCookie = null;

    /**
     * Largest number of files the list may hold; when the count reaches it, the add cell is
     * hidden.
     */
    private static final int FILE_LIMIT = 50;
    // attachments
    private ArrayList<InternalFileModel>  files        = new ArrayList<>();
    /**
     * Set while upload() issues its requests; addFile skips calling upload() when it is true.
     */
    private boolean                       isuploading  = false;
    /**
     * Rebuilt on every send from the finished uploads, so it lists only ids of files still in the
     * list at that moment.
     */
    private ArrayList<String>             attachmentsIds = new ArrayList<>();

    //type of attachments
    private int                        imageType;
    /**
     * These type ids stay 0 until the server's attachment type list arrives, so a file uploaded
     * earlier is sent with type id 0.
     */
    private int                        soundType;
    private int                        videoType;
    private int                        documentType;

    //uploaded files
    private ArrayList<Integer>           uploadList     = new ArrayList<>();
    /**
     * Receives the add-attachment click and the finished insert; each call to it is guarded by a
     * null check, so the dialog works without one.
     */
    private DialofAddAttachmentCallback  listener       = null;
    // adds key value to inserting files

    public int                           internalIdCounter = 0;



    /**
     * The attachment type request starts here, before show(), so the type ids can be ready by the
     * time the first file is uploaded.
     */
    public DialoAddCookie(Context context, LatLng selectedLatLng, SubjectSuggestModel selectedSubject, int screenHeight) {
        super(context, R.layout.dialog_add_cookie,screenHeight);
        this.context = context;
        this.selectedLatLng     = selectedLatLng;
        this.selectedSubject    = selectedSubject;
        this.screenHeight = screenHeight;
        isUserGuest = false ;

        getAttachmentTypesFromServer();
    }

    public void show(){
        super.show();
        // Resize mode lets the keyboard shrink the window instead of covering the message and
        // address fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etMobile = dialog.findViewById(R.id.etMobile);
        etName = dialog.findViewById(R.id.etName);
        etLastname = dialog.findViewById(R.id.etLastName);
        etPhone = dialog.findViewById(R.id.etPhone);
        etAddress=dialog.findViewById(R.id.etAddress);
        rvAttach=dialog.findViewById(R.id.rv_attachment);
        layoutManager=new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        rvAttach.setLayoutManager(layoutManager);
        btnAdd=dialog.findViewById(R.id.cell_add);
        btnAdd.setOnClickListener(this);
        tvSubject = dialog.findViewById(R.id.tv_subject);
        etMessage = dialog.findViewById(R.id.edit_message);
        // Shows the subject's class, group and subject names on three lines; selectedSubject must
        // be non-null.
        tvSubject.setText(selectedSubject.SubjectClassName + "\n" + selectedSubject.SubjectGroupName +" \n" + selectedSubject.SubjectName);
        progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnSend = dialog.findViewById(R.id.btn_save_send);
        btnSend.setOnClickListener(this);
        adapter = new FileAttachAdapter();
        rvAttach.setAdapter(adapter);
        // Name and phone fields are shown only for a guest, and onSendClicked reads none of them
        // either way.
        if (isUserGuest)
        {
            etMobile.setVisibility(View.VISIBLE);
            etPhone.setVisibility(View.VISIBLE);
            etLastname.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);

        }
        else
        {

            etMobile.setVisibility(View.GONE);
            etPhone.setVisibility(View.GONE);
            etLastname.setVisibility(View.GONE);
            etName.setVisibility(View.GONE);

        }

        // Called last because its callback writes into etAddress, which is bound above.
        getNeshanGeoReverse();
    }

    @Override
    public void onClick(View view)
    {

        //cell add
        if (view.getId() == R.id.cell_add)
        {
            // The dialog does nothing more on this click; files join the list only when addFile is
            // called.
            if (listener != null)
                listener.onAddAttachmentClicked();
        }


       // btn save send
        if (view.getId() == R.id.btn_save_send)
        {
            // Send is refused while any listed file lacks isUploadEnded. For example, with three
            // files where the second is still uploading, the loop stops at index 1 and a warning
            // is shown instead.
            boolean isAnyRemaining = false;
            for (int i = 0; i < files.size(); i++)
            {
                if (!files.get(i).isUploadEnded)
                {
                    isAnyRemaining = true;
                    break;
                }
            }
            if (isAnyRemaining)
            {
                new NotifDialog(context)
                        .setMessage("لطفا تا پایان آپلود ها منتظر بمانید")
                        .setType(NotifDialog.WARNING)
                        .show();
            }
            else
            {
                onSendClicked();
            }

            return;
        }
    }

    /**
     * Asks the Neshan reverse geocoding service for the address of selectedLatLng and, if one
     * comes back, writes it into the address field, where the user can still edit it.
     */
    private void getNeshanGeoReverse()
    {
        //lat , lng
        NeshanGeoReverse reverse = new NeshanGeoReverse.Builder("YOUR_NESHAN_API_KEY", selectedLatLng).build();
        reverse.call(new Callback<NeshanGeoReverseResult>()
        {
            @Override
            public void onResponse(Call<NeshanGeoReverseResult> call, Response<NeshanGeoReverseResult> response)
            {
                // Here is our parsed object
                if (response.isSuccessful())
                {

                    try
                    {
                        NeshanGeoReverseResult result = response.body();
                        // A null body or other error in this block is caught below and only
                        // printed, leaving the address field as it was.
                        if (result.getFormattedAddress() != null)
                            etAddress.setText(NumberHelper.toPersian(result.getFormattedAddress()));
            }
                    catch (Exception e)
            {
                e.printStackTrace();
            }
        }}

            @Override
            public void onFailure(Call<NeshanGeoReverseResult> call, Throwable t)
            {
                // On a network failure the error is only logged, and the address field stays as it
                // was unless the user types one.
                Log.d("Neshan_ddebug", "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Fetches the server's attachment types for the cookie category and picks one id per kind by
     * matching a sample extension in each type's allowed-format text.
     */
    private void getAttachmentTypesFromServer()
    {

        ApiServices.getShared().getAttachmentTypeList(context, ApiServices.getQueue(context),"cookie", new ApiServices.OnAttachmentTypeListReceived() {
            @Override
            public void onReceive(List<AttachmentType> attachmentTypes) {

                // A null list means the request failed; an error is shown and all four type ids
                // stay 0.
                if (attachmentTypes == null) {
                    new NotifDialog(context).setMessage("خطایی رخ داده است لطفا مجددا امتحان کنید").setType(NotifDialog.ERROR).show();
                    return;
                }
                // One type may match several extensions, and a later match overwrites an earlier
                // one; e.g. types with ids 2 and 5 that both allow .jpg leave imageType at 5.
                for (AttachmentType t : attachmentTypes)
                {
                    if (t.getAttachmentTypeAllowedFormat().contains(".jpg"))
                        imageType = t.getAttachmentTypeId();

                    if (t.getAttachmentTypeAllowedFormat().contains(".mp3"))
                        soundType = t.getAttachmentTypeId();

                    if (t.getAttachmentTypeAllowedFormat().contains(".mp4"))
                        videoType = t.getAttachmentTypeId();

                    if (t.getAttachmentTypeAllowedFormat().contains(".pdf"))
                        documentType = t.getAttachmentTypeId();
                }


            }
        });
    }

    /**
     * Hides the progress bar, restores the send button and cancels the dialog before handing
     * insertedCookie to the listener, so the listener is reached only after the dialog is
     * cancelled.
     */
    private void endProcess() {

        progressBar.setVisibility(View.GONE);
        btnSend.setVisibility(View.VISIBLE);
        dialog.cancel();
        if (listener != null)
            listener.onAddCookiePricessEnded(insertedCookie);
    }

    /**
     * Validates the message, gathers the ids of finished uploads and posts the report; both error
     * and success close the dialog, but only success reaches the listener.
     */
    private void onSendClicked()
    {

        // Only an empty message is refused; a message of spaces has a length above zero and
        // passes.
        if (etMessage.getText().length() < 1)
        {
            new NotifDialog(context)
                    .setType(NotifDialog.ERROR)
                    .setMessage("پیام نمیتواند خالی باشد")
                    .show();
            return;
        }

        MyProgressDialog.show(context, "درحال ارسال گزارش ...");
        //get attachments


        attachmentsIds = new ArrayList<>();
        for (InternalFileModel model : files)
        {
            // A file counts only once its upload has ended with a non-empty server id.
            if (model.isUploadEnded && !model.uploadId.equals("")) {
                attachmentsIds.add(model.uploadId);
            }
        }

        // Region, district and area are sent as "0". The coordinates become text by concatenation,
        // e.g. 36.27 gives "36.27", and the phone is the logged-in user's cell phone from
        // DataHandler.loginResponse.
        ApiServices.getShared().insertCookie(context, ApiServices.getQueue(context), new ApiServices.OnCookieInserted() {
            @Override
            public void onCookieInserted(NetErrorModel error, CookieInsertResponseModel insertedCookie) {
                MyProgressDialog.cancel();
                // On an error the message is shown and the dialog is cancelled without calling the
                // listener, so insertedCookie stays null.
                if (error != null) {
                    new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                    dialog.cancel();
                }
                else {
                    DialoAddCookie.this.insertedCookie = insertedCookie;
                    endProcess();
                }
            }
        },
                selectedSubject.SubjectClassId            ,
                selectedSubject.SubjectGroupId            ,
                selectedSubject.SubjectId                 ,
                "0", //RegionId
                "0", //DistrictId
                "0", //AreaId
                etMessage.getText().toString()            ,
                etAddress.getText().toString()            ,
                "" + selectedLatLng.getLatitude()           ,
                "" + selectedLatLng.getLongitude()          ,
                DataHandler.loginResponse.getCellPhone()  ,
                attachmentsIds);
    }

    /**
     * Starts one attachment request per file that has a local copy and has not started yet. Each
     * request is tagged with the server type id for the file's kind and with the device location
     * when location is on.
     */
    private void upload()
    {
        isuploading = true;
        int attachID = 0;
        Log.i("==>", "upload: files size: " + files.size());
        // The device location, not selectedLatLng, goes with each attachment; it is null when
        // location is off, and both coordinate arguments are then null.
        com.google.android.gms.maps.model.LatLng currentLoc = null;
        if (LocationUtils.checkLocationEnabled(context))
            currentLoc = LocationUtils.getCurrentLocation(context);

        for (int i = 0; i < files.size(); i++)
        {
            // skip files whose upload already started or that have no local file
            if (!files.get(i).isUploadStarted && files.get(i).getFile() != null)
            {
                // Marked before the request goes out, so a later call to upload() does not send
                // the same file twice.
                files.get(i).isUploadStarted = true;
                final InternalFileModel f = files.get(i);
                // Sound, video and image map to their own ids; any other kind, such as document,
                // falls through to documentType.
                attachID = f.getType() == InternalFileModel.FileType.sound ? soundType :
                        f.getType() == InternalFileModel.FileType.video ? videoType :
                                f.getType() == InternalFileModel.FileType.image ? imageType :
                                        documentType;

                ApiServices.getShared().sendAttachmentIntoCookie(context, ApiServices.getQueue(context), attachID, f.getFile(), "", 
                        currentLoc != null ? String.valueOf(currentLoc.latitude) : null, 
                        currentLoc != null ? String.valueOf(currentLoc.longitude) : null, new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response)
                    {


                        try {

                            JSONObject resp = new JSONObject(response);
                            // Success is judged by the exact Description text Succeed; any other
                            // text is shown to the user as the error.
                            if (resp.getString("Description").equals("Succeed"))
                            {
                                Log.i("==>", "onResponse: upload Success !!");
                                JSONObject attValue = resp.getJSONObject("resultvalue");
                                String uploadId = attValue.getString("AttachmentId");
                                new NotifDialog(context).setType(NotifDialog.SUCCESS).setMessage("آپلود با موفقیت انجام شد").show();
                                // Setting isUploadEnded together with the id lets the send check
                                // pass and lets onSendClicked include this file; after the refresh
                                // the adapter hides its progress bar.
                                f.isUploadEnded = true;
                                f.uploadId = uploadId;
                                rvAttach.getAdapter().notifyDataSetChanged();
                                // a file that the user removed while it was uploading is no longer in the list
                                if (files.contains(f))
                                    rvAttach.smoothScrollToPosition(files.indexOf(f));
                            } else {
                                // On a server refusal or a parse error, the file whose upload it
                                // was is removed.
                                files.remove(f);
                                rvAttach.getAdapter().notifyDataSetChanged();
                                new NotifDialog(context).setType(NotifDialog.ERROR).setMessage(resp.getString("Description")).show();
                            }

                        } catch (Exception e) {
                            // The failed file leaves the list, so the send check no longer waits
                            // on it.
                            files.remove(f);
                            rvAttach.getAdapter().notifyDataSetChanged();
                            new NotifDialog(context).setType(NotifDialog.ERROR).setMessage("خطایی رخ داده است!").show();
                        }
                    }
                });
            }
        }

        // Cleared once every request has been issued; the responses arrive later through the
        // callbacks above.
        isuploading = false;
    }

    public void setListener(DialofAddAttachmentCallback listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the dialog's owner: the first is called when the add cell is tapped, the second
     * once a report is inserted, with the server's response.
     */
    public static interface DialofAddAttachmentCallback {
        public void onAddAttachmentClicked();
        public void onAddCookiePricessEnded(CookieInsertResponseModel model);
    }

    /**
     * Draws each entry of files as a cell with a preview, a type badge, a progress bar and a
     * delete button. It reads the outer list directly, so every change to files needs a notify
     * call.
     */
    public class FileAttachAdapter extends RecyclerView.Adapter<FileAttachAdapter.ViewHolder> {

        @Override
        public FileAttachAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_cookie_cartable, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
            // Cells are recycled, so the progress bar and type badge are set again for each file
            // instead of keeping the previous file's state; the bar stays visible until
            // isUploadEnded is set.
            InternalFileModel file = files.get(pos);
            viewHolder.pb.setVisibility(View.GONE); // default invisible
            if (!file.isUploadEnded)
                viewHolder.pb.setVisibility(View.VISIBLE);
            if (file.getType() == InternalFileModel.FileType.image) {
                viewHolder.imgType.setVisibility(View.VISIBLE);
                viewHolder.imgType.setImageResource(R.drawable.ic_image);
                viewHolder.imgPreview.setPadding(0, 0 ,0 ,0);
                // A file without a local copy is loaded from its preview URL instead.
                if (file.getFile() != null)
                    Glide.with(context).asBitmap().load(file.getFile()).into(viewHolder.imgPreview);
                else
                    Glide.with(context).asBitmap().load(file.getPreviewUrl()).into(viewHolder.imgPreview);
            }
            if (file.getType() == InternalFileModel.FileType.video)
            {
                viewHolder.imgType.setVisibility(View.VISIBLE);
                viewHolder.imgType.setImageResource(R.drawable.ic_video);
                viewHolder.imgPreview.setPadding(0, 0 ,0 ,0);
                // Glide is given the video's file Uri and shows a still frame from it as the
                // preview.
                if (file.getFile() != null)
                    Glide.with(context).load(Uri.fromFile(file.getFile())).into(viewHolder.imgPreview);
                else
                    Glide.with(context).load(file.getPreviewUrl()).into(viewHolder.imgPreview);
            }
            if (file.getType() == InternalFileModel.FileType.sound)
            {
                viewHolder.imgType.setVisibility(View.GONE);
                viewHolder.imgPreview.setImageResource(R.drawable.ic_microphone);
                // Sound and document cells show a fixed icon instead of a preview and hide the
                // type badge; the sound icon gets 30-pixel padding to shrink it inside the cell.
                viewHolder.imgPreview.setPadding(30, 30, 30, 30);

            }
            if (file.getType() == InternalFileModel.FileType.document)
            {
                viewHolder.imgType.setVisibility(View.GONE);
                viewHolder.imgPreview.setImageResource(R.drawable.ic_document);
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imgType;
            private ImageView imgDelete;
            private ImageView imgPreview;
            public ProgressBar pb;

            public ViewHolder(View itemView) {
                super(itemView);
                imgType = itemView.findViewById(R.id.imgType);
                imgDelete = itemView.findViewById(R.id.imgDelete);
                imgDelete.setOnClickListener(this);
                imgPreview = itemView.findViewById(R.id.imgPreview);
                pb = itemView.findViewById(R.id.pb);
            }

            @Override
            public void onClick(View view) {

                if (view.getId() == R.id.imgDelete)
                {
                    dialogDelete(getAdapterPosition());
                }

            }
        }
        /**
         * Asks the user to confirm removal. A file that already has a server id is deleted on the
         * server first, while one without an id is dropped from the list at once.
         */
        public void dialogDelete(final int pos) {
            // The file is taken now; a failed upload may move or remove it while the dialog is open.
            final InternalFileModel file = files.get(pos);
            final View dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            Button btnCancel     = dialog_view.findViewById(R.id.btn_cancel);
            Button btnRemove     = dialog_view.findViewById(R.id.btn_delete);
            dialog.setView(dialog_view);

            dialog.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Both branches look the index up again at click time, since the list may have shifted
            // while the dialog was open; in the removeFile branch, a -1 for a file no longer
            // listed is ignored.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //if it has Id
                    if (!file.uploadId.equals(""))
                        deleteAttachment(files.indexOf(file));
                    else
                        removeFile(files.indexOf(file));
                    dialog.dismiss();
                }
            });
        }


    }
    /**
     * Gives the file the next internal id, appends it if fewer than FILE_LIMIT files are listed,
     * and starts uploading. The counter grows even when the file is refused; with 50 listed, a new
     * file still uses up an id but is dropped.
     */
    public void addFile(InternalFileModel file)
    {
        file.setInternalId(internalIdCounter);
        internalIdCounter ++;
        if (files.size() < FILE_LIMIT)
        {
            files.add(file);
            if (adapter != null)
                adapter.notifyDataSetChanged();

            // upload() scans the whole list, so this one call also picks up any earlier file that
            // has not started.
            if (!isuploading) {
                upload();
            }
        }
        // btnAdd is bound in show(), so this method expects show() to have run; the add cell is
        // hidden exactly at the limit, e.g. the 50th file hides it.
        if (files.size() == FILE_LIMIT) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the file at pos locally, with no server call; after a removal the list is below the
     * limit, so the add cell comes back.
     */
    public void removeFile(int pos) {
        // A position outside the list is ignored. The add button is still refreshed.
        if (pos >= 0 && pos < files.size()) {
            files.remove(pos);

            if (adapter != null) {
                adapter.notifyDataSetChanged();


            }
        }
        if (files.size() == FILE_LIMIT) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to delete the file's attachment id and removes the file from the list only
     * when IsValidResult is true; on a false result the file stays and the server's Description is
     * shown.
     */
    private void deleteAttachment(final int position)
    {
        final InternalFileModel file = files.get(position);
        ApiServices.getShared().attachmentDeleteFromCookie(context, ApiServices.getQueue(context), file.uploadId, new ApiServices.BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject resp = new JSONObject(response);

                    if (resp.getBoolean("IsValidResult")) {
                        // The index is looked up again because the list may have changed while the
                        // request ran; a file already gone gives -1, which removeFile ignores.
                        removeFile(files.indexOf(file));
                        new NotifDialog(context).setType(NotifDialog.SUCCESS).setMessage(resp.getString("Description")).show();
                    } else {
                        new NotifDialog(context).setType(NotifDialog.ERROR).setMessage(resp.getString("Description")).show();
                    }

                } catch (Exception e) {
                    // A response that cannot be parsed is only logged; the file stays listed and
                    // the user sees no message.
                    Log.i("==>", "onResponse: " + e.getMessage());
                }
            }
        });
    }





}
