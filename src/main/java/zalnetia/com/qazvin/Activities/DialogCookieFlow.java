/*
 * Shows a full-width dialog with a transparent window background that lists the flow entries of
 * one record, loaded by cookieId through ApiServices.getCookieProfile. show() builds the window
 * and finds the views, then getData() issues the request. Its callback stores the whole profile in
 * profileModel and attaches CookieFlowAdapter, which reads profileModel.CookieFlow for both the
 * row count and each row's text. An error is reported in a NotifDialog and leaves the dialog open
 * with no list.
 */
package zalnetia.com.qazvin.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zalnetia.com.qazvin.Models.CookieFlowModel;
import zalnetia.com.qazvin.Models.CookieProfileModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

public class DialogCookieFlow implements View.OnClickListener {
    public Dialog dialog;
    private Context context;
    private ImageView btnClose;
    private ProgressBar pb;
    private String cookieId;
    private TextView tvEmpty;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;
    /**
     * Starts as an empty model and is replaced by the response in the callback; it is public, so
     * callers can read the loaded profile once the request has completed.
     */
    public CookieProfileModel profileModel = new CookieProfileModel();


    public DialogCookieFlow(Context context, String cookieId) {
        this.context = context;
        this.cookieId = cookieId;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cookie_flow_list);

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

        pb = dialog.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        tvEmpty = dialog.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        rv = dialog.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);

        // Must run after the lookups above, since it uses pb, tvEmpty and rv; the response arrives
        // through a callback after the dialog is shown.
        getData();
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    private void getData() {

        pb.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);

        ApiServices.getShared().getCookieProfile(context, ApiServices.getQueue(context), new ApiServices.OnCookieProfileRecieved() {
            @Override
            public void onCookieProfileRecieved(NetErrorModel error, CookieProfileModel data) {
            // profileModel is replaced before the error check, so after a failed request it holds
            // whatever the callback passed in. The adapter is attached only on success, so no rows
            // are bound from it in that case.
            pb.setVisibility(View.GONE);
            profileModel = data;
                if (error != null) {
                    new NotifDialog(context).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                    return;
                }
                // An empty flow list shows tvEmpty and still attaches an adapter with zero rows.
                if (data.CookieFlow.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                rv.setAdapter(new CookieFlowAdapter(context));
            }
        }, cookieId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                try {
                    dialog.cancel();
                } catch (Exception e) {

                }
                break;
        }
    }

    public class CookieFlowAdapter extends RecyclerView.Adapter<CookieFlowAdapter.ViewHolder> {

        private Context context;

        public CookieFlowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CookieFlowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_cookie_flow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CookieFlowAdapter.ViewHolder holder, final int position) {
            // Rows follow the order of profileModel.CookieFlow as received.
            final CookieFlowModel model = profileModel.CookieFlow.get(position);

            // The date and department go through NumberHelper.toPersian, while the status names,
            // user name and description are shown as received.
            holder.tvDate.setText(NumberHelper.toPersian(model.CookieFlowActionTimeSolar));
            holder.tvDepartement.setText(NumberHelper.toPersian(model.DepartmentName));

            holder.tvStatusFrom.setText(model.PreCookieStatusName);
            holder.tvStatusTo.setText(model.CookieStatusName);

            holder.tvUser.setText(model.UserFullName);
            holder.tvFlow.setText(model.CookieFlowDesc);


        }

        @Override
        public int getItemCount() {
            // Counts the same list that onBindViewHolder reads; because the adapter is attached
            // only after a successful load, profileModel then holds the response.
            return profileModel.CookieFlow.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvDate;
            public TextView tvDepartement;
            public TextView tvUser;
            public TextView tvStatusFrom;
            public TextView tvStatusTo;
            public TextView tvFlow;

            public ViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvDepartement = itemView.findViewById(R.id.tvDepartement);
                tvUser = itemView.findViewById(R.id.tvUser);
                tvStatusFrom = itemView.findViewById(R.id.tvFromStatus);
                tvStatusTo = itemView.findViewById(R.id.tvToStatus);
                tvFlow = itemView.findViewById(R.id.tvFlow);
            }

            @Override
            public void onClick(View v) {
            }
        }
    }

}
