/*
 * Shows a paged list of cartable reports for one role in a RecyclerView, fetched through
 * ApiServices with the filters stored by setFilters and the current page counter. getData requests
 * one page; its callback advances page, marks the data finished when a page comes back empty,
 * appends or replaces rows, then calls bindData to toggle the empty label and refresh the adapter.
 * A scroll listener loads the next page at the list end, and onStart reloads from page 0 when the
 * static needRefresh flag names this role. The inner adapter binds each report to a card, tracks
 * expanded rows in expandedPositions, and routes card taps to dialogs, the clipboard, map
 * navigation or the change-status activity.
 */
package zalnetia.com.qazvin.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.DepartmentModel;
import zalnetia.com.qazvin.Models.StatusModel;
import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NavigationApi;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

public class CartableFragment extends Fragment {


    private RecyclerView rv;
    private CartableReportListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list the adapter reads by position. resetData and a non-append getData replace it
     * with a new list, so the adapter always reads this field rather than a saved reference.
     */
    private ArrayList<CartableReportModel> reports = new ArrayList<>();
    private View v = null;
    private TextView tvEmpty;
    /**
     * Zero-based page index sent with each request. Every callback increments it, including one
     * that returns no rows; only resetData sets it back to 0.
     */
    private int page = 0;

    /**
     * True from the start of getData until its callback runs. The scroll listener checks it so
     * that repeated end-of-list scroll events do not start a second request while one is pending;
     * getData itself does not check it.
     */
    private boolean isSendingData = false;
    /**
     * Set once a page returns zero rows, which stops the scroll listener from asking for more.
     * Only resetData clears it.
     */
    private boolean isDataFinished = false;
    /**
     * Static, so it holds one value for the whole class. onCreate writes this instance's argument
     * into it, and getData, onStart, the dialogs and the change-status intent read it back.
     */
    public static String roleId = "";
    /**
     * Filter values are null until setFilters runs. Each getCartable call receives them unchanged.
     */
    SubjectModel subject, subSubject;
    DepartmentModel department;
    ChannelModel channel;
    StatusModel status;
    String sentfrom, sentUntill, confirmedFrom, confirmedUntill, trackingNo;

    /**
     * Request code for the change-status activity started from a card's button or status icon.
     */
    private static final int CHANGE_STATUS_REQUEST = 303;


    /**
     * Static so that other code can request a reload. onStart acts on it only when
     * needRefreshRoleId equals this fragment's roleId. A flag raised for another role stays set
     * for that role's fragment.
     */
    public static boolean needRefresh = false;
    public static String needRefreshRoleId = "";


    private ProgressBar pb;

    /**
     * Adapter positions of expanded cards, meaning indices into reports. expandCollapse keeps the
     * entries unique.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();

    private OnCartableListReceived listener;

    /**
     * Puts roleId into the arguments bundle. onCreate reads it back from there, so it needs these
     * arguments to be present.
     */
    public static CartableFragment newInstance(String roleId) {
        CartableFragment fragment = new CartableFragment();
        Bundle b = new Bundle();
        b.putString("roleId", roleId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleId = getArguments().getString("roleId");

    }

    @Override
    public void onStart() {
        super.onStart();
        // This also runs when the user comes back from the change-status activity. The flag is
        // consumed, with both statics cleared, only on a role match.
        if (needRefresh) {
            if (roleId != null && roleId.equals(needRefreshRoleId)) {
                needRefreshRoleId = "";
                needRefresh = false;
                // resetData sets page to 0 and clears isDataFinished so the reload asks for the
                // first page again. getData(false) then replaces the rows instead of appending to
                // them.
                resetData();
                getData(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_cartable, container, false);

        tvEmpty = v.findViewById(R.id.tvEmpty);
        tvEmpty.setVisibility(View.GONE);

        rv = v.findViewById(R.id.rv);
        pb = v.findViewById(R.id.pb);
        pb.setVisibility(View.GONE);

        // Vertical, non-reversed list. The scroll listener's end check depends on downward
        // scrolling.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new CartableReportListAdapter();

        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        // Rows animate in on the first layout pass; scheduleLayoutAnimation queues that animation
        // for the next layout.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);

        rv.setLayoutAnimation(controller);
        rv.scheduleLayoutAnimation();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list is scrolled to its end
                if (!recyclerView.canScrollVertically(1)) {
                    // A load starts only while more pages may exist and no request is in flight.
                    // Several scroll-state changes at the end of the list therefore trigger at
                    // most one call at a time.
                    if (!isDataFinished) {
                        if (!isSendingData) {
                            getData(true);
                        }
                    }
                }

            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful status change (CHANGE_STATUS_REQUEST) is reloaded from the first page by
        // onStart, through the needRefresh flags that the change-status screen sets.
    }

    /**
     * Only stores the values and starts no request. New filters take effect on the next getData
     * call, so a caller wanting filtered results from the start also needs resetData and
     * getData(false).
     */
    public void setFilters(SubjectModel subject, SubjectModel subSubject, DepartmentModel department, ChannelModel channel,
                           String sentfrom, String sentUntill, String confirmedFrom, String confirmedUntill, StatusModel status
            , String trackingNo) {

        this.subject = subject;
        this.subSubject = subSubject;
        this.department = department;
        this.channel = channel;
        this.sentfrom = sentfrom;
        this.sentUntill = sentUntill;
        this.confirmedFrom = confirmedFrom;
        this.confirmedUntill = confirmedUntill;
        this.status = status;
        this.trackingNo = trackingNo;
    }


    /**
     * pb is assigned in onCreateView, so this method, and getData which calls it, need the view to
     * exist already.
     */
    private void setLoadingMode(boolean isLoading) {
        if (isLoading) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Clears paging state without notifying the adapter. The screen keeps showing the old rows
     * until bindData runs from the next getData callback.
     */
    public void resetData() {
        reports = new ArrayList<>();
        isDataFinished = false;
        page = 0;

    }

    /**
     * isMore=true appends the returned page to reports; false replaces reports with it. The
     * request uses the current page value. For example, after resetData the call fetches page 0
     * and page becomes 1; the next end-of-list scroll fetches page 1 and appends it.
     */
    public void getData(final boolean isMore) {

        isSendingData = true;
        setLoadingMode(true);

        ApiServices.getShared().getCartable(getContext(), ApiServices.getQueue(getContext()), new ApiServices.OnCartableRecievedListener() {
            @Override
            public void onCartableRecieved(NetErrorModel netErr, ArrayList<CartableReportModel> models) {
                isSendingData = false;
                setLoadingMode(false);
                // page advances even for an empty page. For example, if page 3 comes back empty,
                // page becomes 4 and isDataFinished blocks any further scroll loads.
                page += 1;

                if (listener != null) {
                    // Reports the number of rows the list holds once this page is in.
                    listener.onReceived(isMore ? reports.size() + models.size() : models.size());
                }

                // An empty page is taken as the end of the data whether or not earlier pages
                // existed. A first load that returns nothing also shows the empty label through
                // bindData.
                if (models.size() == 0) {
                    isDataFinished = true;
                }

                if (isMore) {
                    reports.addAll(models);
                    bindData();
                } else {
                    // Uses a fresh list so that rows from earlier pages, or rows left over from
                    // before resetData, are dropped.
                    reports = new ArrayList<>();
                    reports.addAll(models);
                     bindData();
                }
            }
        }, roleId, page, subject, subSubject, department, channel, sentfrom, sentUntill, confirmedFrom, confirmedUntill, status, trackingNo);
    }

    /**
     * Shows the empty label only when reports has no rows. notifyDataSetChanged rebinds every
     * visible card, which re-applies the expanded state and the visited typeface.
     */
    private void bindData() {
        if (reports.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Linear scan of expandedPositions. Integer entries are unboxed for the comparison with the
     * int pos.
     */
    private boolean isExpanded(int pos) {
        boolean isExpanded = false;
        for (int i = 0; i < expandedPositions.size(); i++) {
            if (expandedPositions.get(i) == pos) {
                isExpanded = true;
                break;
            }
        }
        return isExpanded;
    }

    /**
     * Adds pos only when it is absent and removes it only when present, so the list never holds
     * duplicates. Repeating a state already recorded does nothing: expanding 2 twice gives [2],
     * collapsing 2 gives [], and collapsing 5 then leaves [] unchanged.
     */
    private void expandCollapse(boolean isExpand, int pos) {

        boolean isFound = false;
        int removePos = -1;
        for (int i = 0; i < expandedPositions.size(); i++) {
            if (expandedPositions.get(i) == pos) {
                isFound = true;
                removePos = i;
                break;
            }
        }

        if (isFound) {
            if (!isExpand) {
                expandedPositions.remove(removePos);
            }
        } else {
            if (isExpand) {
                expandedPositions.add(pos);
            }
        }
    }

    /**
     * The listener gets the running row count after each page arrives. null disables the callback.
     */
    public void setOnCartableListReceived(OnCartableListReceived on) {
        listener = on;

    }

    public interface OnCartableListReceived {
        public void onReceived(int count);
    }


    /**
     * Reads the outer fragment's reports field directly, so it shows whatever list that field
     * holds at bind time.
     */
    private class CartableReportListAdapter extends RecyclerView.Adapter<CartableReportListAdapter.ViewHolder> {

        public CartableReportListAdapter() {
            super();
        }

        @NonNull
        @Override
        public CartableReportListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.card_cartable_report_v2, parent, false);
            return new CartableReportListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CartableReportListAdapter.ViewHolder viewHolder, int position) {
            // position indexes both the row's data and its expanded state.
            final CartableReportModel model = reports.get(position);

            // Cards are recycled, so every bind first resets to collapsed and then applies the
            // stored state for this position.
            viewHolder.bottomPart.setVisibility(View.GONE);
            viewHolder.relCollapse.setVisibility(View.GONE);
            viewHolder.relExpand.setVisibility(View.VISIBLE);
            if (isExpanded(position)) {
                viewHolder.bottomPart.setVisibility(View.VISIBLE);
                viewHolder.relCollapse.setVisibility(View.VISIBLE);
                viewHolder.relExpand.setVisibility(View.GONE);
            }
            // Only swaps the expand and collapse controls and records the position; bottomPart is
            // not shown here. It becomes visible when the row is rebound, which happens through
            // notifyItemChanged in updateVisitedCartable's callback.
            viewHolder.relExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.relExpand.setVisibility(View.GONE);
                    viewHolder.relCollapse.setVisibility(View.VISIBLE);
                    expandCollapse(true, position);

                   // position is the value captured at bind time, not the holder's current adapter
                   // position.
                   updateVisitedCartable(position, model.getCartableId());
                }
            });

            // The status icon arrives as Base64 text in the model. It is decoded to bytes and
            // handed to Glide, and skipped when the text is null or empty.
            if (model.getImageCookieStatus() != null && !model.getImageCookieStatus().equals("")) {

              Glide.with(getContext()).load(Base64.decode(model.getImageCookieStatus(), Base64.DEFAULT)).into(viewHolder.imgStatus);
            }

            // INVISIBLE, unlike GONE, keeps the icon's space so the card layout does not shift.
            if (model.getCartableAttachmentsCount() > 0) {
                viewHolder.imgAttach.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgAttach.setVisibility(View.INVISIBLE);
            }

            // Unvisited reports show the code in bold. Typeface.create with NORMAL removes the
            // bold style when a recycled view is bound to a visited report.
            if (!model.isVisitedCartable()) {
                viewHolder.tvCode.setTypeface(viewHolder.tvCode.getTypeface(), Typeface.BOLD);
                viewHolder.txtCodeTitle.setTypeface(viewHolder.txtCodeTitle.getTypeface(), Typeface.BOLD);
            } else {
                viewHolder.tvCode.setTypeface(Typeface.create(viewHolder.tvCode.getTypeface(), Typeface.NORMAL));
                viewHolder.txtCodeTitle.setTypeface(Typeface.create(viewHolder.txtCodeTitle.getTypeface(), Typeface.NORMAL));
            }

            if (model.isTimeEstimatedPassed()) {
                viewHolder.imgDeadLineFinished.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgDeadLineFinished.setVisibility(View.INVISIBLE);
            }
            // The critical label shows only when the model's string value equals "true".
            if (model.getCartableIsCritical().equals("true")) {
                viewHolder.txtIsCritical.setVisibility(View.VISIBLE);
                viewHolder.txtIsCritical.setText("خطرساز");
            } else {
                viewHolder.txtIsCritical.setVisibility(View.INVISIBLE);
            }

            // The map icon needs both coordinates to be non-empty. The click handler checks them
            // again before parsing.
            if (model.getInformLatitude() != null && !model.getInformLatitude().equals("") && model.getInformLongitude() != null && !model.getInformLongitude().equals("")) {
                viewHolder.imgShowOnMap.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgShowOnMap.setVisibility(View.GONE);
            }

            // The deadline block is only switched on here; its time text is written again further
            // down.
            if (model.getCookieDeadlineTimeSolar() != null && !model.getCookieDeadlineTimeSolar().equals("")) {
                viewHolder.separator.setVisibility(View.VISIBLE);
                viewHolder.linDeadLineTime.setVisibility(View.VISIBLE);
                viewHolder.txtDeadLineTime.setText(NumberHelper.toPersian(model.getCartableRequiredTimeSolar()));
            }

            // Tapping the message text opens the full text in a dialog. An empty text opens
            // nothing.
            viewHolder.txtCartableText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!model.getCartableText().equals("")) {
                        showDetailDialog("متن پیام", model.getCartableText());

                    }
                }
            });

            viewHolder.txtCartableDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!model.getCartableDesc().equals("")) {
                        showDetailDialog("شرح گردش", model.getCartableDesc());

                    }
                }
            });

            // Opens the full address in a dialog, skipped when it is null or empty.
            viewHolder.tvAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getCartableAttribute1() != null && !model.getCartableAttribute1().equals("")) {
                        showDetailDialog("نشانی", model.getCartableAttribute1());
                    }

                }
            });

            viewHolder.tvAddressText.setText(NumberHelper.toPersian(model.getCartableAttribute1()));
            // "" + value turns a null into the string "null", which replaceAll removes, so a
            // missing tracking number shows blank. Any "null" substring inside real text is
            // removed as well.
            viewHolder.tvCode.setText(NumberHelper.toPersian(("" + model.getCartableTrackingNo()).replaceAll("null", "")));
            viewHolder.tvOrgUnit.setText(NumberHelper.toPersian(("" + model.getDepartmentName()).replaceAll("null", "")));
            viewHolder.txtPriorityName.setText(NumberHelper.toPersian(("" + model.getSubjectPriorityName()).replaceAll("null", "")));
            viewHolder.txtCartableDesc.setText(NumberHelper.toPersian(model.getCartableDesc()));
            viewHolder.txtCartableText.setText(NumberHelper.toPersian(model.getCartableText()));
            viewHolder.txtUserFullName.setText(NumberHelper.toPersian(model.getUserfullName()));
            viewHolder.tvSubjectGroup.setText(model.getSubjectgroupname());
            viewHolder.tvSubject.setText(model.getSubjectname());
            viewHolder.tvStatus.setText(("" + model.getCookieStatusName()).replaceAll("null", ""));

            viewHolder.txtCartableTime.setText(NumberHelper.toPersian(("" + model.getCartableTimeSolar()).replaceAll("null", "")));
            viewHolder.txtActionTime.setText(NumberHelper.toPersian(("" + model.getCartableActionTimeSolar()).replaceAll("null", "")));
            viewHolder.txtCartableRequiredTime.setText(NumberHelper.toPersian(("" + model.getCartableRequiredTimeSolar()).replaceAll("null", "")));

            viewHolder.txtDeadLineTime.setText(NumberHelper.toPersian(("" + model.getCookieDeadlineTimeSolar()).replaceAll("null", "")));
            viewHolder.txtDiscontentTime.setText(NumberHelper.toPersian(("" + model.getCartableDiscontentTimeSolar()).replaceAll("null", "")));
            // The attachment count is formatted with %d inside a fixed label before the number
            // conversion.
            viewHolder.tvAttachmentCount.setText(NumberHelper.toPersian(String.format("( %d ) پیوست", model.getCartableAttachmentsCount())));
            viewHolder.txtHintCount.setText(NumberHelper.toPersian(String.valueOf(model.getCartableHintsCount())));
            viewHolder.txtPersuitsCount.setText(NumberHelper.toPersian(String.valueOf(model.getCartablePersuitsCount())));
            viewHolder.txtLinkedCount.setText(NumberHelper.toPersian(String.valueOf(model.getCartableLinkedCount())));
            viewHolder.txtDiscontentCount.setText(NumberHelper.toPersian(String.valueOf(model.getCartableDiscontentCount())));
        }

        @Override
        public int getItemCount() {
            // Reads the current reports list, so the count follows whichever list getData or
            // resetData last installed.
            return reports.size();
        }

        /**
         * One click handler serves many views in the card. onClick picks the action by view id.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgAttach;
            private ImageView imgStatus;
            private ImageView imgShowOnMap;
            public TextView txtCodeTitle;
            public TextView txtLinkedCount, tvAttachmentCount;
            public TextView txtHintCount;
            public TextView txtPersuitsCount;
            public TextView txtDiscontentCount;
            public TextView tvStatus;
            public TextView tvOrgUnit;
            public TextView tvAddressText;
            public TextView tvCode;
            public TextView txtPriorityName;
            public TextView txtCartableDesc;
            public TextView txtCartableText;
            public TextView txtUserFullName;
            public TextView tvSubjectGroup, tvSubject;
            public TextView tvCartableRequiredTime, txtDeadLineTime, txtShowOnMap, tvCookieDeadlineTime;
            public TextView txtCartableTime, txtActionTime, txtCartableRequiredTime, txtDiscontentTime, txtIsCritical;
            private ImageView imgDeadLineFinished;
            private View separator;
            public LinearLayout lly, topPart, bottomPart;
            public EditText etWorkFlow;
            public Button btnChangeStatus;
            public RelativeLayout linDeadLineTime;
            public RelativeLayout relExpand, relCollapse, llyCode, layoutStatus, llyFlow, llyInformer, llyAttachments;

            /**
             * Looks up every card view once, then registers this holder as click listener on the
             * code, status, map, flow, informer, attachment, collapse and change-status views.
             */
            public ViewHolder(@NonNull View v) {
                super(v);
                imgAttach = v.findViewById(R.id.imgAttach);
                imgAttach.setOnClickListener(this);
                txtCodeTitle = v.findViewById(R.id.txtCodeTitle);
                separator = v.findViewById(R.id.separator);
                imgDeadLineFinished = v.findViewById(R.id.imgDeadLineFinished);
                imgStatus = v.findViewById(R.id.imgStatus);
                imgStatus.setOnClickListener(this);
                linDeadLineTime = v.findViewById(R.id.linDeadLineTime);
                txtDeadLineTime = v.findViewById(R.id.txtDeadLineTime);
                llyCode = v.findViewById(R.id.llyCode);
                llyCode.setOnClickListener(this);
                txtHintCount = v.findViewById(R.id.txtHintCount);
                txtPersuitsCount = v.findViewById(R.id.txtPersuitsCount);
                layoutStatus = v.findViewById(R.id.layoutStatus);
                layoutStatus.setOnClickListener(this);
                tvAddressText = v.findViewById(R.id.tv_address);
                imgShowOnMap = v.findViewById(R.id.imgShowOnMap);
                imgShowOnMap.setOnClickListener(this);
                llyFlow = v.findViewById(R.id.llyFlow);
                llyFlow.setOnClickListener(this);
                llyInformer = v.findViewById(R.id.llyInformer);
                llyInformer.setOnClickListener(this);
                llyAttachments = v.findViewById(R.id.llyAttachs);
                llyAttachments.setOnClickListener(this);
                tvAttachmentCount = v.findViewById(R.id.tvAttachmentCount);
                this.tvSubjectGroup = v.findViewById(R.id.tvSubjectGroup);
                this.tvSubject = v.findViewById(R.id.tvSubject);
                txtIsCritical = v.findViewById(R.id.txtIsCritical);
                this.lly = v.findViewById(R.id.lly);
                this.topPart = v.findViewById(R.id.topPart);
                this.bottomPart = v.findViewById(R.id.bottomPart);
                this.relExpand = v.findViewById(R.id.relExpand);
                this.relCollapse = v.findViewById(R.id.relCollapse);
                this.tvCode = v.findViewById(R.id.tvCode);
                this.tvStatus = v.findViewById(R.id.tvStatus);
                this.tvOrgUnit = v.findViewById(R.id.tvOrgUnit);
                txtActionTime = v.findViewById(R.id.txtActionTime);
                txtCartableTime = v.findViewById(R.id.txtCartableTime);
                this.txtLinkedCount = v.findViewById(R.id.txtLinkedCount);
                this.txtPriorityName = v.findViewById(R.id.txtPriorityName);
                this.txtCartableRequiredTime = v.findViewById(R.id.txtCartableRequiredTime);
                this.txtCartableDesc = v.findViewById(R.id.txtCartableDesc);
                this.txtCartableText = v.findViewById(R.id.txtCartableText);
                this.txtUserFullName = v.findViewById(R.id.txtUserFullName);
                this.txtDiscontentCount = v.findViewById(R.id.txtDiscontentCount);
                this.txtDiscontentTime = v.findViewById(R.id.txtDiscontentTime);
                this.btnChangeStatus = v.findViewById(R.id.btnChangeStatus);
                this.etWorkFlow = v.findViewById(R.id.etWorkFlow);

                lly.setOnClickListener(this);
                this.btnChangeStatus.setOnClickListener(this);
                this.relCollapse.setOnClickListener(this);


            }

            /**
             * Opens the flow dialog for the given cookie id.
             */
            private void showFlowDialog(String cookieId) {
                new DialogCookieFlow(getContext(), cookieId).show();

            }


            /**
             * Handlers read getAdapterPosition at click time, so they use the row's current
             * position. The id checks are separate ifs, and a view id matches at most one of them.
             */
            @Override
            public void onClick(View view) {

                // Copies the tracking code exactly as displayed in tvCode to the clipboard and
                // confirms with a toast.
                if (view.getId() == R.id.llyCode) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("کد پیام", tvCode.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "کد پیام کپی شد!", Toast.LENGTH_SHORT).show();
                }


                // Re-reads the coordinates from the model. When either one is null or empty it
                // shows an error dialog and returns before parsing.
                if (view.getId() == R.id.imgShowOnMap) {
                    final String lat = reports.get(getAdapterPosition()).getInformLatitude();
                    final String lon = reports.get(getAdapterPosition()).getInformLongitude();
                    if (lat == null || lon == null || lat.equals("") || lon.equals("")) {

                        new NotifDialog(getContext()).setMessage("آدرس قابل نمایش روی نقشه نیست !").setType(NotifDialog.ERROR).show();
                        return;
                    }
                    // Coordinates are stored as strings and parsed to doubles for NavigationApi.
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                    NavigationApi.start(getContext(), latLng);
                }

                if (view.getId() == R.id.llyFlow) {

                    showFlowDialog(reports.get(getAdapterPosition()).getCookieId());
                }

                // Removes the position from the expanded set, then rebinds all rows so
                // onBindViewHolder hides bottomPart.
                if (view.getId() == R.id.relCollapse) {

                    relCollapse.setVisibility(View.GONE);
                    relExpand.setVisibility(View.VISIBLE);
                    expandCollapse(false, getAdapterPosition());
                    notifyDataSetChanged();
                }

                // The button and the status icon do the same thing: mark the report visited, then
                // open the change-status activity with the model and roleId.
                if (view.getId() == R.id.btnChangeStatus || view.getId() == R.id.imgStatus) {
                    updateVisitedCartable(getAdapterPosition(), reports.get(getAdapterPosition()).getCartableId());

                    Intent i = new Intent(getContext(), CookieChangeStatusActivity.class);
                    // The result comes back through onActivityResult with
                    // CHANGE_STATUS_REQUEST.
                    i.putExtra("cartable_model", reports.get(getAdapterPosition()));
                    i.putExtra("roleId", roleId);
                    startActivityForResult(i, CHANGE_STATUS_REQUEST);

                }
                // Opens the attachment list only when the report has at least one attachment,
                // matching the icon that is visible only in that case.
                if (view.getId() == R.id.llyAttachs || view.getId() == R.id.imgAttach) {
                    CartableReportModel m = reports.get(getAdapterPosition());
                    if (m.getCartableAttachmentsCount() > 0) {
                        new DialogCartableAttachmentList(getContext(), roleId, m.getCartableId(), m.getCookieStatusId(), DialogCartableAttachmentList.Type.cartbale).show();
                    }
                }

                // Opens the informer details for this report's cookie id under the current role.
                if (view.getId() == R.id.llyInformer){

                    CartableReportModel m = reports.get(getAdapterPosition());
                    new DialogInformerInfo(getContext(), roleId, m.getCookieId()).show();
                }

            }

        }


        /**
         * Asks the server to mark the report visited. The callback sets the local flag whatever
         * err holds, then rebinds the row, which switches the code to normal weight and shows
         * bottomPart if the row is expanded.
         */
        private void updateVisitedCartable(final int position, String id) {

            ApiServices.getShared().updateCartableVisited(getContext(),
                    ApiServices.getQueue(getContext()),
                    new ApiServices.OnCartableVisitedReceivied() {
                        @Override
                        public void onReceive(NetErrorModel err) {
                            reports.get(position).setVisitedCartable(true);
                            notifyItemChanged(position);
                        }
                    }, roleId, id
            );
        }

        /**
         * Shows the full text in a dialog. The button's null listener simply dismisses it.
         */
        private void showDetailDialog(String title, String message) {
            new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("بستن", null)
                    .show();
        }

    }
}
