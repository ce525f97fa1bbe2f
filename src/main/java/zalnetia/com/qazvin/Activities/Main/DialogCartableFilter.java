/*
 * Builds a full-screen dialog for filtering the cartable list. The user picks a role, a subject
 * group and sub-group, a department, a status, four date bounds and a tracking number, and the
 * done button hands all of these to the OnCartableFilltered listener. show() must run first: it
 * creates the Dialog, binds the views in findIds and fills the role spinner. Each role pick
 * reloads subjects, departments and statuses for that role through ApiServices callbacks, and each
 * callback rebuilds its spinner and, when a LastCartableFilter was given, reselects the saved item
 * by id. The selected* fields are the state shared by the spinner listeners, the date pickers and
 * the done button; null and the empty string are their unset values.
 */
package zalnetia.com.qazvin.Activities.Main;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.ArrayList;
import java.util.Calendar;

import zalnetia.com.qazvin.Activities.Nav.Cartable.SimpleRoleModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.DepartmentModel;
import zalnetia.com.qazvin.Models.LastCartableFilter;
import zalnetia.com.qazvin.Models.StatusModel;
import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * Each call to show() builds a new Dialog and rebinds every view field to it, so the view fields
 * always belong to the latest dialog.
 */
public class DialogCartableFilter implements View.OnClickListener {
    private ImageView btnClose;
    private Button btnDone;
    private ProgressBar pbGroup;
    private ProgressBar pbSubGroup;
    private ProgressBar pbOrgUnit;
    private ProgressBar pbStatus;
    private Spinner spinnerRole;
    private Spinner spinnerStatus;
    private Spinner spinnerGroup;
    private Spinner spinnerSubGroup;
    private Spinner spinnerOrgUnit;

    private EditText etSearch;

    private LinearLayout llySubGroup;
    private LinearLayout llyDepartement;
    private LinearLayout llyStatus;


    private TextView tvTitle;
    /**
     * Role list shared with the role adapter. show() reads roles.get(0) when there is no saved
     * filter, and onNothingSelected reads it too, so the list must not be empty.
     */
    private ArrayList<SimpleRoleModel> roles = new ArrayList<>();
    /**
     * Flat list of every subject from the last successful load, each with its direct children
     * filled in. It is replaced rather than appended to on each load.
     */
    private ArrayList<SubjectModel> subjectModels = new ArrayList<>();
    /**
     * Top-level subjects shown in the group spinner. Spinner row i maps to index i - 1 here
     * because of the placeholder row.
     */
    private ArrayList<SubjectModel> subjectsLevel1 = new ArrayList<>();
    /**
     * Each of these stays null until its spinner picks a real row, and is read when done is
     * pressed.
     */
    private DepartmentModel selectedDepartement;
    private StatusModel selectedStatus;
    private SubjectModel selectedSubject;
    private SubjectModel selectedSubGroup;
    private SimpleRoleModel selectedRole;
    /**
     * Date bounds as year/month/day text, set by the pickers in onClick or copied from
     * lastCartableFilter. The empty string means no bound was chosen.
     */
    private String selectedSentDateFrom = "";
    private String selectedSentDateUntill = "";
    private String selectedConfirmedDateFrom = "";
    private String selectedConfirmedDateUntill = "";
    /**
     * Created in show(). findIds and every callback read views from it, so none of them can run
     * before show().
     */
    public Dialog dialog;
    private TextView tvSentDateFrom;
    private TextView tvSentDateUntill;
    private TextView tvConfirmedDateFrom;
    private TextView tvConfirmedDateUntill;
    /**
     * Receives the filter when done is pressed. If it is still null, done only closes the dialog.
     */
    public OnCartableFilltered listener = null;
    private Context context;
    /**
     * Previous filter to restore, or null for a fresh dialog. show() and each list callback check
     * it before preselecting values.
     */
    private LastCartableFilter lastCartableFilter;

    /**
     * Only stores its arguments; no views or dialog exist until show() runs.
     */
    public DialogCartableFilter(Context context, ArrayList<SimpleRoleModel> roles, LastCartableFilter lastCartableFilter) {
        this.context = context;
        this.roles = roles;
        this.lastCartableFilter = lastCartableFilter;
    }

    /**
     * Binds every view from the dialog's content, so it must follow setContentView in show(). It
     * routes the done button, the close button and the four date labels to this class's onClick.
     * It also hides the sub-group row until a group is picked, and hides all four progress bars
     * until a load starts.
     */
    private void findIds() {
        spinnerRole = dialog.findViewById(R.id.spinnerRole);
        etSearch = dialog.findViewById(R.id.etSearch);

        btnDone = dialog.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        tvSentDateFrom = dialog.findViewById(R.id.tvSentDateFrom);
        tvSentDateUntill = dialog.findViewById(R.id.tvSentDateUntill);
        tvConfirmedDateFrom = dialog.findViewById(R.id.tvConfirmedDateFrom);
        tvConfirmedDateUntill = dialog.findViewById(R.id.tvConfirmedDateUntill);

        tvSentDateUntill.setOnClickListener(this);
        tvSentDateFrom.setOnClickListener(this);
        tvConfirmedDateFrom.setOnClickListener(this);
        tvConfirmedDateUntill.setOnClickListener(this);

        llySubGroup = dialog.findViewById(R.id.llySubGroup);
        llySubGroup.setVisibility(View.GONE);
        llyDepartement = dialog.findViewById(R.id.llyOrganizationUnit);
        llyStatus = dialog.findViewById(R.id.llyStatus);


        spinnerGroup = dialog.findViewById(R.id.spinnerGroup);
        spinnerSubGroup = dialog.findViewById(R.id.spinnerSubGroup);
        spinnerStatus = dialog.findViewById(R.id.spinnerStatus);
        spinnerOrgUnit = dialog.findViewById(R.id.spinnerOrganizationUnit);

        pbGroup = dialog.findViewById(R.id.pbGroup);
        pbSubGroup = dialog.findViewById(R.id.pbSubGroup);
        pbOrgUnit = dialog.findViewById(R.id.pbOrganizationUnit);
        pbStatus = dialog.findViewById(R.id.pbStatus);
        pbStatus.setVisibility(View.GONE);
        pbOrgUnit.setVisibility(View.GONE);
        pbSubGroup.setVisibility(View.GONE);
        pbGroup.setVisibility(View.GONE);

        btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        tvTitle = dialog.findViewById(R.id.tvTitle);
    }

    /**
     * Order matters: setContentView comes before findIds, and findIds before setSpinnerRole,
     * because the role adapter and its listener need spinnerRole. With no saved filter the three
     * lists load for the first role directly. With a saved filter, the search text and date labels
     * are refilled, and loading is left to the role spinner's selection listener, which
     * setSpinnerRole also points at the saved role.
     */
    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cartable_filter);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Starts from the window's current attributes, so only the width and height change.
        lp.copyFrom(window.getAttributes());
        // Make the dialog fill the whole screen
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        findIds();
        setSpinnerRole();

        if (lastCartableFilter == null) {
            // The role id is passed in its string form, and getSubjectsAll parses it back to an
            // int.
            getSubjectsAll(roles.get(0).getRoleId() + "");
            getDepartementList(roles.get(0).getRoleId() + "");
            getStatus(roles.get(0).getRoleId() + "");
        } else {
            etSearch.setText(lastCartableFilter.getTrackingNo());
            // Each label gets its prefix followed by the stored value, so an empty stored value
            // shows only the prefix.
            tvSentDateFrom.setText(String.format("از: %s", lastCartableFilter.getSelectedSentDateFrom()));
            selectedSentDateFrom = lastCartableFilter.getSelectedSentDateFrom();
            tvSentDateUntill.setText(String.format("تا: %s", lastCartableFilter.getSelectedSentDateUntill()));
            selectedSentDateUntill = lastCartableFilter.getSelectedSentDateUntill();
            tvConfirmedDateFrom.setText(String.format("از: %s", lastCartableFilter.getSelectedConfirmedDateFrom()));
            selectedConfirmedDateFrom = lastCartableFilter.getSelectedConfirmedDateFrom();
            tvConfirmedDateUntill.setText(String.format("تا: %s", lastCartableFilter.getSelectedConfirmedDateUntill()));
            selectedConfirmedDateUntill = lastCartableFilter.getSelectedConfirmedDateUntill();
        }

        // A failure in dialog.show() is only logged; the caller sees no exception.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.d("heyhey", "error :" + e.toString());
        }
    }

    /**
     * The role adapter has no placeholder row, so position i maps straight to roles.get(i).
     * Picking a role reloads all three lists for that role and records it as selectedRole. With
     * nothing selected, the first role is used.
     */
    private void setSpinnerRole() {
        spinnerRole.setAdapter(new RoleSpinnerAdapter(context, roles));
        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getSubjectsAll(roles.get(i).getRoleId() + "");
                getDepartementList(roles.get(i).getRoleId() + "");
                getStatus(roles.get(i).getRoleId() + "");
                selectedRole = roles.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedRole = roles.get(0);
            }
        });
        // Restores the saved role by matching role ids with equals. If several roles match, the
        // last match wins; if none matches, the spinner keeps its current position.
        if (lastCartableFilter != null && lastCartableFilter.getRoleId() != null) {
            for (int i = 0; i < roles.size(); i++) {
                if (roles.get(i).getRoleId().equals(lastCartableFilter.getRoleId())) {
                    spinnerRole.setSelection(i);
                }
            }
        }
    }


    /**
     * Shows pbStatus, asks ApiServices for the statuses of roleId, and builds the status spinner
     * in the callback. On error only the progress bar is hidden, and the spinner keeps what it
     * had.
     */
    private void getStatus(String roleId) {
        pbStatus.setVisibility(View.VISIBLE);
        ApiServices.getShared().getStatusList(context, ApiServices.getQueue(context), new ApiServices.OnStatusListRecieved() {
            @Override
            public void onStatusListRecieved(NetErrorModel e, ArrayList<StatusModel> statuses) {
                // Hidden before the error check, so the bar goes away on both success and error.
                pbStatus.setVisibility(View.GONE);
                if (e == null) {
                    // An empty list still gets an adapter, which shows only the placeholder. It
                    // keeps the spinner's earlier listener and leaves llyStatus visibility as it
                    // was.
                    if (statuses.size() == 0) {
                        spinnerStatus.setAdapter(new StatusSpinnerAdapter(context, statuses));
                        return;
                    }

                    llyStatus.setVisibility(View.VISIBLE);
                    spinnerStatus.setAdapter(new StatusSpinnerAdapter(context, statuses));
                    spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // Position 0 is the placeholder and means no status; other positions
                            // map to statuses.get(i - 1). For example, with three statuses the
                            // spinner has four rows, and row 2 selects statuses.get(1).
                            if (i == 0) {
                                selectedStatus = null;
                                return;
                            }
                            selectedStatus = statuses.get(i - 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Restores the saved status by CookieStatusId, shifting by one for the
                    // placeholder row: a match at statuses index 2 selects row 3.
                    if (lastCartableFilter != null && lastCartableFilter.getSelectedStatus() != null) {
                        for (int i = 0; i < statuses.size(); i++) {
                            if (statuses.get(i).CookieStatusId == lastCartableFilter.getSelectedStatus().CookieStatusId) {
                                Log.i("cartable_filter", "onStatusListRecieved: " + statuses.get(i).toString());
                                spinnerStatus.setSelection(i + 1);
                            }
                        }
                    }

                }
            }
        }, roleId);


    }


    /**
     * Follows the same flow as getStatus but for departments, except that an empty result hides
     * the whole department section.
     */
    private void getDepartementList(String roleId) {
        pbOrgUnit.setVisibility(View.VISIBLE);
        ApiServices.getShared().getDepartementList(context, ApiServices.getQueue(context), new ApiServices.OnDepartementListRecieced() {
            @Override
            public void onDepartementListRecieved(NetErrorModel e, ArrayList<DepartmentModel> departments) {
                // Hidden before the error check, so the bar goes away on both outcomes.
                pbOrgUnit.setVisibility(View.GONE);
                if (e == null) {

                    // An empty department list hides the whole section and leaves the spinner's
                    // old adapter in place; a department chosen for the role before is dropped.
                    if (departments.size() == 0) {
                        selectedDepartement = null;
                        llyDepartement.setVisibility(View.GONE);
                        return;
                    }

                    // Shown again here because an earlier empty result may have hidden it.
                    llyDepartement.setVisibility(View.VISIBLE);

                    // A new adapter and listener are set on each load, and the listener captures
                    // this load's departments list.
                    spinnerOrgUnit.setAdapter(new DrpartementSpinnerAdapter(context, departments));
                    spinnerOrgUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 is the placeholder and means "no department", so it maps to
                            // null. Otherwise departments.get(i - 1) is used.
                            if (i == 0) {
                                selectedDepartement = null;
                                return;
                            }
                            selectedDepartement = departments.get(i - 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Restores the saved department by DepartmentId at row i + 1; for example, a
                    // match at index 0 selects row 1.
                    if (lastCartableFilter != null && lastCartableFilter.getSelectedDepartement() != null) {
                        for (int i = 0; i < departments.size(); i++) {
                            if (departments.get(i).DepartmentId == lastCartableFilter.getSelectedDepartement().DepartmentId) {
                                Log.i("cartable_filter", "onDepartementListRecieved: " + departments.get(i).toString());
                                spinnerOrgUnit.setSelection(i + 1);
                            }
                        }
                    }
                }
            }
        }, roleId);
    }


    /**
     * Loads every subject for the role as one flat list and turns it into two levels: each
     * subject's childeren gets its direct children, and subjectsLevel1 gets the subjects with no
     * parent. pbGroup is hidden only when the call succeeds.
     */
    private void getSubjectsAll(String roleId) {
        pbGroup.setVisibility(View.VISIBLE);
        ApiServices.getShared().getSubjectsAll(context, ApiServices.getQueue(context), new ApiServices.OnGetAllSubjectsRecieved() {
            @Override
            public void onAllSubjectsRecieved(NetErrorModel e, ArrayList<SubjectModel> subjects) {
                if (e == null) {
                    Log.i("==>", "onAllSubjectsRecieved: " + subjects.size());
                    // Both lists are rebuilt from scratch, so a role change drops the previous
                    // role's subjects.
                    subjectModels = new ArrayList<>();

                    // Fills childeren for every subject before the top level is split out, so each
                    // top-level entry already carries its sub-groups when it is picked. Each
                    // subject is checked against the whole list, n*n checks in all.
                    for (int i = 0; i < subjects.size(); i++) {
                        subjects.get(i).childeren = findChilderen(subjects, subjects.get(i));
                    }
                    subjectModels.addAll(subjects);

                    subjectsLevel1 = new ArrayList<>();
                    for (int i = 0; i < subjects.size(); i++) {
                        // A subject is top-level when ParentId is null or the text "null". For
                        // example, A(Id 1, no parent), B(Id 2, ParentId 1) and C(Id 3, ParentId 2)
                        // give A.childeren=[B], B.childeren=[C] and subjectsLevel1=[A]. Only A and
                        // B can then be reached through the two spinners.
                        if (subjects.get(i).ParentId == null || subjects.get(i).ParentId.equals("null")) {
                            subjectsLevel1.add(subjects.get(i));
                        }
                    }

                    pbGroup.setVisibility(View.GONE);
                    spinnerGroup.setAdapter(new GroupSpinnerAdapter(context, R.layout.card_subjects, subjectsLevel1));
                    spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // The group spinner has a placeholder at index 0, so index i maps to
                            // subjectsLevel1.get(i - 1). Choosing the placeholder clears the
                            // subject and its sub-group and hides the sub-group row.
                            if (i == 0) {
                                selectedSubject = null;
                                selectedSubGroup = null;
                                llySubGroup.setVisibility(View.GONE);
                                return;
                            }
                            llySubGroup.setVisibility(View.VISIBLE);
                            selectedSubject = subjectsLevel1.get(i - 1);

                            // Each group pick gives the sub-group spinner a new adapter over that
                            // group's children, plus a new listener that reads selectedSubject.
                            spinnerSubGroup.setAdapter(new GroupSpinnerAdapter(context, R.layout.card_subjects, selectedSubject.childeren));
                            spinnerSubGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Here i is the sub-group row and shadows the group row. Row 0
                                    // clears the sub-group, and other rows map to
                                    // selectedSubject.childeren.get(i - 1).
                                    if (i == 0) {
                                        selectedSubGroup = null;
                                        return;
                                    }
                                    selectedSubGroup = selectedSubject.childeren.get(i - 1);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // Runs on every group pick, so choosing a group that holds the saved
                            // sub-group reselects it. Matching is by Id with equals, and the row
                            // is j + 1.
                            if (lastCartableFilter != null && lastCartableFilter.getSelectedSubGroup() != null) {
                                for (int j = 0; j < selectedSubject.childeren.size(); j++) {
                                    if (selectedSubject.childeren.get(j).Id.equals(lastCartableFilter.getSelectedSubGroup().Id)) {
                                        spinnerSubGroup.setSelection(j + 1);

                                    }

                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Restores the saved top-level subject by Id at row i + 1. The sub-group is
                    // restored by the group listener above, once that group is selected.
                    if (lastCartableFilter != null && lastCartableFilter.getSelectedSubject() != null) {
                        for (int i = 0; i < subjectsLevel1.size(); i++) {
                            if (subjectsLevel1.get(i).Id.equals(lastCartableFilter.getSelectedSubject().Id)) {
                                Log.i("cartable_filter", "onAllSubjectsRecieved: " + subjectsLevel1.get(i).toString());
                                spinnerGroup.setSelection(i + 1);
                            }
                        }
                    }
                }
            }
        }, Integer.parseInt(roleId));
    }

    /**
     * Returns a new list of the subjects whose ParentId equals subjectModel.Id, in list order.
     * Only direct children are included, and subjects with a null ParentId are skipped. With no
     * children it returns an empty list, never null.
     */
    private ArrayList<SubjectModel> findChilderen(ArrayList<SubjectModel> subjects, SubjectModel subjectModel) {
        ArrayList<SubjectModel> temp = new ArrayList<>();
        for (int i = 0; i < subjects.size(); i++) {

            if (subjects.get(i).ParentId != null && subjects.get(i).ParentId.equals(subjectModel.Id)) {
                temp.add(subjects.get(i));
            }
        }
        return temp;
    }

    /**
     * Left-pads a one-character string with a zero, so "3" becomes "03". Longer and empty strings
     * come back unchanged, so "12" stays "12".
     */
    private String makeDigit2Count(String number) {
        if (number.length() == 1) {
            return "0" + number + "";
        }
        return number + "";
    }

    /**
     * Dispatches on view id with separate if checks. Each date label opens a picker whose result
     * goes to its own field and label. context is cast to AppCompatActivity to get the fragment
     * manager, so a context of any other type throws ClassCastException here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSentDateFrom) {
            // Ids 0 to 3 tag the four pickers; the listeners ignore the id argument, and each
            // writes only its own field.
            new DatePicker.Builder()
                    .id(0)
                    .build(new DateSetListener() {
                        @Override
                        public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                            // The date is built as year/month/day with the last two parts padded. For
                            // example, year=1400, month=3, day=9 gives "1400/03/09".
                            selectedSentDateFrom = year + "/" + makeDigit2Count(month + "") + "/" + makeDigit2Count(day + "");
                            tvSentDateFrom.setText("از: " + selectedSentDateFrom);
                        }
                    })
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }
        // Same as the picker above, for the sent-date upper bound, shown with the other label
        // prefix.
        if (view.getId() == R.id.tvSentDateUntill) {

            new DatePicker.Builder()
                    .id(1)
                    .build(new DateSetListener() {
                        @Override
                        public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                            selectedSentDateUntill = year + "/" + makeDigit2Count(month + "") + "/" + makeDigit2Count(day + "");
                            tvSentDateUntill.setText("تا: " + selectedSentDateUntill);
                        }
                    })
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }

        // Same pattern for the confirmed-date lower bound, using picker id 2.
        if (view.getId() == R.id.tvConfirmedDateFrom) {
            new DatePicker.Builder()
                    .id(2)
                    .build(new DateSetListener() {
                        @Override
                        public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                            selectedConfirmedDateFrom = year + "/" + makeDigit2Count(month + "") + "/" + makeDigit2Count(day + "");
                            tvConfirmedDateFrom.setText("از: " + selectedConfirmedDateFrom);
                        }
                    })
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }
        // Same pattern for the confirmed-date upper bound, using picker id 3.
        if (view.getId() == R.id.tvConfirmedDateUntill) {

            new DatePicker.Builder()
                    .id(3)
                    .build(new DateSetListener() {
                        @Override
                        public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                            selectedConfirmedDateUntill = year + "/" + makeDigit2Count(month + "") + "/" + makeDigit2Count(day + "");
                            tvConfirmedDateUntill.setText("تا: " + selectedConfirmedDateUntill);
                        }
                    })
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }

        // Hands every selected value to the listener, with null for the channel and the search
        // text passed through NumberHelper.toEnglish as the tracking id. The dialog then closes
        // whether or not a listener is set, and errors from cancel are ignored.
        if (view.getId() == R.id.btnDone) {
            if (listener != null)
                listener.onCartableFiltered(selectedRole, selectedSubject, selectedSubGroup, selectedDepartement, null, selectedSentDateFrom, selectedSentDateUntill, selectedConfirmedDateFrom, selectedConfirmedDateUntill, selectedStatus, NumberHelper.toEnglish(etSearch.getText().toString()));

            try {
                dialog.cancel();
            } catch (Exception e) {

            }
        }

        // Closes without calling the listener, so the choices made in this session are not
        // reported.
        if (view.getId() == R.id.btnClose) {
            try {
                dialog.cancel();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Callback for the done button. Arguments arrive in this order, with null for spinner values
     * not picked and empty strings for unset dates.
     */
    public interface OnCartableFilltered {
        public void onCartableFiltered(SimpleRoleModel role,
                                       SubjectModel subject,
                                       SubjectModel subGroup,
                                       DepartmentModel departement,
                                       ChannelModel channel,
                                       String selectedSentDateFrom,
                                       String selectedSentDateUntill,
                                       String selectedConfirmedDateFrom,
                                       String selectedConfirmedDateUntill,
                                       StatusModel status,
                                       String trackingId);
    }


    /**
     * Unlike the other adapters it has no placeholder row, so getCount equals the role count and
     * row i is roles index i. Each row shows the role name followed by its cartable count in
     * parentheses.
     */
    public class RoleSpinnerAdapter extends ArrayAdapter {
        private ArrayList<SimpleRoleModel> data = new ArrayList<>();

        public RoleSpinnerAdapter(Context context, ArrayList<SimpleRoleModel> data) {
            // ArrayAdapter gets only a layout id, so its own item list stays empty; getCount and
            // the view overrides supply every row from data.
            super(context, R.layout.card_subjects);

            this.data = data;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row from card_subjects on every call and ignores the recycled view.
            View convertView = LayoutInflater.from(context).inflate(R.layout.card_subjects, viewGroup, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);

            tvTitle.setText(data.get(i).getRoleName() + " (" + data.get(i).getCartableCount() + ") ");
            return convertView;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.card_subjects, parent, false);
            TextView name = row.findViewById(R.id.tvTitle);

            name.setText(data.get(position).getRoleName() + " (" + data.get(position).getCartableCount() + ") ");

            return row;
        }

        @Override
        public int getCount() {
            return data.size();
        }
    }

    /**
     * Puts a placeholder at row 0 and shifts the subjects down by one, so getCount is
     * subjects.size() + 1 and row r shows subjects.get(r - 1). An empty child list gives a spinner
     * with only the placeholder. The layout argument only reaches the ArrayAdapter constructor,
     * and rows are always inflated from card_subjects.
     */
    public class GroupSpinnerAdapter extends ArrayAdapter {
        private ArrayList<SubjectModel> subjects = new ArrayList<>();

        public GroupSpinnerAdapter(Context context, int card_subjects, ArrayList<SubjectModel> subjects) {
            super(context, card_subjects);
            this.subjects = subjects;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.card_subjects, viewGroup, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            if (i == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(subjects.get(i - 1).Name);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.card_subjects, parent, false);
            TextView name = row.findViewById(R.id.tvTitle);
            if (position == 0) {
                name.setText("انتخاب کنید");
            } else {
                name.setText(subjects.get(position - 1).Name);
            }

            return row;
        }

        @Override
        public int getCount() {
            return subjects.size() + 1;
        }
    }

    /**
     * Uses the same placeholder-first layout as GroupSpinnerAdapter and shows DepartmentName; a
     * list of 4 departments gives 5 rows.
     */
    public class DrpartementSpinnerAdapter extends ArrayAdapter {
        private ArrayList<DepartmentModel> data = new ArrayList<>();

        public DrpartementSpinnerAdapter(Context context, ArrayList<DepartmentModel> data) {
            super(context, R.layout.card_subjects);
            this.data = data;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.card_subjects, viewGroup, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            if (i == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(i - 1).DepartmentName);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.card_subjects, parent, false);
            TextView name = row.findViewById(R.id.tvTitle);

            if (position == 0) {
                name.setText("انتخاب کنید");
            } else {
                name.setText(data.get(position - 1).DepartmentName);
            }
            return row;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    /**
     * Placeholder-first like the other two adapters. Row r shows data.get(r - 1) as its status
     * name with CartableCount in parentheses.
     */
    public class StatusSpinnerAdapter extends ArrayAdapter {
        private ArrayList<StatusModel> data = new ArrayList<>();

        public StatusSpinnerAdapter(Context context, ArrayList<StatusModel> data) {
            super(context, R.layout.card_subjects);
            this.data = data;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.card_subjects, viewGroup, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            if (i == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                StatusModel status = data.get(i - 1);
                tvTitle.setText(status.CookieStatusName + " (" + status.CartableCount + ")");
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.card_subjects, parent, false);
            TextView name = row.findViewById(R.id.tvTitle);
            if (position == 0) {
                name.setText("انتخاب کنید");
            } else {
                StatusModel status = data.get(position - 1);
                name.setText(status.CookieStatusName + " (" + status.CartableCount + ")");
            }
            return row;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

}
