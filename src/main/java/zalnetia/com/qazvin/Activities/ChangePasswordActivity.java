/*
 * Lets the user change their password. Three fields are checked locally, then a change request is
 * sent with the stored username, the current password and the new one. A progress dialog covers
 * the request and is cancelled in the callback. A server error is shown as a dialog and leaves the
 * screen open, while success shows a confirmation and closes the screen one second later.
 */
package zalnetia.com.qazvin.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnBack;
    private Button btnDone;
    private EditText edtOldPassword, edtNewPassword, edtConfirmNewPassword;

    /**
     * Both buttons share this activity's onClick, which tells them apart by view id.
     */
    private void findIds() {
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtConfirmNewPassword = findViewById(R.id.edtConfirmNewPassword);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findIds();
    }

    @Override
    public void onClick(View view) {
        // The checks run in order, and the first failure shows an error dialog and returns without
        // sending anything. The current password must not be empty, the new password must have at
        // least 6 characters, and the confirmation must equal it character for character. For
        // example, a new password "abc12" fails the length check even when the confirmation
        // matches.
        if (view.getId() == btnDone.getId()) {
            if (edtOldPassword.getText().length() == 0) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("لطفا پسورد فعلی خود را وارد نمایید").show();
                return;
            }
            if (edtNewPassword.getText().length() < 6) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("رمز عبور انتخابی باید حداقل 6 کاراکتر باشد").show();
                return;
            }
            if (!edtNewPassword.getText().toString().equals(edtConfirmNewPassword.getText().toString())) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("تکرار رمز عبور اشتباه است").show();
                return;
            }
            // The dialog is cancelled as the first step of the callback, for success and error
            // alike.
            MyProgressDialog.show(this, "در حال ارسال اطلاعات ...");
            ApiServices.getShared().changePassword(this, ApiServices.getQueue(this), new ApiServices.OnPasswordChanged() {
                @Override
                public void onChange(NetErrorModel error) {
                    MyProgressDialog.cancel();
                    if (error != null) {
                        new NotifDialog(ChangePasswordActivity.this).setType(NotifDialog.ERROR).setMessage(error.getMessage()).show();
                    } else {
                        new NotifDialog(ChangePasswordActivity.this).setType(NotifDialog.SUCCESS).setMessage("تغییر رمز عبور با موفقیت انجام شد!").show();
                        // The screen closes one second after the success dialog appears. On error
                        // it stays open with the fields as typed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                }
            }, SpHandler.get(this).getUsername(), edtOldPassword.getText().toString(), edtNewPassword.getText().toString());
        }
        if (view.getId() == R.id.btnBack) {
            onBackPressed();
        }
    }
}
