/*
 * Lets the user move a CookieModel record to a next status, with an optional cause, a rating, a
 * description and file attachments. onCreate reads the model from the intent and binds the views.
 * It then asks the server for attachment type ids and fills the next-status spinner from the
 * model. Attachments arrive as a recording from DialoAddAttachType or through onActivityResult;
 * they go through addFile, and upload() sends each new one at once. The files list and the adapter
 * stay in step by position. Confirm runs updateCookie, which on success closes the screen with
 * RESULT_OK.
 */
package zalnetia.com.qazvin.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Activities.Nav.Persuit.NextStatusSimpleModel;
import zalnetia.com.qazvin.Activities.Video.CompressMediaAsync;
import zalnetia.com.qazvin.Activities.Video.CompressMediaResult;
import zalnetia.com.qazvin.Adapters.FileAttachAdapter;
import zalnetia.com.qazvin.Models.AttachmentType;
import zalnetia.com.qazvin.Models.CookieModel;
import zalnetia.com.qazvin.Models.FeedbackCauseModel;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.BaseUtils;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * Implements the click handling for the back and confirm buttons, which findIds registers with
 * this activity.
 */
public class BazkhordActivity extends AppCompatActivity implements View.OnClickListener {


    private Spinner spinnerNextStatus;
    private LinearLayout llyCause;
    private Spinner spinnerCause;
    private ImageView btnBack;
    private RatingBar ratingBar;
    private EditText etDescription;
    /**
     * Set from the intent in onCreate and reset to null in onDestroy. Every server call here reads
     * its cartable, status or cookie id from it.
     */
    public static CookieModel model;
    private RecyclerView rvAttach;
    private FileAttachAdapter adapter;
    private Button btnConfirm;
    private LinearLayoutManager layoutManager;
    /**
     * Empty while the spinner's placeholder row 0 is selected; otherwise the chosen
     * NextCookieStatusId as text, which updateCookie sends as it is.
     */
    private String selectedNextStatusId = "";
    /**
     * Empty unless a real cause row is picked; cleared again whenever the next status changes.
     */
    private String selectedCauseId = "";
    private RelativeLayout btnAdd;
    private DialoAddAttachType dialoAddAttachType;
    /**
     * Not set in this class; updateCookie copies it into CartableFragment.needRefreshRoleId.
     */
    public static String roleId = "";
    /**
     * Same order as the adapter's list, so a position means the same file in both; addFile and
     * removeFile always change both together.
     */
    private List<InternalFileModel> files = new ArrayList<>();
    /**
     * Raised on every addFile call, including calls rejected by the limit, so ids are unique but
     * may have gaps.
     */
    private int internalIdCounter;
    /**
     * True only while upload() walks the list; addFile does not start a new pass while it is set.
     */
    private boolean isuploading;
    /**
     * Type ids that getAttachmentTypesFromServer fills in; they stay 0 until the server answers,
     * so an earlier upload sends type 0.
     */
    private int soundType,videoType,imageType,documentType;
    /**
     * Request code that onActivityResult matches for a picked document.
     */
    public static final int DOC_REQUEST = 333;
    /**
     * Maximum number of attachments; when files reaches it, the add button is hidden.
     */
    private final int FILE_LIMIT = 50;

    /**
     * Must run after setContentView. Binds the views, hides the cause section until a status with
     * causes is picked, and sets up the horizontal attachment list with its remove and add
     * handlers.
     */
    private void findIds(){
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        spinnerCause = findViewById(R.id.spinnerCause);
        spinnerNextStatus = findViewById(R.id.spinnerNextStatus);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        llyCause = findViewById(R.id.llyCause);
        llyCause.setVisibility(View.GONE);
        ratingBar = findViewById(R.id.ratingBar);
        etDescription = findViewById(R.id.etWorkFlow);
        rvAttach = findViewById(R.id.rv_attachment);
        layoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        rvAttach.setLayoutManager(layoutManager);
        adapter = new FileAttachAdapter(this);
        rvAttach.setAdapter(adapter);
        adapter.setOnRemoveAttachListener(new FileAttachAdapter.OnRemoveAttachListener() {
            @Override
            public void onRemove(int position) {
                // files and the adapter must keep the same order, because both are indexed by this
                // position. An empty uploadId means the server never stored the file, so it is
                // only dropped locally. Otherwise the file goes only after the server confirms
                // the delete with IsValidResult.
                if(files.get(position).uploadId.equals("")){
                    removeFile(position);
                }else{
                    final InternalFileModel file = files.get(position);
                    // Asks the server to delete the stored attachment by its uploadId, within this
                    // cartable and status.
                    ApiServices.getShared().attachmentDeleteFromFeedback(BazkhordActivity.this, ApiServices.getQueue(BazkhordActivity.this),
                            model.getCartableId(), model.getCookieStatusId(), file.uploadId,
                            new ApiServices.BasicOnResponseListener() {
                        @Override
                        public void onResponse(String string) {
                            try{
                                JSONObject jobj = new JSONObject(string);
                                // A missing key throws here; the catch below only logs it, so the
                                // file stays in the list.
                                boolean isValid = jobj.getBoolean("IsValidResult");
                                if(isValid){
                                    // the entry may have moved while the answer was on its way
                                    removeFile(files.indexOf(file));
                                    new NotifDialog(BazkhordActivity.this).setType(NotifDialog.SUCCESS).
                                            setMessage(jobj.getString("Description")).show();
                                }else{
                                    new NotifDialog(BazkhordActivity.this).setType(NotifDialog.ERROR).
                                            setMessage(jobj.getString("Description")).show();
                                }
                            }catch (Exception e){
                                Log.i("==>", "onResponse: "+e.getMessage());
                            }
                        }
                    });
                }
            }
        });
        // Hidden by addFile or removeFile once FILE_LIMIT files are held.
        btnAdd = findViewById(R.id.cell_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap. The field keeps the latest one so
                // onActivityResult can close it after a pick.
                dialoAddAttachType = new DialoAddAttachType(BazkhordActivity.this);
                dialoAddAttachType.setListener(new DialoAddAttachType.DialofAddAttachmentCallback() {
                    @Override
                    public void onRecordFinished(String filePath) {
                        // The recording becomes a sound attachment; addFile starts its upload.
                        addFile(new InternalFileModel(new File(filePath), InternalFileModel.FileType.sound));
                        dialoAddAttachType.dialog.cancel();
                    }
                });
                dialoAddAttachType.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazkhord);
        // The intent must carry a CookieModel under "cookie", because getNextStatus reads it
        // straight away.
        model = (CookieModel) getIntent().getSerializableExtra("cookie");
        findIds();
        getAttachmentTypesFromServer();
        getNextStatus();
    }

    /**
     * Handles four results: a cropped image, a raw image that is sent on to cropping, a picked
     * video and a picked document. Each path that succeeds ends in addFile and closes the attach
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if(resultCode == RESULT_OK){
                    Uri resultUri = result.getUri();
                    // The progress dialog stays up while compression runs and is cancelled in
                    // onComplete.
                    MyProgressDialog.show(BazkhordActivity.this, "لطفا صبر کنید ...");
                    CompressMediaAsync async = new CompressMediaAsync(BazkhordActivity.this, resultUri, MyMediaType.IMAGE);
                    async.setListener(new CompressMediaAsync.CompressMediaListener() {
                        @Override
                        public void onComplete(CompressMediaResult result) {
                            MyProgressDialog.cancel();
                            // The compressed output file, not the cropped file, is what gets
                            // attached.
                            addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.image));
                            dialoAddAttachType.dialog.cancel();
                        }
                    });
                    async.compress();
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                result.getError();
            }
        }
        // image picked from the chooser
        if(requestCode == DialoAddAttachType.CAMERA_REQUEST && resultCode == RESULT_OK){
            // The picker hands back the image's Uri as the data. The chosen image is sent on to
            // the crop screen, not added directly.
            CropImage.activity(data.getData()).start(BazkhordActivity.this);
        }
        // video picked from the chooser
        if(requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK){
            ArrayList<String> VideoPathList = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");
            // Only the first returned path is used.
            String videoPath = VideoPathList.get(0);
            Log.i("==>", "onActivityResult: path: "+videoPath);
            // An empty path adds nothing and leaves the dialog open.
            if(!videoPath.equals("")){
                MyProgressDialog.show(BazkhordActivity.this, "لطفا صبر کنید ...");
                CompressMediaAsync async = new CompressMediaAsync(BazkhordActivity.this, Uri.fromFile(new File(videoPath)), MyMediaType.VIDEO);
                async.setListener(new CompressMediaAsync.CompressMediaListener() {
                    @Override
                    public void onComplete(CompressMediaResult result) {
                        Log.i("==>", "onComplete: "+result.isComressionSuccessfull());
                        MyProgressDialog.cancel();
                        addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.video));
                        dialoAddAttachType.dialog.cancel();
                    }
                });
                async.compress();
            }
        }
        if(requestCode == DOC_REQUEST && resultCode == RESULT_OK){
            try{
                // Builds a File from the returned Uri. An IOException here only prints a trace, so
                // nothing is attached and the dialog stays open.
                File documentFile = FileHandler.from(this, data.getData());
                Log.i("==>", "onActivityResult: "+documentFile.getAbsolutePath());
                addFile(new InternalFileModel(documentFile, InternalFileModel.FileType.document));
                dialoAddAttachType.dialog.cancel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static so the record is not kept after this screen is gone.
        model = null;
    }

    /**
     * The spinner's row 0 is a placeholder, so row n stands for getNextCookieStatus()[n-1]. For
     * example, with statuses [A, B], picking row 2 selects B.
     */
    private void getNextStatus(){
        ArrayList<String> data = new ArrayList<>();
        NextStatusSimpleModel[] nextStatusModels = model.getNextCookieStatus();
        // Names are added in array order, so spinner rows line up with the array indexes plus one.
        for(NextStatusSimpleModel nextStatus : nextStatusModels){
            data.add(nextStatus.CookieStatusName);
        }

        spinnerNextStatus.setAdapter(new StringSpinnerAdapter(this,data));
        spinnerNextStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A cause belongs to the status it was picked for.
                selectedCauseId = "";
                if(position == 0){
                    selectedNextStatusId = "";
                }else{
                    // position-1 skips the placeholder row.
                    NextStatusSimpleModel m = model.getNextCookieStatus()[position-1];
                    selectedNextStatusId = ""+m.NextCookieStatusId;
                    // A status with no causes hides the cause section; otherwise the cause spinner
                    // is rebuilt from that status's causes.
                    if(m.CookieCause == null || m.CookieCause.length == 0){
                        llyCause.setVisibility(View.GONE);
                    }else{
                        llyCause.setVisibility(View.VISIBLE);
                        ArrayList<String> data = new ArrayList<>();
                        for(FeedbackCauseModel cause : m.CookieCause){
                            data.add(cause.getCookieCauseName());
                        }
                        spinnerCause.setAdapter(new StringSpinnerAdapter(BazkhordActivity.this,data));
                        spinnerCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if(position == 0){
                                    selectedCauseId= "";
                                }else{
                                    // Same offset as above: row 1 maps to CookieCause[0].
                                    selectedCauseId = m.CookieCause[position-1].getCookieCauseId();
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The back button is matched by its view id and the confirm button by R.id; findIds
        // registers both.
        if(v.getId() == btnBack.getId()){
            onBackPressed();
        }
        if(v.getId() == R.id.btnConfirm){
            updateCookie();
        }
    }

    /**
     * Puts a fixed placeholder at position 0 ahead of the given names. The super constructor gets
     * no list, so every row comes from the overridden getView and getDropDownView plus getCount.
     */
    public class StringSpinnerAdapter extends ArrayAdapter{
        private ArrayList<String> data = new ArrayList<>();
        public StringSpinnerAdapter(Context context, ArrayList<String> data) {
            super(context, R.layout.card_subjects);
            this.data = data;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(BazkhordActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView textView = v.findViewById(R.id.tvTitle);
            if(position == 0){
                textView.setText("انتخاب کنید");
            }else{
                // Row n shows data[n-1]. For example, with names [X, Y], row 1 shows X and row 2
                // shows Y.
                textView.setText(data.get(position-1));
            }
            return v;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(BazkhordActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView textView = v.findViewById(R.id.tvTitle);
            if(position == 0){
                textView.setText("انتخاب کنید");
            }else{
                textView.setText(data.get(position-1));
            }
            return v;
        }

        @Override
        public int getCount() {
            // One extra for the placeholder, so three names give four rows.
            return data.size()+1;
        }
    }

    /**
     * Requests the attachment types for "cookie". A null list means failure and only shows an
     * error, leaving the type ids at 0.
     */
    private void getAttachmentTypesFromServer(){
        ApiServices.getShared().getAttachmentTypeList(this, ApiServices.getQueue(this), "cookie",
                new ApiServices.OnAttachmentTypeListReceived() {
            @Override
            public void onReceive(List<AttachmentType> attachmentTypes) {
                if(attachmentTypes == null){
                    new NotifDialog(BazkhordActivity.this).setMessage("خطایی رخ داده است لطفا مجددا امتحان کنید").
                            setType(NotifDialog.ERROR).show();
                }else{
                    // Each type whose allowed-format text contains an extension sets the matching
                    // id. One type can set several ids, and a later match overwrites an earlier
                    // one.
                    for(AttachmentType at : attachmentTypes){
                        if(at.getAttachmentTypeAllowedFormat().contains(".jpg")){
                            imageType = at.getAttachmentTypeId();
                        }
                        if(at.getAttachmentTypeAllowedFormat().contains(".mp3")){
                            soundType = at.getAttachmentTypeId();
                        }
                        if(at.getAttachmentTypeAllowedFormat().contains(".mp4")){
                            videoType = at.getAttachmentTypeId();
                        }
                        if(at.getAttachmentTypeAllowedFormat().contains(".pdf")){
                            documentType = at.getAttachmentTypeId();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts uploads for files not yet started that have a file. Replies arrive later in the
     * callbacks, which find each file again by object, not by position.
     */
    private void upload(){
        isuploading = true;
        Log.i("==>", "upload: files size: "+files.size());
        for(int i=0; i<files.size(); i++){
            if(files.get(i).isUploadStarted || files.get(i).getFile() == null){
                // continue ...
            }else{
                // Marked before sending so later passes of upload() skip this file.
                files.get(i).isUploadStarted = true;
                int fileType;
                InternalFileModel internalFileModel = files.get(i);
                if(internalFileModel.getType() == InternalFileModel.FileType.sound){
                    fileType = soundType;
                }else
                if(internalFileModel.getType() == InternalFileModel.FileType.video){
                    fileType = videoType;
                }else
                if(internalFileModel.getType() == InternalFileModel.FileType.image){
                    fileType = imageType;
                }else{
                    // Any type other than sound, video or image is sent with documentType.
                    fileType = documentType;
                }
                Log.i("==>", "upload: cookieId: "+model.getCookieId());
                // The upload is tied to the cookie id, not to the cartable id that the delete and
                // update calls use.
                ApiServices.getShared().sendAttachmentFeedback(
                        BazkhordActivity.this,
                        ApiServices.getQueue(this),
                        fileType,
                        model.getCookieId(),
                        internalFileModel.getFile(),
                        new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a Description of exactly "Succeed" counts as success. The
                            // returned AttachmentId becomes uploadId, which onRemove later needs
                            // to delete the file on the server.
                            if(jsonObject.getString("Description").equals("Succeed")){
                                Log.i("==>", "onResponse: upload Success !!");
                                String uploadId = jsonObject.getJSONObject("resultvalue").getString("AttachmentId");
                                new NotifDialog(BazkhordActivity.this).setType(NotifDialog.SUCCESS)
                                        .setMessage("آپلود با موفقیت انجام شد").show();
                                internalFileModel.isUploadEnded = true;
                                internalFileModel.uploadId = uploadId;
                                rvAttach.getAdapter().notifyDataSetChanged();
                                // a file that the user removed while it was uploading is no longer in the list
                                if (files.contains(internalFileModel))
                                    rvAttach.smoothScrollToPosition(files.indexOf(internalFileModel));
                            }else{
                                // A rejected or unparsable upload is dropped from files and the
                                // list, so it is not retried.
                                removeFile(files.indexOf(internalFileModel));
                                new NotifDialog(BazkhordActivity.this).setType(NotifDialog.ERROR).
                                        setMessage(jsonObject.getString("Description")).show();
                            }
                        }catch (Exception e){
                            // indexOf gives -1 if the user already removed the file, and
                            // removeFile then ignores it.
                            removeFile(files.indexOf(internalFileModel));
                            new NotifDialog(BazkhordActivity.this).setType(NotifDialog.ERROR).setMessage("خطایی رخ داده است!").show();

                        }

                    }
                });
            }
        }
        // Reset as soon as the requests have been sent; it does not wait for their replies.
        isuploading = false;
    }
    /**
     * Appends to files and the adapter and starts upload() when under the limit; at the limit the
     * file is dropped without notice. For example, with 49 files the 50th is added and the add
     * button is hidden, and a 51st call changes nothing but the counter.
     */
    public void addFile(InternalFileModel model){
        model.setInternalId(internalIdCounter);
        internalIdCounter++;
        if(files.size() < FILE_LIMIT){
            files.add(model);
            adapter.addNewFile(model);
            if(!isuploading)
                upload();
        }
        if(files.size() == FILE_LIMIT){
            btnAdd.setVisibility(View.GONE);
        }else{
            btnAdd.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Ignores positions out of range, such as -1 from indexOf, so callbacks for files that are
     * already gone are harmless.
     */
    public void removeFile(int pos){
        if(pos >= 0 && pos < files.size()){
            files.remove(pos);
            adapter.removeFile(pos);
        }
        // After a real removal the count is below the limit, so the add button is shown again.
        if(files.size() == FILE_LIMIT){
            btnAdd.setVisibility(View.GONE);
        }else{
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chosen status, cause, description and rating for this cartable, with fixed values
     * for the other arguments.
     */
    private void updateCookie(){
        // The rating goes as text, so a rating of 3.5 is sent as "3.5". An empty
        // selectedNextStatusId is sent as well.
        ApiServices.getShared().updateCookie(
                BazkhordActivity.this,
                ApiServices.getQueue(BazkhordActivity.this),
                new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String string) {
                        try{
                            // These flags are set before the reply is parsed, so even a failed
                            // update marks the cartable list for refresh.
                            CartableFragment.needRefresh = true;
                            CartableFragment.needRefreshRoleId = roleId;
                            JSONObject jobj = new JSONObject(string);
                            String msg = jobj.getString("Description");
                            // Success is an exact "Succeed" Description; any other text is shown
                            // as the error message.
                            if(msg.equals("Succeed")) {
                                new NotifDialog(BazkhordActivity.this).setType(NotifDialog.SUCCESS)
                                        .setMessage("تغییر وضعیت با موفقیت انجام گرفت").show();
                                // The one-second delay keeps the success dialog visible before the
                                // screen returns RESULT_OK and closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                },1000);
                            }else {
                                new NotifDialog(BazkhordActivity.this).setType(NotifDialog.ERROR).setMessage(msg).show();
                            }
                        }catch (Exception e){
                        }
                    }
                },
                model.getCartableId(), ""+selectedNextStatusId, "",BaseUtils.getLocalIpAddress(),"","",
                selectedCauseId, etDescription.getText().toString(), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", null,
                ""+ratingBar.getRating(), true, 0, false
                );
    }
}
