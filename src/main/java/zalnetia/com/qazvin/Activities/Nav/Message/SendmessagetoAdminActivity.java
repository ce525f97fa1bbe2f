/*
 * Shows the user's message thread with the admin and lets them send a text message with up to ten
 * attachments. On start, findIds wires the views and getData loads two message lists, merges them
 * into chats and sorts them by time. Attachments come from the attach dialog's voice recording or
 * from activity results that compress an image or video. Each then goes through addFile, which
 * calls upload; an upload's response either stores the server's attachment id on the entry or
 * removes it. onClick sends the text plus the collected ids only once every upload has ended, then
 * appends a local ChatModel and clears the input.
 */
package zalnetia.com.qazvin.Activities.Nav.Message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import zalnetia.com.qazvin.Activities.Cookie.DialoAddCookie;
import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Activities.Video.CompressMediaAsync;
import zalnetia.com.qazvin.Activities.Video.CompressMediaResult;
import zalnetia.com.qazvin.Adapters.FileAttachAdapter;
import zalnetia.com.qazvin.Models.ChatModel;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

public class SendmessagetoAdminActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv;
    private ProgressBar pb, btnSendPb;
    private LinearLayoutManager layoutManager;
    private ImageView btnSend, bntBack;
    private EditText et;


    private RecyclerView rvAttach;
    private FileAttachAdapter adapter;

    //for dialog attc
    private DialogMessageAttachmentList dialogMessageAttachmentList = null;

    //end

    //attach
    private RelativeLayout btnAdd;
    /**
     * Cap on pending attachments: addFile drops a file once files holds this many, and the add
     * cell is hidden while the list is exactly this size.
     */
    private static final int FILE_LIMIT = 10;

    /**
     * Pending attachments for the next message. The sent ones are removed after a send that
     * includes attachments; one added while it was on its way stays.
     */
    private ArrayList<InternalFileModel> files = new ArrayList<>();
    /**
     * Set true for the duration of the loop in upload and reset at its end and in each upload
     * response; addFile calls upload only while it is false.
     */
    private boolean isuploading = false;
    /**
     * Incremented on every addFile call, including calls whose file is dropped for the limit, so
     * internal ids are unique but may have gaps.
     */
    public int internalIdCounter = 0;
    /**
     * One dialog instance is reused for every attach request; its dialog field is cancelled after
     * each finished pick or recording.
     */
    DialoAddAttachType dialoAddAttachType = new DialoAddAttachType(this);
    private DialoAddCookie dialoAddCookie = null;
    private LinearLayoutManager attachLayoutManager;
    //end

    private ArrayList<ChatModel> chats = new ArrayList<>();

    /**
     * Must run before anything else touches the views, since onCreate and every callback use the
     * fields it assigns.
     */
    private void findIds() {
        pb = findViewById(R.id.pb);
        btnSendPb = findViewById(R.id.btnSenPb);
        btnSend = findViewById(R.id.btnSend);
        bntBack = findViewById(R.id.btnBack);
        rv = findViewById(R.id.rv);
        et = findViewById(R.id.et);


        // Vertical list for chat bubbles, oldest first, because getData sorts ascending and
        // scrollDown jumps to the last index.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        pb.setVisibility(View.GONE);
        btnSendPb.setVisibility(View.GONE);
        btnSend.setOnClickListener(this);
        bntBack.setOnClickListener(this);


        //attachmn
        rvAttach = findViewById(R.id.rv_attachment);
        // Horizontal strip of pending attachments, whose positions match indexes in files because
        // addFile and removeFile change both together.
        attachLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvAttach.setLayoutManager(attachLayoutManager);

        adapter = new FileAttachAdapter(this);
        rvAttach.setAdapter(adapter);

        adapter.setOnRemoveAttachListener(new FileAttachAdapter.OnRemoveAttachListener() {
            @Override
            public void onRemove(final int position) {
                // Only entries whose uploadId is still empty are removed; once a successful upload
                // stores a non-empty id, tapping remove on that entry does nothing.
                if (files.get(position).uploadId.equals(""))
                    removeFile(position);
            }
        });
        btnAdd = findViewById(R.id.cell_add);
        btnAdd.setOnClickListener(this);
        //end
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmessageto_admin);

        findIds();

        // 0.7 marks the button as not ready; onClick sends only when alpha is exactly 1, which the
        // watcher sets once the text is non-empty.
        btnSend.setAlpha(0.7f);

        et.addTextChangedListener(watcher);


        // The adapter reads chats directly, so the list must be filled before notifyDataSetChanged
        // is called, as getData does.
        rv.setAdapter(new ChatAdapter());
        getData();
    }

    /**
     * When chats is empty the position passed is -1; any exception from the scroll is swallowed.
     */
    private void scrollDown() {
        try {
            rv.scrollToPosition(chats.size() - 1);
        } catch (Exception e) {

        }
    }

    /**
     * Both requests use the "getPersonalMessages" call and differ only in the last argument; the
     * error argument is not read in either callback.
     */
    private void getData() {
        // loads messages of kind "1", then kind "0", then sorts them all by time
        ApiServices.getShared().getPersonalMessages(this, ApiServices.getQueue(this), new ApiServices.OnMessagesRecieved() {
            @Override
            public void onMessagesRecieved(NetErrorModel err, final ArrayList<ChatModel> memos) {

                SendmessagetoAdminActivity.this.chats.addAll(memos);


                // The second request starts only inside the first callback, so both lists are in
                // chats before the single sort and refresh.
                ApiServices.getShared().getPersonalMessages(SendmessagetoAdminActivity.this, ApiServices.getQueue(SendmessagetoAdminActivity.this), new ApiServices.OnMessagesRecieved() {
                    @Override
                    public void onMessagesRecieved(NetErrorModel err, final ArrayList<ChatModel> noMemos) {

                        SendmessagetoAdminActivity.this.chats.addAll(noMemos);


                        // Orders messages by a numeric time taken from MessageTime, in ascending
                        // order.
                        Collections.sort(chats, new Comparator<ChatModel>() {
                            @Override
                            public int compare(ChatModel o1, ChatModel o2) {

                                long no1 = 0;
                                long no2 = 0;
                                // With a "+", the digits from index 6 up to the "+" are added to
                                // the digits after it, leaving out the last two characters. For
                                // example "/Date(1000+0330)/" gives 1000 + 330 = 1330; a value
                                // without "+" is parsed whole.
                                if (o1.MessageTime.contains("+")) {
                                    no1 = Long.parseLong(o1.MessageTime.substring(6, o1.MessageTime.indexOf("+"))) +
                                            Long.parseLong(o1.MessageTime.substring(o1.MessageTime.indexOf("+") + 1, o1.MessageTime.length() - 2));
                                } else
                                    no1 = Long.parseLong(o1.MessageTime);

                                if (o2.MessageTime.contains("+")) {
                                    no2 = Long.parseLong(o2.MessageTime.substring(6, o2.MessageTime.indexOf("+"))) +
                                            Long.parseLong(o2.MessageTime.substring(o2.MessageTime.indexOf("+") + 1, o2.MessageTime.length() - 2));
                                } else
                                    no2 = Long.parseLong(o2.MessageTime);


                                // Compared explicitly rather than by subtraction, so a large gap
                                // between two long values cannot overflow the int result.
                                if (no1 < no2)
                                    return -1;
                                else if (no1 == no2)
                                    return 0;
                                else
                                    return 1;
                            }
                        });

                        SendmessagetoAdminActivity.this.rv.getAdapter().notifyDataSetChanged();
                        scrollDown();
                    }
                }, "0");

            }
        }, "1");
    }

    /**
     * Three independent checks handle a cropped image, a picked image and a picked video; each
     * success compresses the media and passes the output to addFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // On failure the crop error is read but not shown, and nothing is attached.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                MyProgressDialog.show(SendmessagetoAdminActivity.this, "لطفا صبر کنید ...");

                // The progress dialog stays open until compression reports completion, which also
                // closes the attach-type dialog.
                final CompressMediaAsync mediaAsync = new CompressMediaAsync(SendmessagetoAdminActivity.this, resultUri, MyMediaType.IMAGE);
                mediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                    @Override
                    public void onComplete(CompressMediaResult comressResult) {
                        MyProgressDialog.cancel();

                        addFile(new InternalFileModel(new File(comressResult.getOutputPath()), InternalFileModel.FileType.image));

                        dialoAddAttachType.dialog.cancel();
                    }
                });

                mediaAsync.compress();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }


        // Picked image (camera or gallery) under CAMERA_REQUEST. A null Uri leaves nothing
        // attached. If compression setup throws, the progress dialog is closed.
        if (requestCode == DialoAddAttachType.CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The camera or gallery result carries its image as the intent's data Uri.
                Uri uri = data.getData();
                if (uri != null) {

                    try {

                        MyProgressDialog.show(SendmessagetoAdminActivity.this, "لطفا صبر کنید ...");

                        final CompressMediaAsync mediaAsync = new CompressMediaAsync(SendmessagetoAdminActivity.this, uri, MyMediaType.IMAGE);
                        mediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                            @Override
                            public void onComplete(CompressMediaResult comressResult) {
                                MyProgressDialog.cancel();

                                addFile(new InternalFileModel(new File(comressResult.getOutputPath()), InternalFileModel.FileType.image));

                                dialoAddAttachType.dialog.cancel();
                            }
                        });

                        mediaAsync.compress();


                    } catch (Exception e) {
                        e.printStackTrace();
                        MyProgressDialog.cancel();
                    }


                }
            }
        }


        // Video result under VIDEO_PICKER_REQUEST_CODE. Only the first path in
        // "EXTRA_VIDEO_PATH" is used, and an empty path is skipped.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            //video
            ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");

            // Assumes the picker returned a non-empty list; only index 0 is read.
            String path = paths.get(0);

            if (!path.equals("")) {
                MyProgressDialog.show(SendmessagetoAdminActivity.this, "لطفا صبر کنید ...");

                // Video goes through the same compression path as images, with MyMediaType.VIDEO,
                // and is stored as a video attachment; the success flag is only logged.
                final CompressMediaAsync mediaAsync = new CompressMediaAsync(SendmessagetoAdminActivity.this, Uri.fromFile(new File(path)), MyMediaType.VIDEO);
                mediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                    @Override
                    public void onComplete(CompressMediaResult comressResult) {
                        Log.i("==>", "onComplete: " + comressResult.isComressionSuccessfull());

                        MyProgressDialog.cancel();

                        addFile(new InternalFileModel(new File(comressResult.getOutputPath()), InternalFileModel.FileType.video));

                        dialoAddAttachType.dialog.cancel();
                    }
                });

                mediaAsync.compress();


            }

        }
    }

    /**
     * Handles the send, back and add-attachment views; the checks are separate ifs, so one click
     * runs every branch whose id matches.
     */
    @Override
    public void onClick(View view) {


        if (view.getId() == btnSend.getId()) {

            // Sending with attachments needs non-empty text (alpha 1) and no send in flight
            // (button visible, since it is hidden during a request).
            if (files.size() > 0 && btnSend.getAlpha() == 1f && btnSend.getVisibility() == View.VISIBLE) {

                // Scans for any entry without isUploadEnded; one unfinished upload blocks the
                // whole send and shows a warning instead.
                boolean isAnyFileNotUploaded = false;
                for (int a = 0; a < files.size(); a++)
                    if (!files.get(a).isUploadEnded) {
                        isAnyFileNotUploaded = true;
                        break;
                    }

                if (isAnyFileNotUploaded) {
                    new NotifDialog(SendmessagetoAdminActivity.this).setMessage("لطفا تا پایان آپلود ها منتظر بمانید").setType(NotifDialog.WARNING).show();
                    return;
                }


                // Ids and files are collected here, so the request keeps its own list and the
                // response removes only the files that were sent.
                ArrayList<String> atachIds = new ArrayList<>();
                final ArrayList<InternalFileModel> sent = new ArrayList<>(files);

                for (int a = 0; a < files.size(); a++)
                    atachIds.add(files.get(a).uploadId);

                // The spinner replaces the button until the response arrives, which also blocks a
                // second send through the visibility check.
                btnSendPb.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                // Text is read once before the request, so the local bubble shows exactly what was
                // sent even if the field changes meanwhile.
                final String chat = et.getText().toString();


                ApiServices.getShared().sendMessageToAdmin(SendmessagetoAdminActivity.this, ApiServices.getQueue(this), new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // If the response is not JSON or lacks "resultvalue", the id stays empty
                        // and the bubble is still added.
                        String id = "";
                        try {
                            JSONObject json = new JSONObject(response);
                            id = json.getString("resultvalue");
                        } catch (Exception e) {
                            Log.d("heyhey", "the erros is: " + e.toString());
                        }
                        btnSendPb.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);


                        ChatModel chatModel = new ChatModel();
                        chatModel.MessageDesc = chat;
                        chatModel.MessageId = id;
                        // Type 0 makes getItemViewType return 0, so the bubble uses the user's own
                        // text layout and the attachment dialog treats it as the user's message.
                        chatModel.type = 0;
                        // The no-"+" form that the comparator parses whole; the list is not
                        // re-sorted here, the bubble is just appended at the end.
                        chatModel.MessageTime = System.nanoTime() + "";
                        // Counts the files sent, so the new bubble shows the attachment icon when
                        // files were sent.
                        chatModel.AttachmentCount = sent.size();

                        chats.add(chatModel);
                        // Each file is looked up by its current index, so earlier removals
                        // shifting the list do no harm; a file already gone gives -1, which
                        // removeFile ignores.
                        for (InternalFileModel file : sent)
                            removeFile(files.indexOf(file));

                        rv.getAdapter().notifyDataSetChanged();
                        rv.scrollToPosition(chats.size() - 1);
                        et.setText("");
                    }
                }, chat, atachIds);
            } else if (files.size() == 0 && btnSend.getAlpha() == 1f && btnSend.getVisibility() == View.VISIBLE) {
                btnSendPb.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                final String chat = et.getText().toString();
                ApiServices.getShared().sendMessageToAdmin(SendmessagetoAdminActivity.this, ApiServices.getQueue(this), new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        btnSendPb.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);

                        String id = "";
                        try {
                            JSONObject json = new JSONObject(response);
                            id = json.getString("resultvalue");
                        } catch (Exception e) {
                            Log.d("heyhey", "the erros is: " + e.toString());
                        }

                        ChatModel chatModel = new ChatModel();
                        chatModel.MessageDesc = chat;
                        chatModel.MessageId = id;
                        chatModel.type = 0;
                        chatModel.MessageTime = System.nanoTime() + "";

                        chats.add(chatModel);
                        rv.getAdapter().notifyDataSetChanged();
                        rv.scrollToPosition(chats.size() - 1);
                        et.setText("");

                    }
                }, chat, new ArrayList<String>());
            }
        }
        if (view.getId() == bntBack.getId()) {
            onBackPressed();
        }

        // The add cell is compared by resource id, matching the view found as cell_add in findIds.
        if (view.getId() == R.id.cell_add)
            showAddAttachDialog();


    }

    /**
     * The listener is set again on every show, so a recording always reaches this activity's
     * addFile.
     */
    private void showAddAttachDialog() {


        dialoAddAttachType.setListener(new DialoAddAttachType.DialofAddAttachmentCallback() {
            @Override
            public void onRecordFinished(String voice) {
                addFile(new InternalFileModel(new File(voice), InternalFileModel.FileType.sound));

                dialoAddAttachType.dialog.cancel();

            }
        });

        dialoAddAttachType.show();

    }

    /**
     * Only afterTextChanged is used; it sets the send button's alpha, which onClick treats as the
     * sign that text is present.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() > 0)
                btnSend.setAlpha(1f);
            else
                btnSend.setAlpha(0.7f);
        }
    };


    /**
     * Binds chats to bubble layouts, choosing the layout from each message's type and showing the
     * attachment icon from AttachmentCount.
     */
    private class ChatAdapter extends RecyclerView.Adapter {



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only ever returns 0 or 10, so in practice the card_chat_text_me
            // layout serves type 0 and the card_chat_text_other layout serves everything else.
            if (viewType == 1)//my file
                return new ChattHolder(getLayoutInflater().inflate(R.layout.card_chat_file_me, parent, false));
            else if (viewType == 0)//my text
                return new ChattHolder(getLayoutInflater().inflate(R.layout.card_chat_text_me, parent, false));
            else if (viewType == 11)//other file
                return new ChattHolder(getLayoutInflater().inflate(R.layout.card_chat_file_other, parent, false));
            else//other text
                return new ChattHolder(getLayoutInflater().inflate(R.layout.card_chat_text_other, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every layout used must contain tvTitle and imgOpenAttach, because ChattHolder looks
            // up both and sets a listener on imgOpenAttach.
            final ChatModel model = chats.get(position);


            ChattHolder chattHolder = (ChattHolder) holder;


            //bind text
            chattHolder.tvTitle.setText(model.MessageDesc);


            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the icon state of an earlier message.
            if (model.AttachmentCount > 0)
                chattHolder.imgOpenAttach.setVisibility(View.VISIBLE);
            else
                chattHolder.imgOpenAttach.setVisibility(View.GONE);


        }

        @Override
        public int getItemCount() {
            return chats.size();
        }

        /**
         * Any type other than 0 maps to 10, which onCreateViewHolder sends to its last branch.
         */
        @Override
        public int getItemViewType(int position) {
            if (chats.get(position).type == 0)
                return 0;
            else
                return 10;//text
        }


        class ChattHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvTitle;
            public ImageView imgOpenAttach;

            public ChattHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                imgOpenAttach = itemView.findViewById(R.id.imgOpenAttach);


                imgOpenAttach.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imgOpenAttach) {

                    // The position is read at click time, so the dialog gets the message id and
                    // type of the bubble currently in this holder.
                    dialogMessageAttachmentList = new DialogMessageAttachmentList(SendmessagetoAdminActivity.this, chats.get(getAdapterPosition()).MessageId, chats.get(getAdapterPosition()).type == 0);
                    dialogMessageAttachmentList.show();
                }
            }
        }
    }


    /**
     * Starts one request for each entry not yet started and holding a non-null file.
     * isUploadStarted is set before the request, so later calls triggered by addFile skip files
     * already on their way.
     */
    private void upload() {
        isuploading = true;

        Log.i("==>", "upload: files size: " + files.size());

        for (int a = 0; a < files.size(); a++) {
            if ((!files.get(a).isUploadStarted) && files.get(a).getFile() != null) {

                files.get(a).isUploadStarted = true;
                final InternalFileModel file = files.get(a);

                // Image attachments keep "12"; sound uses "14" and video "13".
                String fileType = "12";

                if (file.getType() == InternalFileModel.FileType.sound)
                    fileType = "14";
                else if (file.getType() == InternalFileModel.FileType.video)
                    fileType = "13";

                ApiServices.getShared().sendAttachmentIntoPersonalMessage(SendmessagetoAdminActivity.this, ApiServices.getQueue(SendmessagetoAdminActivity.this), fileType, file.getFile(), new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared on every response, though the loop below has usually already
                        // cleared it.
                        SendmessagetoAdminActivity.this.isuploading = false;
                        try {
                            JSONObject json = new JSONObject(response);

                            // Only a "Description" of exactly "Succeed" counts as success. Any
                            // other value is shown to the user and the entry is dropped from
                            // files and the list.
                            if (json.getString("Description").equals("Succeed")) {
                                Log.i("==>", "onResponse: upload Success !!");

                                // The id stored here is what onClick sends with the message, and
                                // setting isUploadEnded lets the send check pass for this file.
                                String uploadId = json.getJSONObject("resultvalue").getString("AttachmentId");

                                new NotifDialog(SendmessagetoAdminActivity.this).setType(NotifDialog.SUCCESS).setMessage("آپلود با موفقیت انجام شد").show();


                                file.isUploadEnded = true;
                                file.uploadId = uploadId;

                                rvAttach.getAdapter().notifyDataSetChanged();
                                // a file that the user removed while it was uploading is no longer in the list
                                if (files.contains(file))
                                    rvAttach.smoothScrollToPosition(files.indexOf(file));


                            } else {
                                // indexOf is used because positions may have shifted since the
                                // request began; a missing entry gives -1, which removeFile
                                // ignores.
                                removeFile(files.indexOf(file));

                                new NotifDialog(SendmessagetoAdminActivity.this).setType(NotifDialog.ERROR).setMessage(json.getString("Description")).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing field or non-JSON body, is
                            // treated like a failed upload: the entry is dropped and a generic
                            // error shown.
                            removeFile(files.indexOf(file));

                            new NotifDialog(SendmessagetoAdminActivity.this).setType(NotifDialog.ERROR).setMessage("خطایی رخ داده است!").show();
                        }
                    }
                });

            }

        }
        // Reached as soon as every request has been started, so a file added later starts its own
        // upload call.
        isuploading = false;
    }

    /**
     * Called from compression callbacks and the voice recorder; closes the attach dialog, gives
     * the file an id, then stores and uploads it if there is room.
     */
    public void addFile(InternalFileModel file) {


        if (dialoAddAttachType != null)
            dialoAddAttachType.dialog.cancel();

        file.setInternalId(internalIdCounter);
        internalIdCounter++;

        // At the limit the file is not stored or uploaded and no message is shown.
        if (files.size() < FILE_LIMIT) {
            files.add(file);

            adapter.addNewFile(file);

            // upload scans the whole list, so this call also starts any earlier entry that was not
            // yet started.
            if (!isuploading) {
                upload();
            }
        }


        // With 9 files, adding one makes 10 and hides the add cell; a removal back to 9 shows it
        // again.
        if (files.size() == FILE_LIMIT)
            btnAdd.setVisibility(View.GONE);
        else
            btnAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the entry at pos from both files and the adapter so their indexes stay matched, then
     * refreshes the add cell.
     */
    public void removeFile(int pos) {
        // Out-of-range positions, including -1 from indexOf on a missing file, change nothing.
        if (pos >= 0 && pos < files.size()) {
            files.remove(pos);
            adapter.removeFile(pos);
        }

        if (files.size() == FILE_LIMIT)
            btnAdd.setVisibility(View.GONE);
        else
            btnAdd.setVisibility(View.VISIBLE);

    }
}
