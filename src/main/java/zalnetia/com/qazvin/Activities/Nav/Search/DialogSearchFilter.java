/*
 * Shows a filter dialog for searching cartable items, with a role spinner, four date pickers and
 * text fields for tracking number, informer name, informer phone and cookie text. show() builds
 * the dialog, binds its views through findIds() and fills the spinner through setSpinnerRole().
 * Picked dates and the selected role id are kept in fields as they change, while the text fields
 * are read only when Done is pressed. Done passes all nine values to the listener, if one is set,
 * and then cancels the dialog; Close only cancels it.
 */
package zalnetia.com.qazvin.Activities.Nav.Search;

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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.ArrayList;
import java.util.Calendar;

import zalnetia.com.qazvin.Activities.Nav.Cartable.SimpleRoleModel;
import zalnetia.com.qazvin.R;

/**
 * Serves as the click handler for every clickable view in the dialog and tells them apart by view
 * id in onClick.
 */
public class DialogSearchFilter implements View.OnClickListener {
    /**
     * Callback that receives the filter values; any date the user never picked arrives as an empty
     * string.
     */
    public interface OnCartableFilltered
    {
        void onCartableFiltered(String selectedRoleId,
                                String selectedSentDateFrom,
                                String selectedSentDateUntill,
                                String selectedConfirmDateFrom,
                                String selectedConfirmDateUntill,
                                String trackingNo,
                                String informerName,String informerPhoneNumber,String cookieText);
    }
    /**
     * Null until show() runs, and show() replaces it with a new Dialog on every call.
     */
    public Dialog dialog;
    private TextView tvSentDateFrom;
    private TextView tvSentDateUntill;
    private TextView tvConfirmedDateFrom;
    private TextView tvConfirmedDateUntill;
    private Spinner spinnerRole;
    private Context context;
    private EditText etTrackingNo;
    private EditText etCookieText;
    private EditText etInformerName;
    private EditText etInformerPhoneNumber;
    private ImageView btnClose;
    /**
     * The same list backs the spinner adapter, so a spinner position is also an index into this
     * list.
     */
    ArrayList<SimpleRoleModel> roles = new ArrayList<>();
    /**
     * Stays null until the spinner reports a selection, which happens only after setSpinnerRole()
     * attaches its listener.
     */
    private String selectedRoleId;
    private Button btnDone;
    /**
     * The four date fields start empty and are set only from a date picker callback, in the form
     * year/MM/dd.
     */
    private String selectedSentDateFrom = "";
    private String selectedSentDateUntill = "";
    private String selectedConfirmedDateFrom = "";
    private String selectedConfirmedDateUntill = "";
    private String trackingNo = "";
    private String cookieTet = "";
    private String informerPhoneNumber = "";
    private String informerName = "";
    /**
     * Set by the caller; when it is null, Done just closes the dialog without reporting anything.
     */
    public OnCartableFilltered listener = null;

    /**
     * Only stores its arguments; no views exist until show() is called.
     */
    public DialogSearchFilter(Context context, ArrayList<SimpleRoleModel> roles) {
        this.context = context;
        this.roles = roles;
    }

    /**
     * Must run after setContentView, because every lookup goes through the dialog's inflated
     * layout; it also registers this object as the click handler for the four date labels, Done
     * and Close.
     */
    private void findIds() {
        spinnerRole = dialog.findViewById(R.id.spinnerRole);
        etTrackingNo = dialog.findViewById(R.id.etTrakinfNo);
        etCookieText = dialog.findViewById(R.id.etCookieText);
        etInformerName = dialog.findViewById(R.id.etInformerName);
        etInformerPhoneNumber = dialog.findViewById(R.id.etInfoerPhoneNumber);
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
        btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }


    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_filter);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        // Copies the current window attributes so that only width and height change, making the
        // dialog full width and as tall as its content.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // findIds() has to come first, since setSpinnerRole() uses the spinnerRole field that
        // findIds() assigns.
        findIds();
        setSpinnerRole();
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Left-pads a one-character string with a zero, so "7" becomes "07"; strings of any other
     * length, including "12" or "", come back unchanged.
     */
    private String makeDigit2Count(String inputString) {
        if(inputString.length() == 1)
        {
            inputString = "0" + inputString;
        }
        return inputString;
    }

    @Override
    public void onClick(View view) {
        // Each date label opens its own picker with its own listener, so the ids 0 to 3 given to
        // the builders are never read in the callbacks.
        if (view.getId() == R.id.tvSentDateFrom) {
            DatePicker.Builder builder = new DatePicker.Builder()
                    .id(0);
            DatePicker picker = builder.build(new DateSetListener() {
                @Override
                public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                    // For example, year 1402, month 3 and day 5 give "1402/03/05", which the label
                    // then shows after its prefix.
                    selectedSentDateFrom = year + "/" + makeDigit2Count("" + month) + "/" + makeDigit2Count("" +day);
                    tvSentDateFrom.setText("از: " + selectedSentDateFrom);
                }
            });
            // The cast needs the context passed to the constructor to be an AppCompatActivity; any
            // other Context throws ClassCastException here.
            picker.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }

        if (view.getId() == R.id.tvSentDateUntill) {
            DatePicker.Builder builder = new DatePicker.Builder()
                    .id(1);
            DatePicker picker = builder.build(new DateSetListener() {
                @Override
                public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                    selectedSentDateUntill = year + "/" + makeDigit2Count("" + month) + "/"+ makeDigit2Count("" + day);
                    tvSentDateUntill.setText("تا: " + selectedSentDateUntill);
                }
            });
            picker.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }
        if (view.getId() == R.id.tvConfirmedDateFrom) {
            DatePicker.Builder builder = new DatePicker.Builder()
                    .id(2);
            DatePicker picker = builder.build(new DateSetListener() {
                @Override
                public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                    selectedConfirmedDateFrom = year + "/" + makeDigit2Count("" +month) + "/"+ makeDigit2Count("" + day);
                    tvConfirmedDateFrom.setText("از: " + selectedConfirmedDateFrom);
                }
            });
            picker.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }

        if (view.getId() == R.id.tvConfirmedDateUntill) {
            DatePicker.Builder builder = new DatePicker.Builder()
                    .id(3);
            DatePicker picker = builder.build(new DateSetListener() {
                @Override
                public void onDateSet(int id, Calendar calendar, int day, int month, int year) {
                    selectedConfirmedDateUntill = year + "/" + makeDigit2Count("" + month) + "/"+ makeDigit2Count("" + day);
                    tvConfirmedDateUntill.setText("تا: " + selectedConfirmedDateUntill);
                }
            });
            picker.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        }


        // Dates and role come from the fields set earlier, while the four text fields are read
        // now, so any edits made up to this click are included.
        if(view.getId() == R.id.btnDone)
        {
            if (listener != null) {

                listener.onCartableFiltered(selectedRoleId, selectedSentDateFrom, selectedSentDateUntill,
                        selectedConfirmedDateFrom, selectedConfirmedDateUntill,
                        etTrackingNo.getText().toString(), etInformerName.getText().toString(),
                        etInformerPhoneNumber.getText().toString(), etCookieText.getText().toString());
            }
            try {
                dialog.cancel();
            } catch (Exception e) {

            }
        }
        // Closes without calling the listener, so no filter values are reported.
        if(view.getId() == R.id.btnClose)
        {
            try {
                dialog.cancel();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Attaches an adapter over roles and records the role id of each new selection, since spinner
     * positions line up with the list indexes.
     */
    private void setSpinnerRole() {
        spinnerRole.setAdapter(new RoleSpinnerAdapter(context, roles));
        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedRoleId = roles.get(position).getRoleId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Uses the first role's id when the spinner reports that nothing is selected.
                selectedRoleId = roles.get(0).getRoleId();

            }
        });
    }

    /**
     * Builds spinner rows from its own data list instead of the ArrayAdapter's internal item list.
     */
    public class RoleSpinnerAdapter extends ArrayAdapter {

        private ArrayList<SimpleRoleModel> data = new ArrayList<SimpleRoleModel>();

        /**
         * Only the context and the row layout go to the super constructor, so the base class holds
         * no items of its own.
         */
        public RoleSpinnerAdapter(Context context, ArrayList<SimpleRoleModel> data) {

            // only the context and row layout go to the super constructor;
            // the rows come from data
            super(context, R.layout.card_subjects);
            this.data = data;
        }

        /**
         * Inflates a new row on every call and ignores convertView, then shows the role name in
         * the row's tvTitle.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // inflate the layout for each list row
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_subjects, parent,
                            false);
            TextView tvSubjectName = view.findViewById(R.id.tvTitle);

            Log.d("heyhey", "the rolename isL " + data.get(position).getRoleName());

            // fall back to the full name when the role has no short name
            tvSubjectName.setText(data.get(position).getRoleName() != null ? data.get(position).getRoleName() :
                    data.get(position).getRoleFullName());

            // return the view
            return view;
        }

        /**
         * Binds the drop-down rows the same way as getView, with the same fallback from short name
         * to full name.
         */
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // inflate the layout for each list row
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.card_subjects, parent,
                            false);

            // get the TextView and then set the role name
            TextView tvSubjectName = view.findViewById(R.id.tvTitle);

            tvSubjectName.setText(data.get(position).getRoleName() != null ? data.get(position).getRoleName() :
                    data.get(position).getRoleFullName());

            // return the view
            return view;
        }


        /**
         * Reports the size of data; the base adapter's own item list is empty, so without this
         * override the spinner would show no rows.
         */
        @Override
        public int getCount() {
            return data.size();
        }
    }

}
