/*
 * Shows a list of cookie records found by a server search for a chosen role. On create, the
 * activity loads the user's roles through ApiServices and then opens a DialogSearchFilter. The
 * filter's callback stores the chosen role id and runs a search, and its result replaces the list
 * with a fresh CookieListAdapter. The stored role id is reused by the row actions: the visited
 * update and the attachment and informer dialogs. Each row can expand to show more detail and can
 * open map, attachment, flow or informer screens. checkLocationEnabled checks the device location
 * providers on its own and offers the system settings when both are off.
 */
package zalnetia.com.qazvin.Activities.Nav.Search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Activities.DialogCartableAttachmentList;
import zalnetia.com.qazvin.Activities.DialogCookieFlow;
import zalnetia.com.qazvin.Activities.DialogInformerInfo;
import zalnetia.com.qazvin.Activities.DirectionActivity;
import zalnetia.com.qazvin.Activities.Nav.Cartable.SimpleRoleModel;
import zalnetia.com.qazvin.Models.CookieSearchModel;
import zalnetia.com.qazvin.Models.RoleFilterViewModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * Acts as the click listener for the filter button; the back image gets its own anonymous listener
 * in findIds.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgBack;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;
    private AVLoadingIndicatorView pb;
    private ImageView btnSearch;
    private ArrayList<RoleFilterViewModel> filters = new ArrayList<>();
    private TextView tvEmpty;

    /**
     * Holds the last search result, and row click handlers index it by adapter position. After a
     * successful search it is set to the same list the adapter was built from, so cookies and the
     * adapter's data refer to the same items.
     */
    private List<CookieSearchModel> cookies = new ArrayList<>();
    private ArrayList<SimpleRoleModel> roles = new ArrayList<>();
    /**
     * Stays empty until the filter dialog reports a role; searches and row actions send whatever
     * value it holds at that moment.
     */
    private String selectedRoleId = "";
    /**
     * Written only by checkLocationEnabled; because these are fields, a provider query that throws
     * keeps the value from the previous call.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Points at the most recently opened filter dialog; each openFilterDialog call builds a new
     * one.
     */
    DialogSearchFilter di = null;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The spinner and
     * empty-state text start hidden and are shown only by the network callbacks.
     */
    private void findIds() {
        imgBack = findViewById(R.id.imgBack);
        rv = findViewById(R.id.rv);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        btnSearch = findViewById(R.id.btnFilter);
        btnSearch.setOnClickListener(this);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findIds();
        // Vertical and not reversed, so the first search result appears at the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // Starts the role request at once, so the filter dialog opens without any tap once roles
        // arrive.
        getData();
    }

    public void getData() {
        pb.setVisibility(View.VISIBLE);
        // The requests go through the app's one Volley queue. On success
        // the roles are kept and the filter dialog opens by itself; on error the spinner hides and
        // nothing else is shown.
        ApiServices.getShared().getRoles(this, ApiServices.getQueue(this), new ApiServices.OnRolesRecieved() {
            @Override
            public void onRolesRecieved(NetErrorModel error, ArrayList<SimpleRoleModel> roles) {
                pb.setVisibility(View.GONE);
                if (error == null) {
                    // Keeps the server's role list for later dialogs. If this request fails, roles
                    // stays empty, and onClick then ignores the filter button.
                    SearchActivity.this.roles = roles;
                    openFilterDialog();
                }
            }
        });
    }

    /**
     * Builds the dialog from the current roles each time, so a reopened dialog starts from the
     * dialog's own defaults rather than the last choices.
     */
    private void openFilterDialog() {
        di = new DialogSearchFilter(this, roles);
        di.listener = new DialogSearchFilter.OnCartableFilltered() {
            @Override
            public void onCartableFiltered(String roleId, String sentDateFrom, String sentDateUntil, String confirmedDateFrom, String confirmedDateUntil
                    , String trackingNo, String informerName, String informerPhone, String cookieText) {
                Log.d("heyhey", "the roleId is: " + roleId);
                // Stored before searching, because searchData reads the field rather than a
                // parameter, and row actions reuse it later.
                selectedRoleId = roleId;
                // Only the tracking number passes through NumberHelper.toEnglish before it is
                // sent; the other filter values go through unchanged.
                searchData(sentDateFrom, sentDateUntil, confirmedDateFrom, confirmedDateUntil, NumberHelper.toEnglish(trackingNo), informerName, informerPhone, cookieText);
            }
        };
        di.show();
    }

    @Override
    public void onClick(View view) {
        // Compares view ids; in this activity only the filter button is registered with this
        // listener.
        if (view.getId() == btnSearch.getId()) {
            // Roles are filled only by a successful getData, so with no roles a tap does nothing.
            if (roles.size() > 0) {
                openFilterDialog();
            }
        }
    }

    /**
     * Sends the query with the stored role id. The call passes its arguments in a different order
     * than this method takes them: role, tracking number, text, confirmed from and until, sent
     * from and until, phone, then name.
     */
    private void searchData(String sentDateFrom, String sentDateUntil, String confirmedDateFrom, String confirmedDateUntil
            , String trackingNo, String informerName, String informerPhone, String cookieText) {
        pb.setVisibility(View.VISIBLE);
        Log.d("heyhey", "the roleId in searchData() is: " + selectedRoleId + "trackingNo: " + trackingNo +
                "cookieTxt: " + cookieText + "confirmedFrom: " + confirmedDateFrom + " , sentFrom: " + sentDateFrom + " , informerPhone: " + informerPhone + " infNAme: " + informerName);
        ApiServices.getShared().searchList(this, ApiServices.getQueue(this), new ApiServices.OnSearchCookieResponseRecieved() {
            @Override
            public void onReceived(NetErrorModel error, List<CookieSearchModel> s) {
                pb.setVisibility(View.GONE);
                // On failure the server message is shown, and the list, the cookies field and the
                // empty text keep their previous state.
                if (error != null) {
                    new NotifDialog(SearchActivity.this).setMessage(error.getMessage()).setType(NotifDialog.ERROR).show();
                    return;
                }
                // Refills cookies from the result and builds a new adapter, so any expanded state
                // from an earlier search is dropped.
                cookies.clear();
                cookies.addAll(s);
                rv.setAdapter(new CookieListAdapter(s));

                // Shows the empty text only for an empty result. For example, 3 results show 3
                // rows and hide it, while 0 results show no rows and make it visible.
                if (s != null) {
                    cookies = s;
                    if (s.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }

            }
        }, selectedRoleId, trackingNo, cookieText, confirmedDateFrom, confirmedDateUntil, sentDateFrom, sentDateUntil, informerPhone, informerName);
    }

    /**
     * Keeps the list it is given by reference. Expanded and visited flags live on the model
     * objects, so they survive rebinding of recycled holders.
     */
    private class CookieListAdapter extends RecyclerView.Adapter<CookieListAdapter.ViewHolder> {
        List<CookieSearchModel> data = new ArrayList<>();

        public CookieListAdapter(List<CookieSearchModel> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passes the parent so layout params are resolved, but does not attach, since
            // RecyclerView adds the row itself.
            View view = SearchActivity.this.getLayoutInflater().inflate(R.layout.cell_cookie_v2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CookieSearchModel m = data.get(position);
            holder.onBind(m, position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up each row's views once. The shared onClick handles map, attachment, flow,
         * collapse and informer taps. onBind attaches per-item listeners for expand, message text
         * and address.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvOrgUnit;
            public TextView txtCartableTime;
            public TextView txtPriorityName;
            public TextView tvAttachmentCount;
            public TextView txtHintCount;
            public TextView txtPersuitsCount;
            public TextView txtLinkedCount;
            public TextView txtCartableText;
            public TextView txtCodeTitle;
            private ImageView imgStatus;
            private ImageView imgDeadLineFinished;
            public TextView txtDeadlineTime;
            public TextView txtUserEstimatedDeadLineTimeSolar;
            public TextView txtActionTime;
            public TextView txtShowOnMap;
            public RelativeLayout linUserEstimatedDeadLineTimeSolar;

            //====Layout
            public RelativeLayout llyInformer;
            public RelativeLayout llyAttachs;
            public RelativeLayout llyFlow;
            public TextView tvSubject;
            public TextView tvSubjectGroup;
            public TextView tvDate;
            public TextView tvCode;
            public TextView tvStatus;
            public TextView tvAddress;
            public TextView tvFunctionalArea;


            public RelativeLayout relExpand;
            public RelativeLayout relCollapse;
            public LinearLayout bottomPart;
            public LinearLayout topPart, lly;

            private ImageView imgAttach;
            public TextView tvMessage;
            private ImageView imgShowOnMap;
            private Button btnBazkhord;
            public EditText etWorkFlow;
            private View separator;
            public TextView tvCookieCode;

            /**
             * Wires most clickable parts to this holder's onClick. The expand, message text and
             * address listeners are set again in onBind so that they can capture each item's
             * model.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvOrgUnit = itemView.findViewById(R.id.tvOrgUnit);
                txtCartableText = itemView.findViewById(R.id.txtCartableText);
                imgAttach = itemView.findViewById(R.id.imgAttach);
                imgAttach.setOnClickListener(this);
                txtCodeTitle = itemView.findViewById(R.id.txtCodeTitle);
                imgDeadLineFinished = itemView.findViewById(R.id.imgDeadLineFinished);
                separator = itemView.findViewById(R.id.separator);
                imgStatus = itemView.findViewById(R.id.imgStatus);
                tvAttachmentCount = itemView.findViewById(R.id.tvAttachmentCount);
                txtPriorityName = itemView.findViewById(R.id.txtPriorityName);
                txtLinkedCount = itemView.findViewById(R.id.txtLinkedCount);
                txtPersuitsCount = itemView.findViewById(R.id.txtPersuitsCount);
                txtHintCount = itemView.findViewById(R.id.txtHintCount);
                txtCartableTime = itemView.findViewById(R.id.txtCartableTime);
                llyInformer = itemView.findViewById(R.id.llyInformer);
                llyInformer.setOnClickListener(this);
                llyAttachs = itemView.findViewById(R.id.llyAttachs);
                llyAttachs.setOnClickListener(this);
                imgShowOnMap = itemView.findViewById(R.id.imgShowOnMap);
                imgShowOnMap.setOnClickListener(this);
                tvSubject = itemView.findViewById(R.id.tvSubject);
                llyFlow = itemView.findViewById(R.id.llyFlow);
                llyFlow.setOnClickListener(this);
                lly = itemView.findViewById(R.id.lly);
                lly.setOnClickListener(this);
                topPart = itemView.findViewById(R.id.topPart);
                bottomPart = itemView.findViewById(R.id.bottomPart);
                relExpand = itemView.findViewById(R.id.relExpand);
                relCollapse = itemView.findViewById(R.id.relCollapse);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvCode = itemView.findViewById(R.id.tvCode);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvFunctionalArea = itemView.findViewById(R.id.tvFunctionalArea);
                tvDate = itemView.findViewById(R.id.tvSendTime);
                tvSubjectGroup = itemView.findViewById(R.id.tvSubjectGroup);
                lly.setOnClickListener(this);
                tvAddress.setOnClickListener(this);
                relExpand.setOnClickListener(this);
                relCollapse.setOnClickListener(this);
            }

            /**
             * Holders are recycled, so the row is first reset to collapsed and then reopened only
             * if the model is marked expanded.
             */
            public void onBind(final CookieSearchModel m, final int position) {
                bottomPart.setVisibility(View.GONE);
                relCollapse.setVisibility(View.GONE);
                relExpand.setVisibility(View.VISIBLE);
                if (m.isExpanded()) {
                    bottomPart.setVisibility(View.VISIBLE);
                    relCollapse.setVisibility(View.VISIBLE);
                    relExpand.setVisibility(View.GONE);

                }
                // Captures this item's model and bind position. A tap marks the item expanded,
                // redraws all rows so onBind applies the state, and reports the visit to the
                // server.
                relExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        relExpand.setVisibility(View.GONE);
                        relCollapse.setVisibility(View.VISIBLE);
                        data.get(position).setExpanded(true);
                        notifyDataSetChanged();
                        updateVisitedCartable(position, m.getCookieId());
                    }
                });
                // The map icon appears only when both coordinates are non-null and non-empty; the
                // click handler repeats this check before navigating.
                if (m.getLatitude() == null || m.getLatitude().equals("") || m.getLongitude() == null || m.getLongitude().equals("")) {
                    imgShowOnMap.setVisibility(View.GONE);
                } else {
                    imgShowOnMap.setVisibility(View.VISIBLE);
                }
                // The count arrives as a string. For "0" the icon becomes INVISIBLE and keeps its
                // space; for "2" it becomes VISIBLE. An empty string leaves whatever visibility
                // the recycled view had.
                if (!m.getCookieAttachmentsCount().equals("")) {
                    if (Integer.parseInt(m.getCookieAttachmentsCount()) > 0) {
                        imgAttach.setVisibility(View.VISIBLE);
                    } else {
                        imgAttach.setVisibility(View.INVISIBLE);
                    }
                }
                // Unvisited records show their code in bold. Typeface.create with NORMAL builds a
                // non-bold face from the current one, so a recycled bold row is reset.
                if (!m.isVisitedCartable()) {
                    tvCode.setTypeface(tvCode.getTypeface(), Typeface.BOLD);
                    txtCodeTitle.setTypeface(txtCodeTitle.getTypeface(), Typeface.BOLD);
                } else {
                    tvCode.setTypeface(Typeface.create(tvCode.getTypeface(), Typeface.NORMAL));
                    txtCodeTitle.setTypeface(Typeface.create(txtCodeTitle.getTypeface(), Typeface.NORMAL));
                }
                txtCartableText.setText(NumberHelper.toPersian(m.getCookieText()));
                // Opens the full message in a dialog only when there is text, since the row may
                // show it cut short.
                txtCartableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(m.getCookieText() == null) && !m.getCookieText().equals(""))
                            showDetailDialog("متن پیام", m.getCookieText());
                    }
                });
                tvAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(m.getInformAddress() == null) && !m.getInformAddress().equals(""))
                            showDetailDialog("نشانی", m.getInformAddress());
                    }
                });
                tvAddress.setText(NumberHelper.toPersian(m.getInformAddress()));
                // Prefixing "" turns a null value into the text "null", and replaceAll removes it,
                // so a missing field shows blank. For example, null becomes "" and 123 becomes
                // "123" before digit conversion.
                tvCode.setText(NumberHelper.toPersian(("" + m.getCookieTrackingNo()).replaceAll("null", "")));
                tvOrgUnit.setText(NumberHelper.toPersian(("" + m.getDepartmentName()).replaceAll("null", "")));
                txtPriorityName.setText(NumberHelper.toPersian(("" + m.getSubjectPriorityName()).replaceAll("null", "")));
                tvSubjectGroup.setText(m.getSubjectGroupName());
                tvSubject.setText(m.getSubjectName());
                tvStatus.setText(("" + m.getCookieStatusName()).replaceAll("null", ""));
                txtCartableTime.setText(NumberHelper.toPersian(("" + m.getCookieSubmitTimeSolar()).replaceAll("null", "")));
                // Wraps the count in the label before converting digits; for example, "3" becomes
                // "( 3 )" followed by the label text, with the digit then passed through
                // toPersian.
                tvAttachmentCount.setText(NumberHelper.toPersian(String.format("( %s ) پیوست", m.getCookieAttachmentsCount())));
                txtHintCount.setText(NumberHelper.toPersian(String.valueOf(m.getCookieHintsCount())));
                txtPersuitsCount.setText(NumberHelper.toPersian(String.valueOf(m.getCookiePersuitsCount())));
                txtLinkedCount.setText(NumberHelper.toPersian(String.valueOf(m.getCookieLinkedCount())));

            }

            /**
             * Dispatches by view id. The map check is a separate if, and the rest form one else-if
             * chain; each id matches at most one branch.
             */
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.imgShowOnMap) {
                    // Reads the tapped item from cookies by its current adapter position, then
                    // passes its latitude, longitude and address text to DirectionActivity as
                    // extras.
                    CookieSearchModel m = cookies.get(getAdapterPosition());
                    if (!(m.getLatitude() == null) && !(m.getLongitude() == null) && !m.getLatitude().equals("") && !m.getLongitude().equals("")) {
                        Intent intent = new Intent(SearchActivity.this, DirectionActivity.class);
                        intent.putExtra("address_lat", m.getLatitude());
                        intent.putExtra("address_long", m.getLongitude());
                        intent.putExtra("address_txt", m.getInformAddress());
                        startActivity(intent);
                    } else {
                        new NotifDialog(SearchActivity.this).setMessage("آدرس قابل نمایش روی نقشه نیست !").setType(NotifDialog.ERROR).show();
                    }
                }

                // Both the attachment area and the attachment icon open the same dialog, scoped to
                // the stored role and this record's id and status.
                if (view.getId() == llyAttachs.getId() || view.getId() == R.id.imgAttach) {
                    CookieSearchModel m = cookies.get(getAdapterPosition());
                    DialogCartableAttachmentList dialog = new DialogCartableAttachmentList(SearchActivity.this,
                            selectedRoleId, m.getCookieId(), m.getCookieStatusId(), DialogCartableAttachmentList.Type.search);
                    dialog.show();
                } else if (view.getId() == R.id.llyFlow) {
                    // The flow dialog needs only the record id, with no role.
                    DialogCookieFlow dialog = new DialogCookieFlow(SearchActivity.this, data.get(getAdapterPosition()).getCookieId());
                    dialog.show();
                } else if (view.getId() == R.id.relCollapse) {
                    relCollapse.setVisibility(View.GONE);
                    relExpand.setVisibility(View.VISIBLE);
                    data.get(getAdapterPosition()).setExpanded(!data.get(getAdapterPosition()).isExpanded());
                    notifyDataSetChanged();
                } else if (view.getId() == R.id.llyInformer) {
                    // Opens informer details for this record under the stored role id.
                    CookieSearchModel m = cookies.get(getAdapterPosition());
                    DialogInformerInfo dialogInformerInfo = new DialogInformerInfo(SearchActivity.this, selectedRoleId,
                            m.getCookieId());
                    dialogInformerInfo.show();
                }
            }

            /**
             * The single button has no listener, so tapping it only dismisses the dialog.
             */
            private void showDetailDialog(String title, String content) {
                new AlertDialog.Builder(SearchActivity.this)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("بستن", null)
                        .show();
            }

            /**
             * Tells the server this record was seen under the stored role. The callback marks the
             * item visited and rebinds that one row whatever err holds, so the code text drops its
             * bold. pos is the position captured at bind time.
             */
            private void updateVisitedCartable(final int pos, String cookieId) {
                ApiServices.getShared().updateCartableVisited(SearchActivity.this, ApiServices.getQueue(SearchActivity.this), new ApiServices.OnCartableVisitedReceivied() {
                    @Override
                    public void onReceive(NetErrorModel err) {
                        data.get(pos).setVisitedCartable(true);
                        notifyItemChanged(pos);
                    }
                }, selectedRoleId, cookieId);
            }

        }
    }

    /**
     * Queries both providers and returns only the GPS flag, so a device with only network location
     * on gets false. Exceptions from a query are swallowed and leave that flag unchanged. When
     * both are off, the dialog is shown without blocking, so the method returns before the user
     * answers. The positive button opens the system location settings and sets gps_enabled for
     * later readers.
     */
    public boolean checkLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            new AlertDialog.Builder(this)
                    .setMessage("لطفا لوکیشن را فعال کنید")
                    .setPositiveButton("باز کردن لوکیشن", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            gps_enabled = true;
                        }
                    })
                    .setNegativeButton("لغو", null)
                    .show();
        }

        if (gps_enabled && network_enabled == true) {
        }

        return gps_enabled;
    }
}
