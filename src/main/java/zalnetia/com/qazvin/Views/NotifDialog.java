/*
 * Shows a short notification as a full-width dialog at the top of the screen. The message, type
 * and duration are set through chained setters. Each show builds a new Dialog, picks its layout
 * from the type and writes the message into it. The dialog closes when the lly view or the outside
 * area is tapped, when back is pressed, or after the duration ends. Any error while building or
 * showing is swallowed, so a failed notification simply does not appear.
 */
package zalnetia.com.qazvin.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalnetia.com.qazvin.R;

public class NotifDialog {

    public static final int ERROR = 3;
    public static final int SUCCESS = 4;
    public static final int SUCCESS_LOGIN = 2;
    public static final int WARNING = 5;
    public static final int INFO = 6;
    public static int currentType = 0;
    public static String currentMsg = "";
    Context context;
    private String message;
    private TextView tvError;
    private int type = 0;
    /**
     * Time in milliseconds before the dialog closes by itself.
     */
    private int duration = 5000;
    /**
     * Replaced on every show, so close acts only on the most recent dialog.
     */
    Dialog dialog = null;

    public NotifDialog(Context context){
        this.context = context;
    }


    public NotifDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotifDialog setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public NotifDialog setType(int type) {
        this.type = type;
        return this;
    }


    public void show() {
        try {


            dialog = new Dialog(context, R.style.DialogSlideAnimRev);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // SUCCESS, WARNING and INFO select their own layouts. ERROR, SUCCESS_LOGIN and the
            // default 0 all fall through to the error layout.
            int layoutId = R.layout.notif_error;
            if (type == SUCCESS)
                layoutId = R.layout.notif_success;
            else if (type == WARNING)
                layoutId = R.layout.notif_warning;
            else if (type == INFO)
                layoutId = R.layout.notif_info;
            dialog.setContentView(layoutId);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //make transparent background
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.TOP);

            // Every layout must contain tvError; without it this throws, the outer catch swallows
            // it and nothing is shown.
            tvError = dialog.findViewById(R.id.tvError);
            tvError.setText(message);


            try {
                // The tap target is optional; a layout without lly keeps working and closes only
                // by timer, outside touch or back.
                LinearLayout lly = dialog.findViewById(R.id.lly);
                lly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialog.cancel();
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception e) {

            }

            // new Handler() binds to the calling thread's looper, so show must run on a looper
            // thread such as the main thread. The timer starts here, just before the dialog is
            // shown, and cancelling an already closed dialog is harmless.
            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {
                            }
                        }
                    }, duration);


            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            try {
                dialog.show();
            } catch (Exception e) {
                Log.d("heyheyError", "the error is: "+e.toString());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Must follow show. Before it, dialog is null and this throws, because unlike show it catches
     * nothing.
     */
    public void close(){
        dialog.cancel();
    }


}
