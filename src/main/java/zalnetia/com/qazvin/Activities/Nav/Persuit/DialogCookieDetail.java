/*
 * Full-screen dialog that lists a cookie's detail rows, each shown as "caption : value", and
 * offers a button that opens the flow dialog for the cookie's id. A caller constructs it with a
 * context and a CookieModel and then calls show. show builds the window, binds the views, starts
 * getData and displays the dialog. The response callback installs the adapter when results arrive.
 * On error no adapter is set, so the list stays empty and no message appears.
 */
package zalnetia.com.qazvin.Activities.Nav.Persuit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import zalnetia.com.qazvin.Activities.DialogCookieFlow;
import zalnetia.com.qazvin.Models.CookieModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;

public class DialogCookieDetail implements View.OnClickListener {

    private Context context;
    private CookieModel model;
    /**
     * Null until show runs, so onClick and any outside use depend on show having been called.
     */
    public Dialog dialog;
    private ImageView btnBack;
    private Button btnShowFlow;
    private AVLoadingIndicatorView pb;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;


    public DialogCookieDetail(Context context,CookieModel model) {
        this.context = context;
        this.model = model;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cookie_detail);
        // The background is transparent and the dim behind the dialog is turned off, so only the
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the window's current attributes before changing only width and height to
        // MATCH_PARENT, which keeps the other window settings as they were.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        rv = dialog.findViewById(R.id.rv);
        pb = dialog.findViewById(R.id.pb);
        btnBack = dialog.findViewById(R.id.btnBack);
        btnShowFlow = dialog.findViewById(R.id.btnShowFlow);
        pb.setVisibility(View.GONE);
        btnBack.setOnClickListener(this);
        btnShowFlow.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // The request starts before the dialog is shown, and its results fill rv whenever the
        // callback runs.
        getData();
        // Any exception thrown while showing is caught and ignored: the dialog then does not
        // appear, and the app does not crash.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void getData() {
        pb.setVisibility(View.VISIBLE);
        // The details are requested by the cookie's tracking number, passed as the last argument
        // after the callback.
        ApiServices.getShared().getCookieDetails(context, ApiServices.getQueue(context), new ApiServices.OnCookieDetailsResponseRecieved() {
            @Override
            public void onGetSubjectResponseRecieved(NetErrorModel error, ArrayList<CookieDetailModel> results) {
                pb.setVisibility(View.GONE);
                if (error == null) {
                    rv.setAdapter(new CookieDetailAdapter(results));
                }

            }
        },model.getCookieTrackingNo());
    }

    @Override
    public void onClick(View v) {
        // Two separate checks, not an else-chain; each tap matches at most one of these ids.
        if (v.getId() == R.id.btnShowFlow) {
            new DialogCookieFlow(context, model.getCookieId()).show();
        }
        if (v.getId() == R.id.btnBack) {
            dialog.cancel();
        }
    }

    public class CookieDetailAdapter extends RecyclerView.Adapter<CookieDetailAdapter.ViewHolder> {
        ArrayList<CookieDetailModel> data = new ArrayList<>();

        public CookieDetailAdapter(ArrayList<CookieDetailModel> data) {
            this.data = data;
        }

        @Override
        public CookieDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_cookie_detail, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CookieDetailAdapter.ViewHolder holder, int position) {

            // Builds the row text by concatenation. For example, caption "Area" and value "5" give
            // "Area : 5", and a null value prints as "null".
            holder.tv.setText(data.get(position).getCaption() + " : " + data.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tvContent);
            }
        }
    }
}
