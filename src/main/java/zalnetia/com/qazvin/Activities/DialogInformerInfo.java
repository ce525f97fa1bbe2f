/*
 * Shows a full-width dialog with the informer's contact details for one record, fetched by roleId
 * and cookieId through ApiServices.getCartableInformer. show() finds the six text views and the
 * spinner, then getData() starts the request. The callback fills each view whose value is
 * non-null. On error it shows a NotifDialog and closes this dialog.
 */
package zalnetia.com.qazvin.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zalnetia.com.qazvin.Models.InformerModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

public class DialogInformerInfo implements View.OnClickListener {
    public Dialog dialog;
    private Context context;
    private ImageView btnClose;
    private ProgressBar pb;
    private String roleId;
    private String cookieId;
    private TextView UserAddress;
    private TextView UserNationalCode;
    private TextView UserMobile;
    private TextView UserTel;
    private TextView UserLastName;
    private TextView UserName;

    public DialogInformerInfo(Context context, String roleId, String cookieId) {
        this.context = context;
        this.roleId = roleId;
        this.cookieId = cookieId;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_informer_info);
        // A transparent window background leaves the layout's own background as the only one
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        UserAddress = dialog.findViewById(R.id.UserAddress);
        UserNationalCode = dialog.findViewById(R.id.UserNationalCode);
        UserMobile = dialog.findViewById(R.id.UserMobile);
        UserTel = dialog.findViewById(R.id.UserTel);
        UserLastName = dialog.findViewById(R.id.UserLastName);
        UserName = dialog.findViewById(R.id.UserName);
        pb = dialog.findViewById(R.id.pb);

        // getData() needs pb and the text views found above, so it runs after the lookups and
        // before dialog.show(); any exception from show() is ignored.
        getData();
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void getData() {
        // The spinner is made visible here and hidden only when the callback arrives.
        pb.setVisibility(View.VISIBLE);
        ApiServices.getShared().getCartableInformer(context, ApiServices.getQueue(context), new ApiServices.OnInformerInfoRecieved() {
            @Override
            public void onInformerInfoRecieved(NetErrorModel error, InformerModel model) {
                pb.setVisibility(View.GONE);

                // On error the notification is shown first and then this dialog is cancelled, so
                // none of the fields are filled.
                if (error != null) {
                    new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                    dialog.cancel();
                    return;
                }
                // Each field is set only when non-null, so a missing value leaves that view with
                // its layout text. Address, national code and both phone numbers pass through
                // NumberHelper.toPersian, while the names are shown as received.
                if (model.InformerAddress != null) {
                    UserAddress.setText(NumberHelper.toPersian(model.InformerAddress));
                }
                if (model.InformerNationalCode != null) {
                    UserNationalCode.setText(NumberHelper.toPersian(model.InformerNationalCode));
                }
                if (model.InformerCellPhone != null) {
                    UserMobile.setText(NumberHelper.toPersian(model.InformerCellPhone));
                }
                if (model.InformerPhone != null) {
                    UserTel.setText(NumberHelper.toPersian(model.InformerPhone));
                }
                if (model.InformerLastName != null) {
                    UserLastName.setText(model.InformerLastName);
                }
                if (model.InformerFirstName != null) {
                    UserName.setText(model.InformerFirstName);
                }
            }
        }, roleId, cookieId);
    }

    @Override
    public void onClick(View v) {
        // Only btnClose is routed here; a failure while cancelling is ignored.
        switch (v.getId()) {
            case R.id.btnClose:
                try {
                    dialog.cancel();
                } catch (Exception e) {

                }
                break;
        }
    }
}
