/*
 * Wraps a Dialog shown as a full-width sheet pinned to the bottom of the screen, with no title, no
 * dimming and a transparent window background. The constructor runs init and then
 * setCancelable(true), so dialog is ready as soon as the object exists. Calling init again
 * replaces that dialog.
 */
package zalnetia.com.qazvin.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import zalnetia.com.qazvin.R;

public class BasicBottmBarDialog {
    public Context context;
    public Dialog dialog;
    public int layoutId;
    public int heightWeight;

    public BasicBottmBarDialog(Context context, int layoutId, int heightWeight) {
        this.context = context;
        this.layoutId = layoutId;
        this.heightWeight = heightWeight;

        init();
        setCancelable(true);
    }

    public void init() {
        dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //make transparent background
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps every window setting except the ones changed
        // below.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A heightWeight of 0 means wrap the content. Any other value is used as the window height
        // in pixels, or as a LayoutParams constant such as MATCH_PARENT.
        if (heightWeight == 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = heightWeight;
        }

        window.setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Governs both touches outside the sheet and the back button, and returns this so calls can be
     * chained.
     */
    public BasicBottmBarDialog setCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return this;
    }

    public void cancel() {
        dialog.cancel();
    }

    /**
     * Exceptions from showing, such as a context that can no longer host windows, are swallowed,
     * and nothing is shown.
     */
    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }


}
