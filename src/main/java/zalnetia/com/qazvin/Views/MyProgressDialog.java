/*
 * Keeps a single, app-wide modal progress dialog in a static field. show dismisses any previous
 * one first, so at most one is visible at a time. The dialog cannot be cancelled by the user, so
 * cancel must be called to close it.
 */
package zalnetia.com.qazvin.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import zalnetia.com.qazvin.R;

public class MyProgressDialog {

    private static AlertDialog dialog;

    public static void show(Context context,String title){
        cancel();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.my_progress_dialog_layout,null);


        TextView txtTitle = layout.findViewById(R.id.txtTitle);

        txtTitle.setText(title);

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Before any show, dialog is null and this does nothing. The reference is kept after
     * dismissing.
     */
    public static void cancel(){
        if (dialog != null )
        dialog.dismiss();
    }

}
