/*
 * Shows a bottom-bar dialog for one cookie, fetched by its id, and lets the user agree or disagree
 * with it. show() looks up the views, dims the two vote buttons, then asks ApiServices for the
 * cookie's details. When the details arrive it fills the text views, enables voting unless a
 * comment was already submitted, and starts a second request for the cookie's comments. Comments
 * appear as a preview list plus a link that opens them in a separate AlertDialog. Vote taps go to
 * callBack, and endProcess() closes the dialog.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.Volley;

import java.util.List;

import zalnetia.com.qazvin.Adapters.CookieCommentsAdapter;
import zalnetia.com.qazvin.Adapters.CookieCommentsPreviewAdapter;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.PoolComment;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.BasicBottmBarDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

public class DialogConfirmCookie extends BasicBottmBarDialog implements View.OnClickListener {
    private TextView subjectGroup;
    private TextView subject;
    private TextView address;
    private TextView message;
    private Button like;
    private Button dislike;
    private ProgressBar progressBar;
    private TextView isCommentSubmit;
    private LinearLayout btnHolder;
    private NestedScrollView nestedScrollView;
    private TextView txtSeeOtherComments;
    private RecyclerView recCommentsPrev;
    private LinearLayout linComments;
    private Context context;
    /**
     * Sent with the details request only; the comments request uses the id carried by the returned
     * model instead.
     */
    private String cookieId = "";
    /**
     * Stays null until the details response is stored, and onClick treats null as "voting not
     * possible yet".
     */
    private CookieLinkedModel model;
    /**
     * Must be set by the caller for votes to reach anyone; while it is null, taps on the vote
     * buttons are ignored.
     */
    public OnConfirmCookieDialogClick callBack = null;

    public DialogConfirmCookie(Context context, String cookieId) {
        super(context, R.layout.dialog_confirm_cookie, 0);
        this.context = context;
        this.cookieId = cookieId;
    }

    @Override
    public void show() {
        super.show();
        // The lookups run after super.show() on every call to show(), and each call also fires a
        // fresh details request.
        nestedScrollView = dialog.findViewById(R.id.nestedScrollView);
        recCommentsPrev = dialog.findViewById(R.id.recCommentsPrev);
        linComments = dialog.findViewById(R.id.linComments);
        txtSeeOtherComments = dialog.findViewById(R.id.txtSeeOtherComments);
        // Until the comments arrive, taps on this link reach onClick, which only matches the two
        // vote buttons and so does nothing.
        txtSeeOtherComments.setOnClickListener(this);

        like = dialog.findViewById(R.id.btn_agree_confirm_dialog);
        dislike = dialog.findViewById(R.id.btn_decline_confirm_dialog);
        subjectGroup = dialog.findViewById(R.id.tv_subject_group_confirm_dialog);
        subject = dialog.findViewById(R.id.tv_subject_confirm_dialog);
        address = dialog.findViewById(R.id.tv_address_confirm_dialog);
        message = dialog.findViewById(R.id.tv_message_content_confirm_dialog);
        progressBar = dialog.findViewById(R.id.progressBar);
        isCommentSubmit = dialog.findViewById(R.id.tv_is_comment_confirm_cookie_dialog);
        btnHolder = dialog.findViewById(R.id.layout_btn_confirm_cookie_dialog);
        // Both buttons start at 40% opacity with no click listener; full opacity and listeners
        // come only from the details response.
        like.setAlpha(.4f);
        dislike.setAlpha(.4f);


        // Both requests go through the app's one Volley queue.
        ApiServices.getShared().getDialogDetails(context, ApiServices.getQueue(context), cookieId, new ApiServices.OnDialogDetailsReceived() {
            @Override
            public void onReceived(final CookieLinkedModel model) {
                // Any exception while filling the views, a null model included, is printed and
                // logged, leaving the dialog as far as it got.
                try {
                    progressBar.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.VISIBLE);
                    DialogConfirmCookie.this.model = model;
                    // Already voted: the button row is hidden, a notice is shown, and the buttons
                    // keep alpha 0.4; otherwise alpha 1.0 marks them active.
                    if (model.isCommentSubmit()) {
                        btnHolder.setVisibility(View.GONE);
                        isCommentSubmit.setVisibility(View.VISIBLE);
                    } else {
                        like.setAlpha(1.0f);
                        dislike.setAlpha(1.0f);
                    }
                    // Each label is a fixed word, a space and the count in parentheses; a count of
                    // 12 gives the word followed by "(12)" after NumberHelper.toPersian.
                    like.setText("موافقم" + " " + "(" + NumberHelper.toPersian(String.valueOf(model.getCommentAgreeCount())) + ")");
                    dislike.setText("مخالفم" + " " + "(" + NumberHelper.toPersian(String.valueOf(model.getCommentDisAgreeCount())) + ")");
                    subjectGroup.setText(model.getSubjectGroupName());
                    subject.setText(model.getSubjectName());
                    address.setText(model.getAddress());
                    message.setText(model.getCookieCaption());

                    // Registered only here, so taps made before the details load reach no
                    // listener.
                    like.setOnClickListener(DialogConfirmCookie.this);
                    dislike.setOnClickListener(DialogConfirmCookie.this);

                    // recycler view
                    recCommentsPrev.setLayoutManager(new LinearLayoutManager(context));

                    // Nested so it starts only after the details succeed, and it asks for comments
                    // of model.getCookieId(), not the constructor's cookieId.
                    ApiServices.getShared().getCookieComments(context, ApiServices.getQueue(context), new ApiServices.OnCookieCommentsReceived() {
                        @Override
                        public void onRecieve(NetErrorModel error, List<PoolComment> poolComments) {
                            // On error a NotifDialog shows the server message and the comment
                            // section's visibility is left untouched.
                            if (error != null) {
                                new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                                return;
                            }

                            if (!poolComments.isEmpty()) {
                                linComments.setVisibility(View.VISIBLE);
                                recCommentsPrev.setAdapter(new CookieCommentsPreviewAdapter(context, poolComments));

                                // Replaces the earlier listener (this dialog), so the link now
                                // opens an AlertDialog showing the same poolComments through
                                // CookieCommentsAdapter.
                                txtSeeOtherComments.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Inflated with a null parent, so every tap builds a
                                            // new view and a new AlertDialog.
                                            View viewDialog = LayoutInflater.from(context).inflate(R.layout.cookie_comment_dialog, null);
                                            AlertDialog dlg = new AlertDialog.Builder(context)
                                                    .setView(viewDialog)
                                                    .create();

                                            RecyclerView rvComments = viewDialog.findViewById(R.id.rvComments);
                                            rvComments.setLayoutManager(new LinearLayoutManager(context));
                                            rvComments.setAdapter(new CookieCommentsAdapter(context, poolComments));
                                            dlg.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // An empty comment list hides the whole comment section, so the
                                // link stays on the old listener.
                                linComments.setVisibility(View.GONE);
                            }
                        }
                    }, model.getCookieId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Neshan_debug", "onReceived: " + e.getMessage());
                }


            }
        });
    }

    @Override
    public void onClick(View view) {

        // A vote needs both the loaded model and a set callBack; the callback runs first, then
        // startProcess().
        if (view.getId() == like.getId()) {
            if (model != null) {
                if (callBack != null) {
                    callBack.onAgreeClick();
                    startProcess();
                }
            }
        }

        if (view.getId() == dislike.getId()) {
            if (model != null) {
                if (callBack != null) {
                    callBack.onDeclineClick();
                    startProcess();
                }
            }
        }
    }

    /**
     * Public and not called in this class, so whoever handles the vote callback can close the
     * dialog through cancel().
     */
    public void endProcess() {

        dialog.cancel();
    }

    public void startProcess() {

    }

    /**
     * Implemented by the owner of callBack; onAgreeClick belongs to the agree button and
     * onDeclineClick to the decline button.
     */
    public interface OnConfirmCookieDialogClick {
        public void onAgreeClick();

        public void onDeclineClick();
    }

}
