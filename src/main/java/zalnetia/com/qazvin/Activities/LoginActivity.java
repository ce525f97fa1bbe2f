package zalnetia.com.qazvin.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import zalnetia.com.qazvin.Activities.Main.MainActivity;
import zalnetia.com.qazvin.DataHandler;
import zalnetia.com.qazvin.Models.UserModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Cache.HSp;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * The launcher: logs the user in and opens the home screen, or goes straight on to it when
 * "remember me" was ticked at the last log in. A forgotten password is asked of the server here.
 */
public class LoginActivity extends AppCompatActivity {

    /** The SpHandler key of the logged-in user, kept whole for DataHandler.loginResponse. */
    private static final String LOGIN_RESPONSE = "loginResponse";
    private EditText edtUserName, edtPassword;
    private CheckBox chkRememberMe;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpHandler session = SpHandler.get(this);
        if (new LoginSharedPrefManager(this).getCheckBox() && !session.getUserId().isEmpty()) {
            DataHandler.loginResponse = new Gson().fromJson(session.getData(LOGIN_RESPONSE), UserModel.class);
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        queue = ApiServices.getQueue(this);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        chkRememberMe = findViewById(R.id.chkRememberMe);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        findViewById(R.id.txtForgotPassword).setOnClickListener(v -> forgotPassword());
    }

    /** Empty fields go to the server too, which refuses them like a wrong password. */
    private void login() {
        MyProgressDialog.show(this, "در حال ورود ...");
        ApiServices.getShared().login(this, queue, (error, user) -> {
            MyProgressDialog.cancel();
            if (error != null) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("نام کاربری یا رمز عبور اشتباه است").show();
                return;
            }
            SpHandler session = SpHandler.get(this);
            session.setUserId(user.getUserId());
            session.setUsername(user.getUserName());
            session.setFirstName(user.getFirstName());
            session.setLastName(user.getLastName());
            session.setData(LOGIN_RESPONSE, new Gson().toJson(user));
            DataHandler.loginResponse = user;
            new LoginSharedPrefManager(this).setCheckBox(chkRememberMe.isChecked());
            openMain();
        }, edtUserName.getText().toString(), edtPassword.getText().toString());
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** Asks for the user name and cell phone; the server sends a new password and says so. */
    private void forgotPassword() {
        View view = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        EditText userName = view.findViewById(R.id.edtUserName);
        EditText phone = view.findViewById(R.id.edtPhone);
        userName.setText(edtUserName.getText());
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.btnSend).setOnClickListener(v -> {
            dialog.dismiss();
            MyProgressDialog.show(this, "در حال ارسال اطلاعات ...");
            ApiServices.getShared().forgotPassword(this, queue, (error, message) -> {
                MyProgressDialog.cancel();
                new NotifDialog(this).setType(error == null ? NotifDialog.SUCCESS : NotifDialog.ERROR)
                        .setMessage(error == null ? message : error.getMessage()).show();
            }, userName.getText().toString(), phone.getText().toString());
        });
        dialog.show();
    }

    /**
     * The "remember me" box, in its own preference file: log out turns it off after it clears
     * SpHandler.
     */
    public static class LoginSharedPrefManager {
        private static final String PREF_NAME = "login";
        private static final String REMEMBER_ME = "RememberMe";
        private final HSp hSp;

        public LoginSharedPrefManager(Context context) {
            hSp = new HSp(context.getApplicationContext());
        }

        public void setCheckBox(boolean checked) {
            hSp.saveToPreferences(PREF_NAME, REMEMBER_ME, String.valueOf(checked));
        }

        public boolean getCheckBox() {
            return Boolean.parseBoolean(hSp.readFromPreferences(PREF_NAME, REMEMBER_ME, "false"));
        }
    }
}
