/*
 * Shows the user's sent cookies, fetched through ApiServices, in a RecyclerView of expandable
 * cards, and filters them locally as the user types. onCreate binds the views, attaches a
 * TextWatcher and then calls getData. A successful response replaces the cookies list and installs
 * a fresh adapter. Typing more than two characters routes through internalSearchData, and shorter
 * text restores the full list. Taps on a card open the attachments dialog, the flow dialog, map
 * navigation or BazkhordActivity, and a RESULT_OK return from BazkhordActivity reloads the list.
 */
package zalnetia.com.qazvin.Activities.Nav.Persuit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import zalnetia.com.qazvin.Activities.BazkhordActivity;
import zalnetia.com.qazvin.Activities.DialogCartableAttachmentList;
import zalnetia.com.qazvin.Activities.DialogCookieFlow;
import zalnetia.com.qazvin.Models.CookieModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NavigationApi;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

public class CookieListActivity extends AppCompatActivity {

    //region check cartable search changed
    long delay = 2000;
    long last_text_edit = 0;
    Handler handler = new Handler();
    boolean isOKSend = false;
    //endregion
    private TextView tvToolbarTitle;
    private RecyclerView rv;
    private AVLoadingIndicatorView pb;
    private ImageView imgBack, btnSearch;
    private TextView tvEmpty;
    private EditText etsearch;
    /**
     * Filtered subset built by internalSearchData and replaced on each search. It holds the same
     * CookieModel objects as cookies, so expanding a card in the filtered view also changes that
     * item in the full list.
     */
    private ArrayList<CookieModel> temp;
    private CookieListAdapter cookieListAdapter;
    private LinearLayoutManager layoutManager;
    int lastSearchSequance = 0;
    /**
     * Full list from the last successful load. It starts empty rather than null, so the watcher's
     * fallback and searches typed before the first response work on an empty list.
     */
    private ArrayList<CookieModel> cookies = new ArrayList<>();
    /**
     * Request code for BazkhordActivity; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private final int BAZKHORD_REQUEST = 113;

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The spinner
     * and the empty label start hidden, and the back arrow acts like the system back key.
     */
    private void findIds() {
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        rv = findViewById(R.id.rv);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.GONE);
        imgBack = findViewById(R.id.imgBack);
        btnSearch = findViewById(R.id.btnSearch);
        etsearch = findViewById(R.id.etSearch);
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
        setContentView(R.layout.activity_cookie_list);
        findIds();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        etsearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(input_finish_checker);
                // With more than two characters the flag alternates on each change, false becoming
                // true and true becoming false; shorter or null text always clears it.
                if (!isOKSend && etsearch.getText() != null && etsearch.getText().toString().length() > 2) {
                    isOKSend = true;
                } else {
                    isOKSend = false;
                }
            }

            public void afterTextChanged(Editable s) {
                // The threshold is more than two characters: "ab" shows the full list and "abc"
                // filters it. Below the threshold a new adapter over the whole cookies list is
                // installed, so deleting characters undoes a filter.
                if (s.length() > 2) {
                    internalSearchData(s.toString());
                } else {
                    rv.setAdapter(new CookieListAdapter(cookies));
                    if (cookies.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Runs after the watcher is attached, so any text typed before the response arrives is
        // applied to the new list inside getData.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a feedback is sent, the list is fetched again so the cards show the server's
        // updated state.
        if (requestCode == BAZKHORD_REQUEST && resultCode == RESULT_OK) {
            getData();
        }
    }

    /**
     * Linear scan over cookies that keeps each item whose tracking number or id contains the query
     * as a substring, and keeps the original order. For example, the query "123" keeps tracking
     * number "98123". A new adapter is built each time, and the empty label appears when nothing
     * matches.
     */
    private void internalSearchData(String query) {
        temp = new ArrayList<>();
        for (int i = 0; i < cookies.size(); i++) {
            if (cookies.get(i).getCookieTrackingNo().contains(query) || cookies.get(i).getCookieId().contains(query)) {
                temp.add(cookies.get(i));
            }
        }
        rv.setAdapter(new CookieListAdapter(temp));
        if (temp.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                isOKSend = false;
                if (etsearch.getText() != null && etsearch.getText().toString().length() > 0) {

                }
            }
        }
    };

    /**
     * Each call asks the app's one request queue. On error a type-3 NotifDialog appears and the
     * list on screen stays as it was.
     */
    private void getData() {
        // The spinner stays visible until the callback hides it, on both success and error.
        pb.setVisibility(View.VISIBLE);
        ApiServices.getShared().getSentCookiesList(this, ApiServices.getQueue(this), new ApiServices.OnSentCookiesResponseRecieved() {
            @Override
            public void onSentCookiestResponseRecieved(NetErrorModel error, ArrayList<CookieModel> responseModel) {
                pb.setVisibility(View.GONE);
                if (error != null) {
                    new NotifDialog(CookieListActivity.this)
                            .setMessage(error.getMessage())
                            .setType(NotifDialog.ERROR)
                            .show();
                } else {
                    // On success the response is used by reference and must not be null. A query
                    // still in the search box filters the new list, as typing it did.
                    cookies = responseModel;
                    if (cookies.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }

                    // cookieListAdapter keeps the unfiltered adapter. When a search is still
                    // active, the next line swaps rv to a filtered adapter, and this field is left
                    // unchanged.
                    cookieListAdapter = new CookieListAdapter(cookies);
                    rv.setAdapter(cookieListAdapter);
                    if (etsearch.getText().length() > 2)
                        internalSearchData(etsearch.getText().toString());
                }
            }
        });
    }

    /**
     * Binds CookieModel items to cell_cookie views. data is the list passed in, not a copy, so it
     * shares objects, and expanded flags, with cookies or temp.
     */
    private class CookieListAdapter extends RecyclerView.Adapter<CookieListAdapter.ViewHolder> {
        ArrayList<CookieModel> data = new ArrayList<>();

        public CookieListAdapter(ArrayList<CookieModel> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.cell_cookie, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The item is passed together with its position, and onBind reads the same object
            // again from data by that position.
            holder.onBind(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * One listener serves all clickable children of the card, and onClick dispatches by view
         * id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout llyAttachs;
            public TextView tvSubject;
            private Button btnBazkhord;
            public RelativeLayout llyFlow;
            public LinearLayout topPart, bottomPart;
            public RelativeLayout relExpand;
            public RelativeLayout relCollapse;
            public TextView tvAddress;
            public TextView tvCode;
            public TextView tvStatus;
            public TextView tvOrgUnit;
            public TextView tvFunctionalArea;
            public TextView txtCartableTime;
            public TextView tvSubjectGroup;
            public TextView tvAttachmentCount;
            public EditText etWorkFlow;
            private ImageView imgShowOnMap;

            public ViewHolder(View itemView) {
                super(itemView);
                llyAttachs = itemView.findViewById(R.id.llyAttachs);
                llyAttachs.setOnClickListener(this);
                tvSubject = itemView.findViewById(R.id.tvSubject);
                llyFlow = itemView.findViewById(R.id.llyFlow);
                btnBazkhord = itemView.findViewById(R.id.btnBazkhord);
                btnBazkhord.setOnClickListener(this);
                llyFlow.setOnClickListener(this);
                topPart = itemView.findViewById(R.id.topPart);
                bottomPart = itemView.findViewById(R.id.bottomPart);
                relExpand = itemView.findViewById(R.id.relExpand);
                relCollapse = itemView.findViewById(R.id.relCollapse);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvCode = itemView.findViewById(R.id.tvCode);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvOrgUnit = itemView.findViewById(R.id.tvOrgUnit);
                tvFunctionalArea = itemView.findViewById(R.id.tvFunctionalArea);
                txtCartableTime = itemView.findViewById(R.id.txtCartableTime);
                tvSubjectGroup = itemView.findViewById(R.id.tvSubjectGroup);
                tvAttachmentCount = itemView.findViewById(R.id.tvAttachmentCount);
                imgShowOnMap = itemView.findViewById(R.id.imgShowOnMap);
                imgShowOnMap.setOnClickListener(this);
                // This listener is replaced on every bind by the anonymous one set in onBind, so
                // address taps reach that listener rather than onClick.
                tvAddress.setOnClickListener(this);
                relExpand.setOnClickListener(this);
                relCollapse.setOnClickListener(this);
            }


            /**
             * Resets the card to collapsed first, because views are recycled, and then applies the
             * model's expanded flag. Without the reset, a recycled view from an expanded item
             * would show its bottom part for another item.
             */
            public void onBind(CookieModel cookie, int position) {
                final CookieModel model = CookieListAdapter.this.data.get(position);

                bottomPart.setVisibility(View.GONE);
                relCollapse.setVisibility(View.GONE);
                relExpand.setVisibility(View.VISIBLE);
                if (model.isExpanded()) {
                    bottomPart.setVisibility(View.VISIBLE);
                    relCollapse.setVisibility(View.VISIBLE);
                    relExpand.setVisibility(View.GONE);
                }
                {
                    tvSubject.setText(cookie.getSubjectName());
                    tvSubjectGroup.setText(cookie.getSubjectGroupName());
                    // The tracking number and submit time pass through NumberHelper.toPersian
                    // before display; the other fields are shown as received.
                    tvCode.setText(NumberHelper.toPersian(cookie.getCookieTrackingNo()));
                    tvAddress.setText(cookie.getInformAddress());
                    txtCartableTime.setText(NumberHelper.toPersian(cookie.getCookieSubmitTimeSolar()));
                    tvStatus.setText(cookie.getCookieStatusName());

                    tvAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address dialog opens only for a non-null, non-empty address;
                            // otherwise the tap does nothing.
                            if (model.getInformAddress() != null && !model.getInformAddress().equals("")) {
                                new AlertDialog.Builder(CookieListActivity.this)
                                        .setTitle("نشانی")
                                        .setMessage(model.getInformAddress())
                                        .setPositiveButton("بستن", null)
                                        .show();
                            }
                        }
                    });

                    // Both branches set the visibility, because a recycled view may still carry
                    // the state of the previous item; the feedback button shows only when
                    // isFeedback is true.
                    if (model.isFeedback()) {
                        btnBazkhord.setVisibility(View.VISIBLE);
                    } else {
                        btnBazkhord.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Dispatches by the id of the tapped child. Each branch reads the item from data
                // at the holder's current adapter position.
                if (v.getId() == R.id.imgShowOnMap) {
                    CookieModel item = data.get(getAdapterPosition());
                    // Coordinates are strings. Missing or non-numeric text, including an empty
                    // string, leaves latLng null and shows the message.
                    LatLng latLng = null;
                    try {
                        latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                    } catch (NullPointerException | NumberFormatException e) {
                    }
                    if (latLng == null) {
                        new NotifDialog(CookieListActivity.this)
                                .setMessage("آدرس قابل نمایش روی نقشه نیست !")
                                .setType(NotifDialog.ERROR)
                                .show();
                    } else {
                        // Only parsed coordinates reach navigation, so NavigationApi.start always
                        // receives a non-null LatLng.
                        NavigationApi.start(CookieListActivity.this, latLng);
                    }
                } else if (v.getId() == llyAttachs.getId()) {
                    CookieModel cookie = data.get(getAdapterPosition());
                    // Opens the attachment list for this cookie's id in the sentCookie mode.
                    new DialogCartableAttachmentList(CookieListActivity.this, "", cookie.getCookieId(), "", DialogCartableAttachmentList.Type.sentCookie).show();
                } else if (v.getId() == R.id.btnBazkhord) {
                    Intent i = new Intent(CookieListActivity.this, BazkhordActivity.class);
                    // The whole CookieModel travels as the "cookie" extra, and the result comes
                    // back through onActivityResult under BAZKHORD_REQUEST.
                    i.putExtra("cookie", data.get(getAdapterPosition()));
                    startActivityForResult(i, BAZKHORD_REQUEST);
                } else if (v.getId() == llyFlow.getId()) {
                    // The flow dialog is looked up by cookie id, not by tracking number.
                    new DialogCookieFlow(CookieListActivity.this, data.get(getAdapterPosition()).getCookieId()).show();
                } else if (v.getId() == relCollapse.getId()) {
                    relCollapse.setVisibility(View.GONE);
                    relExpand.setVisibility(View.VISIBLE);
                    // Flips the model's flag so the collapsed state survives recycling;
                    // notifyDataSetChanged then rebinds every row, and onBind reapplies the state
                    // from the model.
                    data.get(getAdapterPosition()).setExpanded(!data.get(getAdapterPosition()).isExpanded());
                    notifyDataSetChanged();
                } else if (v.getId() == relExpand.getId()) {
                    relExpand.setVisibility(View.GONE);
                    relCollapse.setVisibility(View.VISIBLE);
                    // For example, tapping expand on a collapsed card sets isExpanded to true, and
                    // the rebind shows bottomPart and the collapse control.
                    data.get(getAdapterPosition()).setExpanded(!data.get(getAdapterPosition()).isExpanded());
                    notifyDataSetChanged();
                }
            }
        }
    }
}
