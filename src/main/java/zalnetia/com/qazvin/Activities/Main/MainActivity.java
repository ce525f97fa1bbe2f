/*
 * Runs the home screen shown after login. It loads server notifications into a vertical list of
 * expandable cards, a horizontal row of report cards the user can agree or disagree with, and a
 * strip of best users, all through ApiServices callbacks, and reloads them on swipe-to-refresh. A
 * navigation drawer anchored at Gravity.RIGHT sends the user to other screens through the shared
 * onClick and offers logout, which clears stored preferences and restarts the login task. One
 * second after creation it asks for location and phone-state permissions; once they are granted
 * and a provider is on, it fetches the general config and starts SendUserLocationService when the
 * config's send-log value is positive. The notification list in data, the expanded card in
 * preHolder and the provider flags are shared across these callbacks.
 */
package zalnetia.com.qazvin.Activities.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Activities.AppGuideActivity;
import zalnetia.com.qazvin.Activities.Cookie.CookieInsertResponseModel;
import zalnetia.com.qazvin.Activities.Cookie.CookieNeshanMapActivity;
import zalnetia.com.qazvin.Activities.LoginActivity;
import zalnetia.com.qazvin.Activities.Nav.AboutUsActivity;
import zalnetia.com.qazvin.Activities.Nav.Cartable.CartableActivity;
import zalnetia.com.qazvin.Activities.Nav.Message.SendmessagetoAdminActivity;
import zalnetia.com.qazvin.Activities.Nav.Persuit.CookieListActivity;
import zalnetia.com.qazvin.Activities.Nav.Search.SearchActivity;
import zalnetia.com.qazvin.Activities.Nav.SystemMessagesActivity;
import zalnetia.com.qazvin.Activities.Nav.UserProfileActivity;
import zalnetia.com.qazvin.Adapters.BestUsersAdapter;
import zalnetia.com.qazvin.Adapters.CookieCommentsAdapter;
import zalnetia.com.qazvin.Adapters.CookieCommentsPreviewAdapter;
import zalnetia.com.qazvin.Models.BestUser;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.GeneralConfigModel;
import zalnetia.com.qazvin.Models.NotificationModel;
import zalnetia.com.qazvin.Models.PoolComment;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Services.SendUserLocationService;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * Registers itself as the click listener for the drawer button and each drawer entry in findIds,
 * so a single onClick dispatches every one of them by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv;
    private ProgressBar pb;
    private TextView tvEmpty;
    private LinearLayoutManager layoutManager;
    private LinearLayout navAdresses,
            navUserInfo, navReport, navMyMessages, navMessageToAdminm, navMessagesOfSystem, navAbout, navExit,navHelp,navCartable;
    private ImageView btnNavDrawer, btnBack;
    private DrawerLayout drawerLayout;
    private ProgressBar navPbExit;
    private ImageView imgProfile;
    private TextView tvUserName;

    private LinearLayout navSearch;
    private TextView navBadgeMessageToAdmin, navBadgeMessagesOfSystem, navBadgeMyMessages;

    private LinearLayout linBestUsers;
    private RecyclerView recBestUsers;

    /**
     * Request code for the single combined permission request made from onCreate;
     * onRequestPermissionsResult acts only on results carrying this code.
     */
    public static final int READ_STATE_AND_LOCATION_PERMISSION = 101;
    private TextView txtAppVersion;
    private RecyclerView markers;
    private RelativeLayout relMarkers;
    private TextView markerNotExists;
    private SwipeRefreshLayout refreshLayout;
    LocationManager locationManager;
    TelephonyManager telephonyManager;
    String latitude,longitude;
    private List<CookieLinkedModel> models;

    private static final int REQUEST_LOCATION = 1;
    /**
     * Written by both checkLocationEnabled and checkGpsEnabled on every call, so it holds the
     * result of whichever check ran last; a provider query that throws leaves the previous value
     * in place.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    String x = "";
    /**
     * Built only the first time both providers are found off and never reset, so the
     * enable-location prompt appears at most once per activity instance.
     */
    private AlertDialog.Builder gpsDialog;

    /**
     * Binds every view field and hooks each drawer entry to this.onClick. It must run after
     * setContentView and before any code that reads these fields, because they are null until
     * then.
     */
    private void findIds() {
        rv = findViewById(R.id.rv);
        pb = findViewById(R.id.pb);
        linBestUsers = findViewById(R.id.linBestUsers);
        recBestUsers = findViewById(R.id.recBestUsers);
        txtAppVersion = findViewById(R.id.txtAppVersion);
        markers = findViewById(R.id.rv_markers_main_activity);
        relMarkers = findViewById(R.id.relMarkers);
        markerNotExists = findViewById(R.id.tv_markers_not_exists_main_activity);
        refreshLayout = findViewById(R.id.srl_main_activity);

        tvEmpty = findViewById(R.id.tvEmpty);
        btnBack = findViewById(R.id.btnBack);

        // Both start hidden; getData shows the progress bar while loading and shows tvEmpty only
        // when the notification list comes back empty.
        tvEmpty.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        navSearch = findViewById(R.id.navSearch);

        imgProfile = findViewById(R.id.imgProfile2);
        tvUserName = findViewById(R.id.tvUserName);
        navUserInfo = findViewById(R.id.nav_user);
        navReport = findViewById(R.id.nav_report);

        navMyMessages = findViewById(R.id.nav_my_messages);
        navAdresses = findViewById(R.id.nav_addresses);

        navMessageToAdminm = findViewById(R.id.nav_message_to_admin);
        navMessagesOfSystem = findViewById(R.id.nav_messages_of_system);
        navAbout = findViewById(R.id.nav_about);
        navExit = findViewById(R.id.nav_exit);
        navHelp = findViewById(R.id.navHelp);

        navCartable=findViewById(R.id.nav_cartable);
        navCartable.setOnClickListener(this);

        navUserInfo.setOnClickListener(this);
        navReport.setOnClickListener(this);
        navMyMessages.setOnClickListener(this);
        navAdresses.setOnClickListener(this);
        navMessageToAdminm.setOnClickListener(this);
        navMessagesOfSystem.setOnClickListener(this);
        navAbout.setOnClickListener(this);
        navExit.setOnClickListener(this);
        navSearch.setOnClickListener(this);
        navHelp.setOnClickListener(this);

        navBadgeMyMessages = findViewById(R.id.badgeMyMessages);
        navBadgeMessageToAdmin = findViewById(R.id.badgeMessageToAdmin);
        navBadgeMessagesOfSystem = findViewById(R.id.badgeMessagesOfSystme);

        // All three drawer badges start hidden.
        navBadgeMyMessages.setVisibility(View.GONE);
        navBadgeMessageToAdmin.setVisibility(View.GONE);
        navBadgeMessagesOfSystem.setVisibility(View.GONE);

        navPbExit = findViewById(R.id.pbExit);
        navPbExit.setVisibility(View.GONE);

        drawerLayout = findViewById(R.id.drawerLayout);
        btnNavDrawer = findViewById(R.id.btnNavDrawer);

        btnNavDrawer.setOnClickListener(this);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }
        });
    }

    /**
     * Steps run in order: the layout is set before findIds binds views, findIds runs before the
     * refresh listener is attached to refreshLayout, and the notification list gets its layout
     * manager before getData can attach an adapter in its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findIds();
        setupSwipeRefreshLayout();
        //get best users : ممتازگزارشگران
        retrieveBestUsers();


        // The fixed version name and code fill "%s (%s)", so the label reads the prefix followed
        // by "1.0.2 (2)", and the whole string is passed through NumberHelper.toPersian.
        txtAppVersion.setText(NumberHelper.toPersian(String.format("نسخه: %s (%s)", "1.0.2", 2)));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        getData();

        // Any exception while reading the stored name is printed and ignored, so onCreate goes on
        // to schedule the permission check regardless.
        try {
            tvUserName.setText(SpHandler.get(this).getFirstName() + " " + SpHandler.get(this).getLastName());
            Log.i("==>", "onCreate: userID: " + SpHandler.get(this).getUserId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs once, 1000 ms after onCreate, on the Handler of the creating thread. With any
        // permission missing, all three are requested together and the outcome arrives in
        // onRequestPermissionsResult. With all granted, the location config is fetched only if
        // checkLocationEnabled passes; otherwise that call shows the prompt dialog and nothing is
        // sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!checkLocationPermissions()) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, READ_STATE_AND_LOCATION_PERMISSION);
                } else if (checkLocationEnabled()) {
                    sendUserLocationToServer();
                }

            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array does nothing. Otherwise a single denial shows the toast once
        // and stops the loop. For example, {GRANTED, DENIED, GRANTED} toasts at index 1 and sends
        // nothing, and location is sent only when every entry is granted.
        if (requestCode == READ_STATE_AND_LOCATION_PERMISSION) {
            if (grantResults.length > 0) {
                boolean permissionAccepted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionAccepted = false;
                        Toast.makeText(this, "لطفا دسترسی های خواسته شده را تایید کنید.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if (permissionAccepted) {
                    if (checkLocationEnabled()) {
                        sendUserLocationToServer();
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The drawer is attached at Gravity.RIGHT, so back first closes an open drawer and leaves
        // the activity only when the drawer is already closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else
            super.onBackPressed();
    }

    private void getProfileImage() {
        // The callback decides only from imgString, so an error reply with no image leaves the
        // current picture in place.
        ApiServices.getShared().getUserImage(this, ApiServices.getQueue(this), new ApiServices.OnUserProfileImageRecieved() {
            @Override
            public void onUserProfileImageRecieved(NetErrorModel errorModel, String imgString) {
                // Null or empty leaves the current picture. Malformed
                // Base64 throws, and bytes that are not an image give a null bitmap, which clears
                // the view.
                if (imgString != null && !imgString.isEmpty()) {
                    byte[] imageAsBytes = Base64.decode(imgString, Base64.DEFAULT);
                    Bitmap img = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    imgProfile.setImageBitmap(img);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not just in onCreate, so the picture is refetched whenever the
        // activity becomes visible again, for example after returning from UserProfileActivity.
        getProfileImage();
    }

    /**
     * Sends two independent requests, notifications and report cards, whose callbacks may arrive
     * in either order. The progress bar covers only the notification request.
     */
    private void getData() {
        pb.setVisibility(View.VISIBLE);
        ApiServices.getShared().getNotifications(this, ApiServices.getQueue(this), new ApiServices.OnNotificationsRecieved() {
            @Override
            public void onNotificationsRecieved(NetErrorModel errorModel, ArrayList<NotificationModel> models) {
                pb.setVisibility(View.GONE);
                // An empty reply shows tvEmpty but keeps the previous data and adapter, so a
                // refresh that returns nothing still shows the earlier cards beneath the empty
                // text.
                if (models.size() == 0)
                    tvEmpty.setVisibility(View.VISIBLE);
                else {
                    // The field is replaced before the new adapter is attached because
                    // SystemMessageAdapter reads data directly on each bind and count.
                    data = models;
                    tvEmpty.setVisibility(View.GONE);
                    rv.setAdapter(new SystemMessageAdapter());
                }
            }
        });
        // The report cards: the not-exists text shows in their place when there are none.
        ApiServices.getShared().getSpecialUserPlaces(this, ApiServices.getQueue(this), list -> {
            relMarkers.setVisibility(View.VISIBLE);
            markerNotExists.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // Each reply builds a new horizontal adapter, so a refresh drops any removals made on
            // the earlier list.
            setupMarkersList(list);
        });
    }

    /**
     * Shared between getData and SystemMessageAdapter. It starts empty, so the adapter reports
     * zero items until the first non-empty reply replaces it.
     */
    private ArrayList<NotificationModel> data = new ArrayList<>();

    /**
     * Uses separate if checks rather than else-if. The ids are distinct, so at most one branch
     * runs. Search and the profile entry open their screens without closing the drawer; most other
     * entries close it after starting their activity.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.navSearch) {
            startActivity(new Intent(this, SearchActivity.class));
        }

        if (view.getId() == R.id.messageToAdmin) {
            startActivity(new Intent(this, SendmessagetoAdminActivity.class));
        }

        if (view.getId() == R.id.nav_cartable) {
            startActivity(new Intent(this, CartableActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.btnNavDrawer) {
            drawerLayout.openDrawer(Gravity.RIGHT); // Open drawer
        }

        if (view.getId() == R.id.nav_user) {
            startActivity(new Intent(this, UserProfileActivity.class));
        }

        if (view.getId() == R.id.nav_report) {
            startActivity(new Intent(this, CookieNeshanMapActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.nav_my_messages) {
            startActivity(new Intent(this, CookieListActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.nav_addresses) {
        }

        if (view.getId() == R.id.nav_message_to_admin) {
            startActivity(new Intent(this, SendmessagetoAdminActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.nav_messages_of_system) {
            startActivity(new Intent(this, SystemMessagesActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.navHelp) {
            startActivity(new Intent(this, AppGuideActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.nav_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
            drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
        }

        if (view.getId() == R.id.nav_exit) {
            logout();
        }

    }

    /**
     * Shows a confirmation dialog built from dialog_exit. Cancel only dismisses it; only the
     * second button starts the logout sequence.
     */
    private void logout() {

        // Create and show the dialog
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_exit, null);
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
        Button deleteButton = dialogView.findViewById(R.id.btn_delete);


        dialog.setView(dialogView);
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The exit spinner shows at once and the dialog closes right away, while the real
                // logout waits 1200 ms in the posted runnable: close the drawer, hide the spinner,
                // clear SpHandler, reset the login checkbox flag, then open LoginActivity.
                navPbExit.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(Gravity.RIGHT); // Close drawer
                        navPbExit.setVisibility(View.GONE);
                        SpHandler.get(MainActivity.this).removeAll();
                        // Sets the login screen's saved checkbox flag to false.
                        new LoginActivity.LoginSharedPrefManager(MainActivity.this).setCheckBox(false);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so back from
                        // LoginActivity cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }, 1200);

                dialog.dismiss();
            }
        });

    }

    /**
     * On Android 10 (Q) and above it returns Settings.Secure.ANDROID_ID. Below that it returns the
     * telephony device id, which needs READ_PHONE_STATE, and falls back to ANDROID_ID when that id
     * is null. The result travels to SendUserLocationService as the "imei" extra.
     */
    public String getIMEI() {
        String imeiNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imeiNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
                imeiNumber = tm.getDeviceId();
            else
                imeiNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imeiNumber;
    }

    /**
     * Holder of the notification card that is currently expanded, or null when every card is
     * collapsed; setupEllipsize reads and replaces it on each tap.
     */
    private SystemMessageAdapter.ViewHolder preHolder = null;

    /**
     * An inner class so it can read the activity's data field live and reuse setupEllipsize. Each
     * bind installs a fresh click handler carrying that row's MessageId.
     */
    public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.card_system_messages, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            holder.tvMessage.setText(data.get(position).MessageDesc);
            setupEllipsize(MainActivity.this, holder, data.get(position).MessageId);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout background;
            public TextView tvMessage;

            public ViewHolder(View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.layout_bg_billboard);
                tvMessage = itemView.findViewById(R.id.tvMessage);
            }
        }
    }

    /**
     * On each tap it first reports the message as visited, then toggles expansion so that at most
     * one card is open. Expanding means 100 max lines, no ellipsis and the selected background;
     * collapsing means 2 lines ending in an ellipsis and the plain card background. For example,
     * tapping A expands A; tapping B expands B and collapses A; tapping B again collapses it and
     * clears preHolder. Holders are told apart by adapter position.
     */
    private void setupEllipsize(Context context, SystemMessageAdapter.ViewHolder holder, int messageId) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //set visited
                ApiServices.getShared().updateMessageVisited(context, ApiServices.getQueue(context), new ApiServices.OnMesseageVisited() {
                    @Override
                    public void onVisited(NetErrorModel errorModel) {

                        Log.i("==>", "onVisited: UserVisitedMessage !");
                    }
                }, messageId);

                if (preHolder != null) {
                    if (preHolder.getAdapterPosition() != holder.getAdapterPosition()) {
                        holder.tvMessage.setMaxLines(100);
                        holder.tvMessage.setEllipsize(null);
                        holder.background.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_card_selected));

                        preHolder.tvMessage.setMaxLines(2);
                        preHolder.tvMessage.setEllipsize(TextUtils.TruncateAt.END);
                        preHolder.background.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_card));
                        preHolder = holder;
                    } else if (preHolder != null) { // Same item

                        holder.tvMessage.setMaxLines(2);
                        holder.tvMessage.setEllipsize(TextUtils.TruncateAt.END);
                        holder.background.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_card));
                        preHolder = null;
                    }
                } else if (preHolder == null) {
                    holder.tvMessage.setMaxLines(100);
                    holder.tvMessage.setEllipsize(null);
                    holder.background.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_card_selected));
                    preHolder = holder;
                }

            }
        });
    }

    /**
     * Both loaders are reissued and the spinner stops immediately, without waiting for either
     * reply; the lists update later as their callbacks arrive.
     */
    private void setupSwipeRefreshLayout() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                retrieveBestUsers();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupMarkersList(List<CookieLinkedModel> models) {
        markers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        markers.setAdapter(new MarkerListAdapter(this, models));
    }

    /**
     * Copies the given list into its own ArrayList in the constructor, so removing a confirmed
     * report changes only this adapter's list and not the caller's.
     */
    public class MarkerListAdapter extends RecyclerView.Adapter<MarkerListAdapter.MarkerHolder> {

        private List<CookieLinkedModel> list = new ArrayList<>();
        private Context context;

        public MarkerListAdapter(Context context, List<CookieLinkedModel> list) {
            this.context = context;
            this.list.addAll(list);
        }

        @Override
        public MarkerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item has no layout params from the XML;
            // onBindViewHolder assigns explicit RelativeLayout params instead.
            return new MarkerHolder(LayoutInflater.from(context).inflate(R.layout.card_marker_recycler_main_activity, null));
        }

        /**
         * One flag for the whole adapter. Agree sets it true and disagree sets it false just
         * before showing the dialog, and submit reads whichever value was set last.
         */
        private boolean isAgreed;

        /**
         * Each bind builds a new comment dialog and sends a comments request for that card's
         * cookie id, so scrolling back to a card repeats both. Errors in the content block are
         * printed and logged and do not stop the sizing block below it.
         */
        @Override
        public void onBindViewHolder(MarkerHolder holder, int position) {

            try {
                CookieLinkedModel model = list.get(position);
                holder.subjectName.setText(model.getSubjectName());
                holder.subjectGroupName.setText(model.getSubjectGroupName());
                holder.address.setText(model.getAddress());
                holder.message.setText(model.getCookieCaption());
                holder.confirmed.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.VISIBLE);

                if (!model.getNotificationText().equals("")) {
                    holder.txtNotificationText.setText(model.getNotificationText());
                    holder.txtNotificationText.setVisibility(View.VISIBLE);
                } else
                    holder.txtNotificationText.setVisibility(View.GONE);

                // A single dialog per bind, shared by the agree and disagree buttons; the comment
                // typed in edtComment goes with whichever choice opened it.
                View dialogView = getLayoutInflater().inflate(R.layout.comment_confirm_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
                EditText edtComment= dialogView.findViewById(R.id.edtComment);
                Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Submitting closes the dialog, swaps the buttons for a progress bar, and
                        // sends the agreement flag, cookie id and comment text. An error reply
                        // shows an INFO dialog and returns without changing the card further.
                        dialog.dismiss();
                        holder.btnHolder.setVisibility(View.GONE);
                        holder.progressbar.setVisibility(View.VISIBLE);

                        ApiServices.getShared().confirmCookie(MainActivity.this, ApiServices.getQueue(MainActivity.this), isAgreed, model.getCookieId(),edtComment.getText().toString(), new ApiServices.OnConfirmResponseReceived() {
                            @Override
                            public void onReceived(String msg, NetErrorModel errorModel) {
                                if(errorModel!=null)
                                {
                                    new NotifDialog(MainActivity.this).setMessage(errorModel.getMessage()).setType(NotifDialog.INFO).show();
                                    return;
                                }
                                new NotifDialog(MainActivity.this).setMessage(msg).setType(NotifDialog.SUCCESS).show();
                                // The removed item is matched with list.remove(model), that is by
                                // equals on CookieLinkedModel, from this adapter's private copy.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removal waits 1000 ms so the success dialog is seen
                                        // first, and then the whole list redraws.
                                        list.remove(model);
                                        notifyDataSetChanged();
                                    }
                                }, 1000);
                            }
                        });

                    }
                });

                // The stored agree count is converted to a string and passed through
                // NumberHelper.toPersian before it fills the button label; the disagree button
                // below does the same with its own count.
                holder.like.setText(String.format("موافقم (%s)", NumberHelper.toPersian(String.valueOf(model.getCommentAgreeCount()))));
                holder.like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAgreed=true;
                        dialog.show();
                    }
                });

                holder.disLike.setText(String.format("مخالفم (%s)",NumberHelper.toPersian(String.valueOf(model.getCommentDisAgreeCount()))));
                holder.disLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isAgreed=false;
                        dialog.show();
                    }
                });

                // Comments are fetched per card by cookie id. An error shows an ERROR dialog; an
                // empty list hides the comment section; a non-empty list fills the preview and
                // makes the see-more text open a dialog listing the same models with
                // CookieCommentsAdapter.
                holder.recCommentsPrev.setLayoutManager(new LinearLayoutManager(context));
                ApiServices.getShared().getCookieComments(context, ApiServices.getQueue(context), new ApiServices.OnCookieCommentsReceived() {
                    @Override
                    public void onRecieve(NetErrorModel errorModel, List<PoolComment> models) {
                        if(errorModel!=null){
                            new NotifDialog(context).setMessage(errorModel.getMessage()).setType(NotifDialog.ERROR).show();
                            return;
                        }
                        if(!models.isEmpty()){
                            holder.linComments.setVisibility(View.VISIBLE);
                            holder.recCommentsPrev.setAdapter(new CookieCommentsPreviewAdapter(context,models));
                            holder.txtSeeOtherComments.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        View dialogView = LayoutInflater.from(context).inflate(R.layout.cookie_comment_dialog,null);
                                        AlertDialog dialog = new AlertDialog.Builder(context)
                                                .setView(dialogView).create();
                                        RecyclerView rvComments = dialogView.findViewById(R.id.rvComments);
                                        rvComments.setLayoutManager(new LinearLayoutManager(context));
                                        rvComments.setAdapter(new CookieCommentsAdapter(context,models));
                                        dialog.show();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            holder.linComments.setVisibility(View.GONE);
                        }

                    }
                },model.getCookieId());

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("heyhey", "onBindViewHolder: " + e.getMessage());
            }

            // Sizes each card from the screen: width minus a quarter of it, and a quarter of the
            // height. On a 1080x1920 display that gives 1080 - 270 = 810 pixels wide and 1920 / 4
            // = 480 pixels tall.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width - (width/4), height / 4);

                holder.rootLayout.setLayoutParams(params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MarkerHolder extends RecyclerView.ViewHolder {

            private TextView txtSeeOtherComments;
            private LinearLayout linComments;
            private RecyclerView recCommentsPrev;

            private RelativeLayout rootLayout;
            private NestedScrollView nestedScrollView;
            private TextView txtNotificationText;
            private TextView subjectName;
            private TextView subjectGroupName;
            private TextView address;
            private TextView message;
            private Button like;
            private Button disLike;

            private CardView cardView;
            private RelativeLayout confirmed;
            private ProgressBar progressbar;

            private LinearLayout btnHolder;

            public MarkerHolder(View itemView) {
                super(itemView);
                txtSeeOtherComments = itemView.findViewById(R.id.txtSeeOtherComments);
                linComments = itemView.findViewById(R.id.linComments);
                recCommentsPrev = itemView.findViewById(R.id.recCommentsPrev);

                rootLayout = itemView.findViewById(R.id.rootLayout);
                nestedScrollView  = itemView.findViewById(R.id.nestedScrollView);
                txtNotificationText = itemView.findViewById(R.id.txtNotificationText);
                subjectName = itemView.findViewById(R.id.tv_subject_marker_recycler);
                subjectGroupName = itemView.findViewById(R.id.tv_subject_group_marker_recycler);
                address = itemView.findViewById(R.id.tv_address_marker_recycler);
                message = itemView.findViewById(R.id.tv_message_content_marker_recycler);
                like = itemView.findViewById(R.id.btn_agree_marker_recycler);
                disLike = itemView.findViewById(R.id.btn_decline_marker_recycler);
                cardView = itemView.findViewById(R.id.cv_marker_recycler);
                confirmed = itemView.findViewById(R.id.layout_confirmed_marker_recycler);
                progressbar = itemView.findViewById(R.id.progressBar);
                btnHolder = itemView.findViewById(R.id.layout_btn_marker_recycler);
            }
        }
    }

    /**
     * Tries the telephony device id first, for every API level, and falls back to ANDROID_ID from
     * the application context when that id is null.
     */
    public String getUniqueID() {
        String myAndroidDeviceId = null;
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mTelephony.getDeviceId() != null) {
            myAndroidDeviceId = mTelephony.getDeviceId();
        } else {
            myAndroidDeviceId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return myAndroidDeviceId;
    }

    /**
     * Shows the tracking number returned after a report is saved. The copy button puts it on the
     * clipboard as plain text, with + "" turning the number into a string, shows a success notice
     * and cancels the dialog.
     */
    private void showCookieTrackingDialog(CookieInsertResponseModel model) {
        // Create and show the dialog
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_cookie_insert_successfully, null);
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
        Button btnCopy = dialogView.findViewById(R.id.btn_copy);
        TextView tvContent = dialogView.findViewById(R.id.tvContent);

        dialog.setView(dialogView);
        dialog.show();
        tvContent.setText("پیام شما با موفقت ثبت شد\n کد پیگیری: "+model.getCookieTrackingNo());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("کد پیگیری", model.getCookieTrackingNo()+"");
                clipboard.setPrimaryClip(clip);
                new NotifDialog(MainActivity.this).setMessage("کد پیگیری کپی شد").setType(NotifDialog.SUCCESS).show();
                dialog.cancel();
            }
        });
    }

    /**
     * Runs on every resume, including the first one, before the delayed runnable from onCreate
     * fires. It uses checkGpsEnabled, which never shows the prompt, and needs both the GPS
     * provider on and all three permissions before fetching the config.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(checkGpsEnabled()&&checkLocationPermissions()){
            sendUserLocationToServer();
        }

    }

    /**
     * Sends one coordinate pair and the device id straight through ApiServices, with no callback
     * for the reply.
     */
    private void sendUserLocation(double lat, double lng, String imeiNumber) {
        ApiServices.getShared().sendUserLocation(this, ApiServices.getQueue(this),lat,lng,imeiNumber);
    }

    /**
     * Queries both providers and stores the results in the shared flags. If both are off it may
     * show the one-time prompt. It returns only the GPS flag, so with GPS off and network on it
     * shows no dialog and returns false, and no location config is fetched.
     */
    public boolean checkLocationEnabled() {

        LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }


        if (!gps_enabled && !network_enabled) {
            if (gpsDialog == null) {
                gpsDialog = new AlertDialog.Builder(this)
                        .setMessage("لطفا لوکیشن گوشی خود را فعال کنید")
                        .setPositiveButton("باز کردن لوکیشن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location settings and sets gps_enabled to true
                                // at that moment, before the user has changed anything there.
                                MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                gps_enabled = true;
                            }
                        }).setNegativeButton("لغو", null);
                gpsDialog.show();
            }

        }

        if (gps_enabled && network_enabled) {

        }

        return gps_enabled;
    }

    /**
     * Does the same provider queries as checkLocationEnabled but never shows a dialog. It also
     * returns only the GPS flag.
     */
    public boolean checkGpsEnabled() {

        LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled && network_enabled) {
        }

        return gps_enabled;
    }

    /**
     * True only when fine location, coarse location and phone state are all granted; a single
     * missing permission makes onCreate request all three again.
     */
    private boolean checkLocationPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the background location service only when the server config's getSendLog value is
     * above zero, passing that value as the "interval" extra along with getIMEI() as "imei". A
     * value of zero or less starts nothing.
     */
    private void sendUserLocationToServer() {
        ApiServices.getShared().getGeneralConfig(this, ApiServices.getQueue(this), new ApiServices.OnGeneralConfigReceived() {
            @Override
            public void onReceived(GeneralConfigModel model) {

                if(model.getSendLog()>0){
                    Intent intent = new Intent(MainActivity.this, SendUserLocationService.class);
                    intent.putExtra("interval",model.getSendLog());
                    intent.putExtra("imei", getIMEI());
                    startService(intent);
                }
            }
        });

    }

    /**
     * An error shows an ERROR dialog. An empty list leaves linBestUsers at its current visibility;
     * only a non-empty list makes it visible and replaces the adapter.
     */
    private void retrieveBestUsers() {
        ApiServices.getShared().getBestUsers(this, ApiServices.getQueue(this), new ApiServices.OnBestUsersRecieved() {
            @Override
            public void onRecieve(NetErrorModel errorModel, List<BestUser> bestUsers) {
                if(errorModel!=null){
                    new NotifDialog(MainActivity.this).setType(NotifDialog.ERROR).setMessage(errorModel.getMessage()).show();
                    return;
                }
                if(!bestUsers.isEmpty()){
                    linBestUsers.setVisibility(View.VISIBLE);
                    // The layout manager and adapter are replaced on every non-empty reply, so a
                    // refresh rebuilds the strip from the new list.
                    recBestUsers.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    recBestUsers.setAdapter(new BestUsersAdapter(MainActivity.this,bestUsers));
                }
            }
        });
    }
}
