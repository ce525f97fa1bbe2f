/*
 * Moves one cartable entry to a next status that the server offers. The screen builds a form whose
 * rows depend on flags of the chosen status, gathers attachments, and sends everything in one
 * update call. onCreate reads the cartable model and role id from the intent and hides every
 * optional row. It then fires separate requests for next statuses, areas, gift types, subjects,
 * attachment types and earlier attachments, and each callback fills shared list fields that later
 * spinner listeners read. Choosing a status runs bindChangeStatusformViews, which resets the form
 * and reveals only the rows that status asks for; spinner listeners then write the picked ids into
 * string fields. Picked media returns through onActivityResult, is compressed, added to the files
 * list and uploaded at once, and confirm sends the update only after every listed file has
 * finished uploading.
 */
package zalnetia.com.qazvin.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.json.JSONObject;

import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Activities.Video.CompressMediaAsync;
import zalnetia.com.qazvin.Activities.Video.CompressMediaResult;
import zalnetia.com.qazvin.Models.AreaModel;
import zalnetia.com.qazvin.Models.AttachmentType;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Models.CauseModel;
import zalnetia.com.qazvin.Models.DepartmentModel;
import zalnetia.com.qazvin.Models.GiftTyoeModel;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Models.NextCookieStatusResponseModel;
import zalnetia.com.qazvin.Models.PersonModel;
import zalnetia.com.qazvin.Models.PriorityModel;
import zalnetia.com.qazvin.Models.ReferUSerModel;
import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.BaseUtils;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.NavigationApi;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.Network.NetHandler;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * The activity is its own click listener so findIds can register it on many views at once. onClick
 * then tells those views apart by their view id, using a chain of separate checks rather than a
 * switch.
 */
public class CookieChangeStatusActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request code for ChangeLocationActivity. onActivityResult matches on it and copies the
     * returned newLat and newLong extras into the static coordinate fields that the confirm
     * request reads.
     */
    public static final int CHANGE_LOCATION_REQ = 303;
    /**
     * Request code for a document pick. Its result is copied into a local file through FileHandler
     * and added to the attachment list as a document.
     */
    public static final int DOC_REQUEST = 333;
    /**
     * Largest number of entries the attachment list holds. addFile drops any model that arrives
     * once 50 are listed, and both addFile and removeFile hide the add cell when the list size
     * equals exactly 50.
     */
    private static final int FILE_LIMIT = 50;
    /**
     * Set from the "cartable_model" intent extra in onCreate and read by the binding, form and
     * submit code throughout this screen. Because the field is static, the reference outlives this
     * activity instance until the next onCreate replaces it.
     */
    public static CartableReportModel cartableModel;
    /**
     * Coordinates returned from ChangeLocationActivity, kept as decimal strings. An empty string
     * means no new place was picked, and the confirm request then falls back to the cartable's own
     * latitude and longitude. onCreate empties both fields, and the map screen is given them again
     * when both are set.
     */
    public static String newLat = "", newLang = "";
    /**
     * Role id from the intent, passed to most requests here. getDataSubjects and
     * deleteAttachmentFromServer convert it with Integer.parseInt, so those paths need it to hold
     * digits only.
     */
    public static String roleId = "";

    private Spinner spinnerNextStatus, spinnerResponsible, spinnerExceutor, spinnerCause, spinnerSubjectClass, spinnerSubjectGroup, spinnerSubject, spinnerDepartement, spinnerReferUser, spinnerMataghe, spinnerNahiye, spinnerMahalle, spinnerGift, spinnerPriority;
    private LinearLayout llyNextStatus, llyResponsible, llyExecutor, llyCause, llyActionTime, llyCookieMainCode, llySmsmUsers, layoutDepartement, layoutGiftType, layoutMataghe, layoutNahiye, layoutMahalle, layoutReferUser;
    public LinearLayout llyAddress, llyContent, llyPriority, llyPriorityAndCritical, llySubject, llySubjectClass, llySubjectGroup, layoutMap;
    public RelativeLayout layoutStatus, linDeadLineTime, llyAttachments, llyCode, llyFlow, llyInformer;
    private RelativeLayout relChkboxCritical;
    public TextView tvAddressText, tvAttachmentCount, tvCartableRequiredTime, tvCode, tvCookieDeadlineTime, tvOrgUnit, tvStatus, tvSubject, tvSubjectGroup;
    public TextView txtActionTime, txtCartableDesc, txtCartableRequiredTime, txtCartableText, txtCartableTime, txtChangeLocOnMap, txtCodeTitle, txtDeadLineTime, txtDiscontentCount, txtDiscontentTime, txtHintCount, txtIsCritical, txtLinkedCount, txtPersuitsCount, txtPriorityName, txtShowOnMap, txtUserFullName;
    private ImageView imgStatus, imgDeadLineFinished, imgAttach, imgShowOnMap;
    public ImageView btnBack;
    public Button btnConfirm;
    private CheckBox chkboxCritical;
    private EditText etActionTime, etCookieMainId;
    public EditText etAddress, etContent, etFianlScore, etGift, etResponseToUser, etScore, etUserLastName, etUserName, etUserPhone, etUserTel, etWorkFlow;
    private View separator;

    /**
     * Every subject the server returned for this role, across all levels. The cascading spinner
     * listeners filter it by Code or ParentId to build the second and third levels.
     */
    private ArrayList<SubjectModel> subjectModels = new ArrayList<>();
    /**
     * First-level subjects, meaning those whose No field is not null. Spinner position i in the
     * class spinner maps to index i - 1 here, because position 0 is the prompt row.
     */
    private ArrayList<SubjectModel> subjectsLevel1 = new ArrayList<>();
    /**
     * Stays null until the priority list arrives for the matching status or the user picks a
     * priority. While it is null, submit sends the cartable's own priority id instead.
     */
    private PriorityModel selectedPriority;

    /**
     * Area lists are refilled by getDataAread. The mantaghe, nahiye and mahalle lists are split
     * out of the full list by each area's Code value.
     */
    private ArrayList<AreaModel> AllAreas = new ArrayList<>();
    private ArrayList<AreaModel> mantaghe = new ArrayList<>();
    private ArrayList<AreaModel> nahiye = new ArrayList<>();
    private ArrayList<AreaModel> mahalle = new ArrayList<>();
    private ArrayList<DepartmentModel> departements = new ArrayList<>();
    private ArrayList<ReferUSerModel> referUsers = new ArrayList<>();
    private ArrayList<ReferUSerModel> smsmUsers = new ArrayList<>();
    private ArrayList<GiftTyoeModel> giftTypes = new ArrayList<>();
    /**
     * Stays null until getData's callback runs. Next-status spinner position i maps to index i -
     * 1, because position 0 is the prompt row.
     */
    private ArrayList<NextCookieStatusResponseModel> nextStatuses;
    /**
     * The status the user picked, or null when the prompt row is chosen. When it is null, the
     * confirm request sends a null status id, and setInitials leaves the workflow text empty.
     */
    private NextCookieStatusResponseModel selectedNewStatus = null;
    /**
     * Users checked in the SMS list. SmsUsersAdapter matches entries by UserId, and both
     * setInitials and getSmsUsers replace this with a new empty list.
     */
    private ArrayList<ReferUSerModel> selectedSmsUsers = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    // select required items :
    private String selectedMantagheId, selectedGiftTypeId, selectedSubjectGroupId, selectedNahiyeId, selectedMahlleId, selectedReferUserId, selectedSubjectClassId, selectedSubjectId, executorId, responsibleId, causeId, selectedDEpartementId, strWorkflow, strMainCookieId, strActiontime, selectedGiftId;

    private RecyclerView rvSmsUsers;
    // files
    private ProgressBar pb;
    /**
     * Source of internal ids for attachments. addFile advances it on every call, even when the
     * model is then dropped because the list is already full.
     */
    public int internalIdCounter = 0;
    /**
     * Attachment entries shared by FileAttachAdapter, upload, removeFile and the confirm check.
     * New local files are appended, and getRecentCartableAttachments adds files already on the
     * server.
     */
    private ArrayList<InternalFileModel> files = new ArrayList<>();
    private RecyclerView rvAttach;
    private LinearLayoutManager attachLayoutManager;
    private RelativeLayout btnAdd;
    private FileAttachAdapter adapter;
    /**
     * Attachment type ids that getAttachmentTypesFromServer finds by file extension. Until that
     * callback runs they hold the int default of 0, and upload sends whichever id matches the
     * file's type.
     */
    private int videoType, imageType, soundType, documentType;
    private ProgressDialog progressDialog;
    /**
     * Guards addFile against re-entering upload. upload sets it to true at its start and back to
     * false after its loop, so the loop never runs nested inside itself.
     */
    private boolean isuploading = false;
    private ArrayList<String> attachmentsIds = new ArrayList<>();
    private ArrayList<Integer> uploadList = new ArrayList<>();
    /**
     * Built with this activity at field initialisation. onActivityResult cancels its dialog once a
     * picked file has been added, and showAddAttachDialog sets its recording listener before
     * showing it.
     */
    DialoAddAttachType dialoAddAttachType = new DialoAddAttachType(this);

    /**
     * Binds the views of activity_cookie_change_status_v2 and attaches this activity as click
     * listener where needed. It must run after setContentView and before setInitials, which hides
     * many of these views. It also sets up the horizontal attachment list with a FileAttachAdapter
     * that reads the files field directly, so the adapter exists before any file is added.
     */
    private void findIds() {
        imgStatus = findViewById(R.id.imgStatus);
        imgDeadLineFinished = findViewById(R.id.imgDeadLineFinished);
        imgAttach = findViewById(R.id.imgAttach);
        imgShowOnMap = findViewById(R.id.imgShowOnMap);
        separator = findViewById(R.id.separator);
        txtActionTime = findViewById(R.id.txtActionTime);
        txtIsCritical = findViewById(R.id.txtIsCritical);
        tvSubject = findViewById(R.id.tvSubject);
        txtHintCount = findViewById(R.id.txtHintCount);
        txtCodeTitle = findViewById(R.id.txtCodeTitle);
        txtPersuitsCount = findViewById(R.id.txtPersuitsCount);
        txtCartableTime = findViewById(R.id.txtCartableTime);
        txtCartableRequiredTime = findViewById(R.id.txtCartableRequiredTime);
        txtLinkedCount = findViewById(R.id.txtLinkedCount);
        txtDeadLineTime = findViewById(R.id.txtDeadLineTime);
        txtCartableDesc = findViewById(R.id.txtCartableDesc);
        txtCartableText = findViewById(R.id.txtCartableText);
        txtUserFullName = findViewById(R.id.txtUserFullName);
        txtDiscontentCount = findViewById(R.id.txtDiscontentCount);
        txtDiscontentTime = findViewById(R.id.txtDiscontentTime);
        linDeadLineTime = findViewById(R.id.linDeadLineTime);
        llyCode = findViewById(R.id.llyCode);
        llyCode.setOnClickListener(this);

        rvAttach = findViewById(R.id.rv_attachment);
        attachLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvAttach.setLayoutManager(attachLayoutManager);
        adapter = new FileAttachAdapter();
        rvAttach.setAdapter(adapter);
        btnAdd = findViewById(R.id.cell_add);
        btnAdd.setOnClickListener(this);

        tvAddressText = findViewById(R.id.tv_address);
        llySmsmUsers = findViewById(R.id.layoutSms);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        spinnerSubjectClass = findViewById(R.id.spinnerSubjectClass);
        spinnerSubjectGroup = findViewById(R.id.spinnerSubjectGroup);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerPriority = findViewById(R.id.spinnerPriority);
        llySubject = findViewById(R.id.llySubject);
        llySubjectClass = findViewById(R.id.llySubjectClass);
        llySubjectGroup = findViewById(R.id.llySubjectGroup);
        llyPriorityAndCritical = findViewById(R.id.llyPriorityAndCritical);
        relChkboxCritical = findViewById(R.id.relChkboxCritical);
        relChkboxCritical.setOnClickListener(this);
        chkboxCritical = findViewById(R.id.chkboxCritical);
        llyContent = findViewById(R.id.layoutContent);
        etContent = findViewById(R.id.etContent);
        llyAddress = findViewById(R.id.layoutAddress);
        etAddress = findViewById(R.id.etAddress);
        etUserLastName = findViewById(R.id.etUserLastName);
        etUserName = findViewById(R.id.etUserName);
        etUserTel = findViewById(R.id.etUserTel);
        etUserPhone = findViewById(R.id.etUserMobile);
        // The SMS list gets only its layout manager here. getSmsUsers sets its adapter later, once
        // users arrive for a status that sends SMS.
        rvSmsUsers = findViewById(R.id.rvSmsUsers);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvSmsUsers.setLayoutManager(layoutManager);
        layoutGiftType = findViewById(R.id.llyGiftType);
        etGift = findViewById(R.id.etGift);
        spinnerGift = findViewById(R.id.spinnerGiftType);
        etScore = findViewById(R.id.etScore);
        etFianlScore = findViewById(R.id.etFianlScore);
        etResponseToUser = findViewById(R.id.etResponseToUser);
        imgShowOnMap = findViewById(R.id.imgShowOnMap);
        imgShowOnMap.setOnClickListener(this);
        txtChangeLocOnMap = findViewById(R.id.txtChangeLocOnMap);
        txtChangeLocOnMap.setOnClickListener(this);
        llyFlow = findViewById(R.id.llyFlow);
        llyFlow.setOnClickListener(this);
        spinnerReferUser = findViewById(R.id.spinnerRefferUSer);
        spinnerDepartement = findViewById(R.id.spinnerDepartement);
        spinnerCause = findViewById(R.id.spinnerCause);
        spinnerExceutor = findViewById(R.id.spinnerExecutor);
        spinnerNextStatus = findViewById(R.id.spinnerNextStatus);
        spinnerResponsible = findViewById(R.id.spinnerResponsible);
        spinnerMataghe = findViewById(R.id.spinnerMataghe);
        spinnerNahiye = findViewById(R.id.spinnerNahiye);
        spinnerMahalle = findViewById(R.id.spinnerMahalle);
        layoutMataghe = findViewById(R.id.llyMantaghe);
        layoutMahalle = findViewById(R.id.llyMahalle);
        layoutNahiye = findViewById(R.id.llyNahiye);
        etActionTime = findViewById(R.id.etActiontime);
        etCookieMainId = findViewById(R.id.etCookieMainId);
        layoutReferUser = findViewById(R.id.llyReferUser);
        layoutDepartement = findViewById(R.id.llyDepartement);
        llyActionTime = findViewById(R.id.llyActionTime);
        llyCookieMainCode = findViewById(R.id.llyCookieMainCode);
        llyCause = findViewById(R.id.llyCause);
        llyResponsible = findViewById(R.id.llyResponsible);
        llyExecutor = findViewById(R.id.llyExecutor);
        llyNextStatus = findViewById(R.id.llyNextStatus);
        llyInformer = findViewById(R.id.llyInformer);
        llyInformer.setOnClickListener(this);
        llyAttachments = findViewById(R.id.llyAttachs);
        llyAttachments.setOnClickListener(this);
        tvAttachmentCount = findViewById(R.id.tvAttachmentCount);
        tvCookieDeadlineTime = findViewById(R.id.tvCookieDeadlineTime);
        tvCartableRequiredTime = findViewById(R.id.tvCartableRequiredTime);
        tvSubjectGroup = findViewById(R.id.tvSubjectGroup);
        txtPriorityName = findViewById(R.id.txtPriorityName);
        llyPriority = findViewById(R.id.llyPriority);
        tvCode = findViewById(R.id.tvCode);
        tvStatus = findViewById(R.id.tvStatus);
        tvOrgUnit = findViewById(R.id.tvOrgUnit);
        btnConfirm = findViewById(R.id.btnConfirm);
        etWorkFlow = findViewById(R.id.etWorkFlow);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Entry point. It reads the extras and resets the picked coordinates, then binds views and
     * hides optional rows before starting the server requests. The requests are independent and
     * their callbacks may arrive in any order; the spinner listeners read whatever lists have
     * arrived so far. bindView runs between the requests because it uses only the cartable model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookie_change_status_v2);
        // Read as a Serializable extra. The log call below calls toString on it, so this screen
        // needs the extra to be present.
        cartableModel = (CartableReportModel) getIntent().getSerializableExtra("cartable_model");
        roleId = getIntent().getStringExtra("roleId");
        // A place picked on another report's screen does not carry over to this one.
        newLat = newLang = "";
        Log.i("==>", "onCreate: roleId: " + roleId + " // " + cartableModel.toString());
        findIds();
        // Hidden until getData returns at least one next status, since the rest of the form
        // depends on a status being chosen.
        llyNextStatus.setVisibility(View.GONE);
        setInitials();
        getData();
        getDataAread();
        getDataGiftTypes();
        getDataSubjects();
        bindView();
        getAttachmentTypesFromServer();
        getRecentCartableAttachments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("==>", "onResume: called!");
    }

    /**
     * Puts the form back to its starting state. It hides every optional row, empties each selected
     * id and text field, and refills the address and content from the cartable. onCreate calls it,
     * and bindChangeStatusformViews calls it each time a new status is picked, so rows and choices
     * from an earlier status do not carry over. Some ids are assigned twice here, and each
     * assignment writes the same empty string.
     */
    private void setInitials() {
        llySmsmUsers.setVisibility(View.GONE);
        llySubjectGroup.setVisibility(View.GONE);
        llySubjectClass.setVisibility(View.GONE);
        llySubject.setVisibility(View.GONE);
        llyAddress.setVisibility(View.GONE);

        llyActionTime.setVisibility(View.GONE);
        llyExecutor.setVisibility(View.GONE);
        llyResponsible.setVisibility(View.GONE);
        llyCookieMainCode.setVisibility(View.GONE);
        llyCause.setVisibility(View.GONE);

        layoutMataghe.setVisibility(View.GONE);
        layoutMahalle.setVisibility(View.GONE);
        layoutNahiye.setVisibility(View.GONE);
        layoutDepartement.setVisibility(View.GONE);
        layoutReferUser.setVisibility(View.GONE);
        etResponseToUser.setVisibility(View.GONE);
        etFianlScore.setVisibility(View.GONE);
        etScore.setVisibility(View.GONE);
        etGift.setVisibility(View.GONE);
        layoutGiftType.setVisibility(View.GONE);
        etUserPhone.setVisibility(View.GONE);
        etUserTel.setVisibility(View.GONE);
        etUserName.setVisibility(View.GONE);
        etUserLastName.setVisibility(View.GONE);
        llyContent.setVisibility(View.GONE);


        txtChangeLocOnMap.setVisibility(View.GONE);

        llyPriorityAndCritical.setVisibility(View.GONE);
        // A fresh list replaces the old one, and SmsUsersAdapter reads this field each time it
        // binds, so every SMS check mark is cleared.
        selectedSmsUsers = new ArrayList<>();
        strActiontime = "";
        strMainCookieId = "";
        strWorkflow = "";
        executorId = "";
        responsibleId = "";
        causeId = "";
        selectedMahlleId = "";
        selectedMantagheId = "";
        selectedNahiyeId = "";
        selectedDEpartementId = "";
        selectedReferUserId = "";
        selectedDEpartementId = "";
        selectedNahiyeId = "";
        selectedReferUserId = "";
        selectedMantagheId = "";
        selectedMahlleId = "";
        selectedGiftTypeId = "";
        selectedSubjectClassId = "";
        selectedSubjectGroupId = "";
        selectedSubjectId = "";
        selectedGiftId = "";

        // Address starts from the informer address. bindChangeStatusformViews overwrites it with
        // the cartable attribute when the chosen status lets the flow change.
        etAddress.setText(cartableModel.getInformerAddress());
        // By the time bindChangeStatusformViews calls this, selectedNewStatus already holds the
        // new status, so its default workflow text is filled in. replace removes each "null"
        // substring, so a default of "null" becomes empty. The catch covers the case where the
        // default text itself is null.
        if (selectedNewStatus != null) {
            try {
                etWorkFlow.setText(selectedNewStatus.getFlowNodeDefaultDesc().replace("null", ""));
            } catch (Exception ex) {
                Log.i("nullPointer", "setInitials: in CookieChangeStatusActivity : " + ex.getMessage());
            }
        } else {
            etWorkFlow.setText("");
        }
        etResponseToUser.setText("");
        etFianlScore.setText("");
        etScore.setText("");
        etGift.setText("");
        etContent.setText(cartableModel.getCartableText());
    }
     /**
      * Fetches all subjects for the role and builds three cascading spinners: class, group and
      * subject. Class entries are subjects with a non-null No. Groups are entries with no ParentId
      * whose Code equals the chosen class's Code. Subjects are entries whose ParentId equals the
      * chosen group's Id. Choosing a subject then fetches departments for that class and subject.
      * Each spinner is preselected to the cartable's current names after a short delay.
      */
     private void getDataSubjects(){

        ApiServices.getShared().getSubjectsAll(this,
                ApiServices.getQueue(this),
                new ApiServices.OnGetAllSubjectsRecieved() {
                    @Override
                    public void onAllSubjectsRecieved(NetErrorModel error, ArrayList<SubjectModel> subjects) {
                        // Copies into a new list so that any earlier list is not changed while the
                        // cascade filters read it.
                        subjectModels = new ArrayList<>();
                        subjectModels.addAll(subjects);

                        subjectsLevel1 = new ArrayList<>();
                        for (int i = 0; i < subjects.size(); i++) {
                            if (subjects.get(i).No != null){
                                subjectsLevel1.add(subjects.get(i));
                            }
                        }
                        ArrayList<String> subjectsList = new ArrayList<>();
                        for (SubjectModel subject : subjectsLevel1) {
                            subjectsList.add(subject.Name);
                        }
                        spinnerSubjectClass.setAdapter(new StringSpinnerAdapter(CookieChangeStatusActivity.this, subjectsList));
                        // The preselection is posted 300 ms later, so it runs after the adapter on
                        // the line above is in place. It sets position i + 1 because of the prompt
                        // row. For example, a class name matching index 2 selects position 3, and
                        // the listener maps position 3 back to index 2.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i <subjectsLevel1.size(); i++) {
                                    if (cartableModel.getSubjectClassName().equals(subjectsLevel1.get(i).Name))
                                        spinnerSubjectClass.setSelection(i + 1);
                                }
                            }
                        },300);
                        spinnerSubjectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // The prompt row clears all three subject ids and hides the group
                                // and subject rows, so no lower-level choice survives without a
                                // class.
                                if (i == 0) {
                                    selectedSubjectClassId = "";
                                    selectedSubjectGroupId = "";
                                    selectedSubjectId = "";
                                    llySubjectGroup.setVisibility(View.GONE);
                                    llySubject.setVisibility(View.GONE);
                                } else {
                                    llySubjectGroup.setVisibility(View.VISIBLE);
                                    selectedSubjectClassId = subjectsLevel1.get(i - 1).Id;
                                    ArrayList<SubjectModel> subjectsLevel2 = new ArrayList<>();
                                    ArrayList<String> subjectsLevel2List = new ArrayList<>();
                                    for (SubjectModel model : subjectModels) {
                                        if (model.ParentId == null) {
                                            // A group belongs to the chosen class when it has no
                                            // ParentId and its Code equals the class's Code.
                                            if (model.Code.equals(subjectsLevel1.get(i - 1).Code)) {
                                                subjectsLevel2.add(model);
                                                subjectsLevel2List.add(model.Name);
                                            }
                                        }
                                    }
                                    // Posted 200 ms later, so the adapter set a few lines below is
                                    // in place before the group name is matched to a position.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < subjectsLevel2.size(); i++) {
                                                if (cartableModel.getSubjectgroupname().equals(subjectsLevel2.get(i).Name))
                                                    spinnerSubjectGroup.setSelection(i + 1);
                                            }
                                        }
                                    },200);
                                    spinnerSubjectGroup.setAdapter(new StringSpinnerAdapter(CookieChangeStatusActivity.this, subjectsLevel2List));
                                    spinnerSubjectGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            if (i == 0) {
                                                selectedSubjectGroupId = "";
                                                selectedSubjectId = "";
                                                llySubject.setVisibility(View.GONE);
                                            } else {
                                                // The subject id is cleared whenever the group
                                                // changes, so the submit never pairs a new group
                                                // with a subject from the old group.
                                                selectedSubjectGroupId = subjectsLevel2.get(i - 1).Id;
                                                selectedSubjectId = "";
                                                ArrayList<SubjectModel> subjectsLevel3 = new ArrayList<>();
                                                ArrayList<String> subjectsLevel3List = new ArrayList<>();
                                                for (SubjectModel model : subjectModels) {
                                                    // Third-level entries are linked to their group by
                                                    // ParentId, which must equal the chosen group's Id.
                                                    if (model.ParentId != null){
                                                        if (model.ParentId.equals(selectedSubjectGroupId)) {
                                                            subjectsLevel3.add(model);
                                                            subjectsLevel3List.add(model.Name);
                                                        }
                                                    }
                                                }
                                                // The subject row is shown only when the group has
                                                // children. When it has none, the row is hidden and
                                                // no subject of the group chosen before stays.
                                                if (subjectsLevel3List.size() > 0) {
                                                    llySubject.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for (int i = 0; i < subjectsLevel3.size(); i++) {
                                                                if (cartableModel.getSubjectname().equals(subjectsLevel3.get(i).Name))
                                                                    spinnerSubject.setSelection(i + 1);
                                                            }
                                                        }
                                                    },200);
                                                    spinnerSubject.setAdapter(new StringSpinnerAdapter(CookieChangeStatusActivity.this, subjectsLevel3List));
                                                    spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            if (i == 0) {
                                                                selectedSubjectId = "";
                                                            } else {
                                                                selectedSubjectId = subjectsLevel3.get(i - 1).Id;
                                                                // The department request runs only when both the
                                                                // class id and the subject id are non-empty. It then
                                                                // fills the department spinner and its listener,
                                                                // which sets selectedDEpartementId.
                                                                if (selectedSubjectClassId.length() > 0 && selectedSubjectId.length() > 0) {
                                                                    ApiServices.getShared().getDepartementListInChangeStatus(CookieChangeStatusActivity.this , ApiServices.getQueue(CookieChangeStatusActivity.this) , new ApiServices.OnDepartementListRecieced() {
                                                                        @Override
                                                                        public void onDepartementListRecieved(NetErrorModel error, ArrayList<DepartmentModel> departments) {
                                                                            ArrayList<String> departemenntList = new ArrayList<>();
                                                                            for (DepartmentModel model : departments) {
                                                                                departemenntList.add(model.DepartmentName);
                                                                            }
                                                                            spinnerDepartement.setAdapter(new StringSpinnerAdapter(CookieChangeStatusActivity.this, departemenntList));
                                                                            // The department is preselected by comparing
                                                                            // DepartmentId as text with the cartable's
                                                                            // department id, stopping at the first match. Any
                                                                            // exception in the loop is caught and ignored, so
                                                                            // the spinner then stays on the prompt row.
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    try {
                                                                                        for (int i = 0; i < departments.size(); i++) {
                                                                                            if ((departments.get(i).DepartmentId + "").equals(cartableModel.getDepartmentId())) {
                                                                                                spinnerDepartement.setSelection(i + 1);
                                                                                                break;
                                                                                            }
                                                                                        }

                                                                                    } catch (Exception ex) {
                                                                                    }
                                                                                }
                                                                            },200);

                                                                            spinnerDepartement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                                @Override
                                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                                                    // The prompt row sets the department id to an empty
                                                                                    // string. Any other position p reads index p - 1 and
                                                                                    // turns the numeric id into a string.
                                                                                    if (i == 0) {
                                                                                        selectedDEpartementId = "";
                                                                                    } else {
                                                                                        selectedDEpartementId = departments.get(i - 1).DepartmentId + "";
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                                                }
                                                                            });

                                                                        }
                                                                    }, roleId, selectedSubjectClassId, selectedSubjectId);

                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });
                                                } else {
                                                    llySubject.setVisibility(View.GONE);
                                                }


                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    }
                }, Integer.parseInt(roleId));
     }

    /**
     * Fetches every area and splits it by Code: "1" goes into mantaghe, "2" into mahalle and "3"
     * into nahiye. Other codes stay only in AllAreas. The region section of
     * bindChangeStatusformViews reads these lists, so until this callback runs they are empty and
     * that spinner shows just the prompt row.
     */
    private void getDataAread() {
        ApiServices.getShared().getAllArea(this, ApiServices.getQueue(this),
                new ApiServices.OnAreaRecieved() {
                    @Override
                    public void onAreaRecieved(NetErrorModel error, ArrayList<AreaModel> areaModels) {
                        AllAreas = areaModels;
                        mantaghe = new ArrayList<>();
                        nahiye = new ArrayList<>();
                        mahalle = new ArrayList<>();
                        for (AreaModel model : areaModels) {
                            if (model.Code.equals("1")) {
                                mantaghe.add(model);
                            }
                            if (model.Code.equals("2")) {
                                mahalle.add(model);
                            }
                            if (model.Code.equals("3")) {
                                nahiye.add(model);
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the gift-type list with the server's list. bindChangeStatusformViews reads it when
     * the chosen status has its gift flag set.
     */
    private void getDataGiftTypes() {
        ApiServices.getShared().getGiftTypes(this, ApiServices.getQueue(this),
                new ApiServices.OnGiftTypesRecieved() {
                    @Override
                    public void onGiftTypesRecieved(NetErrorModel error, ArrayList<GiftTyoeModel> gifts) {
                        giftTypes = gifts;
                    }
                });

    }

    /**
     * Fetches the statuses this cartable can move to for the current role. When at least one
     * exists, it shows the next-status row with a spinner that has a prompt row at position 0.
     * Picking a real status builds the matching form and, depending on two flags of that status,
     * also fetches refer users and SMS users.
     */
    private void getData() {
        ApiServices.getShared().getNextCookieStatus(this,
                ApiServices.getQueue(this),
                new ApiServices.OnNextCookieStatusRecieved() {
                    @Override
                    public void onNextCookieStatusRecieved(NetErrorModel error, ArrayList<NextCookieStatusResponseModel> nextCookieStatuses) {
                        nextStatuses = nextCookieStatuses;
                        if (nextCookieStatuses.size() > 0) {
                            llyNextStatus.setVisibility(View.VISIBLE);
                            spinnerNextStatus.setAdapter(new NextStatusSpinnerAdapter(CookieChangeStatusActivity.this, nextCookieStatuses));
                            spinnerNextStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The prompt row only clears selectedNewStatus. Rows revealed
                                    // for an earlier status stay as they were until another status
                                    // is picked.
                                    if (i == 0) {
                                        selectedNewStatus = null;
                                    } else {
                                        selectedNewStatus = nextStatuses.get(i - 1);
                                        // The form is built before the user fetches, because it
                                        // calls setInitials, which hides the refer-user and SMS
                                        // rows. The fetch callbacks that follow make those rows
                                        // visible again.
                                        bindChangeStatusformViews(selectedNewStatus);
                                        if (selectedNewStatus.isFlowNodeIsSendCartableToUser()) {
                                            getDataReferUsers();
                                        }
                                        if (selectedNewStatus.isFlowNodeIsSendSMSToUsers()) {
                                            getSmsUsers();
                                        }
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                    }
                }, (roleId), cartableModel.getCartableId());
    }

    /**
     * Fetches the attachment types for the "cookie" category and matches each type's
     * allowed-format text against four extensions. A type listing several extensions fills several
     * fields, and when two types list the same extension the later one wins. For example, a type
     * whose formats contain both ".jpg" and ".pdf" becomes imageType and documentType. A null list
     * shows an error dialog and leaves every type id at 0.
     */
    private void getAttachmentTypesFromServer() {
        ApiServices.getShared().getAttachmentTypeList(
                this,
                ApiServices.getQueue(this),
                "cookie",
                new ApiServices.OnAttachmentTypeListReceived() {
                    @Override
                    public void onReceive(List<AttachmentType> attachmentTypeList) {

                        if (attachmentTypeList == null) {
                            new NotifDialog(CookieChangeStatusActivity.this)
                                    .setMessage("خطایی رخ داده است لطفا مجددا امتحان کنید")
                                    .setType(NotifDialog.ERROR).show();
                            return;
                        }

                        for (AttachmentType attachmentType : attachmentTypeList) {

                            if (attachmentType.getAttachmentTypeAllowedFormat().contains(".jpg")) {
                                imageType = attachmentType.getAttachmentTypeId();
                            }

                            if (attachmentType.getAttachmentTypeAllowedFormat().contains(".mp3")) {
                                soundType = attachmentType.getAttachmentTypeId();
                            }

                            if (attachmentType.getAttachmentTypeAllowedFormat().contains(".mp4")) {
                                videoType = attachmentType.getAttachmentTypeId();
                            }

                            if (attachmentType.getAttachmentTypeAllowedFormat().contains(".pdf")) {
                                documentType = attachmentType.getAttachmentTypeId();
                            }
                        }
                        Log.i("attachment_type_debug", "onReceive: imgType: " + imageType + " / vidType: " + videoType + " / docType: " + documentType + " / audType: " + soundType);
                    }
                });

    }

    /**
     * Loads the users a cartable can be referred to for the chosen next status and a department.
     * The picked department is used when set, otherwise the cartable's own department. Its one
     * caller runs right after setInitials has emptied selectedDEpartementId, so on that path the
     * cartable's department is used. The status id argument is null when no status is chosen.
     */
    private void getDataReferUsers() {
        String departmentID = "";
        if (!selectedDEpartementId.equals("")) {
            departmentID = selectedDEpartementId;
        } else {
            departmentID = cartableModel.getDepartmentId();
        }

        ApiServices.getShared().getReferUsers(this, ApiServices.getQueue(this),
                new ApiServices.OnReferUsersRecieved() {
                    @Override
                    public void onReferUsersRecieeved(NetErrorModel error, ArrayList<ReferUSerModel> refferModels) {
                        // Any earlier refer-user choice is cleared, because the new list may not
                        // contain it.
                        selectedReferUserId = "";
                        referUsers = refferModels;
                        bindReferUsersFromViews();
                    }
                }, ((selectedNewStatus != null) ? (selectedNewStatus.getNextCookieStatusId() + "") : null), (departmentID));
    }

    /**
     * Loads SMS recipients for a department, chosen the same way as in getDataReferUsers, with a
     * fixed second argument of "1". An empty result leaves the SMS row hidden as setInitials left
     * it. A non-empty result shows the row with nothing checked.
     */
    private void getSmsUsers() {
        String departmentID = "";
        if (!selectedDEpartementId.equals("")) {
            departmentID = selectedDEpartementId;
        } else {
            departmentID = cartableModel.getDepartmentId();
        }
        ApiServices.getShared().getSms(this, ApiServices.getQueue(this), new ApiServices.OnReferUsersRecieved() {
            @Override
            public void onReferUsersRecieeved(NetErrorModel error, ArrayList<ReferUSerModel> refferModels) {
                if (!refferModels.isEmpty()) {
                    smsmUsers = refferModels;
                    llySmsmUsers.setVisibility(View.VISIBLE);
                    selectedSmsUsers = new ArrayList<>();
                    rvSmsUsers.setAdapter(new SmsUsersAdapter());
                }
            }
        }, departmentID, "1");
    }

    /**
     * Shows the refer-user row and fills its spinner from referUsers with a prompt row first.
     * Position p stores the UserId at index p - 1, and the prompt row stores an empty string.
     */
    private void bindReferUsersFromViews() {
        layoutReferUser.setVisibility(View.VISIBLE);
        ArrayList<String> userNames = new ArrayList<>();
        for (ReferUSerModel model : referUsers) {
            userNames.add(model.UserFullName);
        }

        spinnerReferUser.setAdapter(new StringSpinnerAdapter(this, userNames));
        spinnerReferUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    selectedReferUserId = "";
                } else {
                    selectedReferUserId = referUsers.get(i - 1).UserId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //region <<<=================ChangeStatus Form Section ==========================>>>

    private void bindChangeStatusformViews(NextCookieStatusResponseModel model) {
        // Builds the form for the given status. It first resets everything through setInitials and
        // refetches the subjects, then reveals one row per flag the status carries. The spinners
        // for responsible, cause, executor, region and gift write their picks into the id fields
        // that the confirm request sends. Rows left hidden keep the empty values setInitials gave
        // them.
        setInitials();
        // Refetching rebuilds the class spinner and its listeners, so the subject cascade starts
        // over and again preselects the cartable's current subject names.
        getDataSubjects();


        // Only a status with this exact name shows the priority and critical row. The checkbox
        // starts from the cartable's critical flag, which is stored as the text "true".
        if (model.getCookieStatusName().equals("ثبت شد - انتقال از مدیر ابلاغ")) {
            // set default value ;
            llyPriorityAndCritical.setVisibility(View.VISIBLE);
            if (cartableModel.getCartableIsCritical().equals("true")) {
                chkboxCritical.setChecked(true);
            } else {
                chkboxCritical.setChecked(false);
            }
            ApiServices.getShared().getSubjectPriorityList(this, ApiServices.getQueue(this), new ApiServices.OnSubjectPriorityReceived() {
                @Override
                public void onReceive(List<PriorityModel> priorityModelList) {
                    spinnerPriority.setAdapter(new PrioritySpinnerAdapter(CookieChangeStatusActivity.this, priorityModelList));
                    // PrioritySpinnerAdapter has no prompt row, so list index i and spinner
                    // position i are the same. For example, a match at the third priority selects
                    // position 2. When no name matches, selectedPriority keeps its earlier value.
                    for (int i = 0; i < priorityModelList.size(); i++) {
                        if (priorityModelList.get(i).getSubjectPriorityName().equals(cartableModel.getSubjectPriorityName())) {
                            selectedPriority = priorityModelList.get(i);
                            spinnerPriority.setSelection(i);
                        }
                    }
                    spinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Every position here is a real priority, so no offset is subtracted,
                            // unlike the other spinners on this screen.
                            selectedPriority = priorityModelList.get(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            });
        }

        // The responsible row appears only when the status both requires it and supplies at least
        // one person.
        if (model.isFlowNodeRequireResponsible()) {
            if (model.getResponsible().size() > 0) {
                llyResponsible.setVisibility(View.VISIBLE);
                spinnerResponsible.setAdapter(new PersonModelSpinnerAdapter(this, model.getResponsible()));
                spinnerResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            responsibleId = "";
                        } else {
                            // The id is read from the status that this form was built for, which
                            // stays when the placeholder is chosen and selectedNewStatus is null.
                            responsibleId = model.getResponsible().get(i - 1).getPersonId();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
        // The cause row needs the show flag and a non-empty cause list. Position p stores the
        // cause id at index p - 1.
        if (model.isFlowNodeCauseShow()) {
            if (model.getCookieStatusCause().size() > 0) {
                llyCause.setVisibility(View.VISIBLE);
                Log.i("==>", "bindChangeStatusformViews: " + model.getCookieStatusCause().size() + " / name: " + model.getCookieStatusCause().get(0).getCookieStatusCauseId());
                spinnerCause.setAdapter(new CauseSpinnerAdapter(this, model.getCookieStatusCause()));
                spinnerCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            causeId = "";
                        } else {
                            causeId = model.getCookieStatusCause().get(i - 1).getCookieStatusCauseId();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
        // Unlike the responsible row, the executor row depends on no flag and appears whenever the
        // status supplies executors.
        if (model.getExecuter().size() > 0) {
            llyExecutor.setVisibility(View.VISIBLE);
            spinnerExceutor.setAdapter(new PersonModelSpinnerAdapter(this, model.getExecuter()));
            spinnerExceutor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        executorId = "";
                    } else {
                        executorId = model.getExecuter().get(i - 1).getPersonId();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Region section: the mantaghe spinner appears when the status requires a region. After a
        // mantaghe is picked, the nahiye and mahalle rows appear only when their own flags are
        // set, and each lists the areas whose ParentId equals the picked mantaghe's Id. Each
        // spinner is preselected by the cartable's area names after a 200 ms delay.
        if (model.isFlowNodeRegionIsMandatory()) {
            layoutMataghe.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mantaghe.size(); i++) {
                        if (mantaghe.get(i).Name.equals(cartableModel.getRegionName())) {
                            spinnerMataghe.setSelection(i + 1);
                        }
                    }
                }
            },200);
            spinnerMataghe.setAdapter(new MantagheSpinnerAdpter(this, mantaghe));
            spinnerMataghe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        selectedMantagheId = "";
                    } else {
                        selectedMantagheId = mantaghe.get(i - 1).Id;
                        if (model.isFlowNodeAreaIsMandatory()) {
                            layoutNahiye.setVisibility(View.VISIBLE);
                            ArrayList<AreaModel> nahieList = new ArrayList<>();
                            // Inside this loop, model names the area being checked. After the loop
                            // ends, model again means the status passed to this method, which the
                            // mahalle flag check below relies on.
                            for (AreaModel model : nahiye) {
                                if (model.ParentId != null){
                                    if (model.ParentId.equals(selectedMantagheId)) {
                                        nahieList.add(model);
                                    }
                                }
                            }
                            // The nahiye row is preselected by the cartable's area name at
                            // position i + 1, once the adapter below is in place.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < nahieList.size(); i++) {
                                        if (nahieList.get(i).Name.equals(cartableModel.getAreaName())) {
                                            spinnerNahiye.setSelection(i + 1);
                                        }
                                    }
                                }
                            },200);

                            spinnerNahiye.setAdapter(new MantagheSpinnerAdpter(CookieChangeStatusActivity.this, nahieList));
                            spinnerNahiye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i == 0) {
                                        selectedNahiyeId = "";
                                    } else {
                                        selectedNahiyeId = nahieList.get(i - 1).Id;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                        }
                        if (model.isFlowNodeDistrictIsMandatory()) {
                            layoutMahalle.setVisibility(View.VISIBLE);
                            ArrayList<AreaModel> mahalleList = new ArrayList<>();
                            for (AreaModel model : mahalle) {
                                if (model.ParentId != null){
                                    if (model.ParentId.equals(selectedMantagheId)) {
                                        mahalleList.add(model);
                                    }
                                }
                            }
                            // Same delayed preselection for mahalle, matched against the
                            // cartable's district name.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < mahalleList.size(); i++) {
                                        if (mahalleList.get(i).Name.equals(cartableModel.getDistrictName())) {
                                            spinnerMahalle.setSelection(i + 1);
                                        }
                                    }
                                }
                            },200);

                            spinnerMahalle.setAdapter(new MantagheSpinnerAdpter(CookieChangeStatusActivity.this, mahalleList));
                            spinnerMahalle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i == 0) {
                                        selectedMahlleId = "";
                                    } else {
                                        selectedMahlleId = mahalleList.get(i - 1).Id;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Only reveals the row. The department spinner is filled by the subject cascade once a
        // subject is chosen.
        if (model.isFlowNodeDepartmentIsMandatory()) {
            layoutDepartement.setVisibility(View.VISIBLE);
        }

        // Gift row: the spinner lists gift type names after a prompt row. Picking one stores both
        // its GiftTypeId and GiftId and shows the gift text field. The prompt row clears the type
        // id and hides and empties that field.
        if (model.isFlowNodeIsGift()) {
            layoutGiftType.setVisibility(View.VISIBLE);
            ArrayList<String> giftList = new ArrayList<>();
            for (GiftTyoeModel giftTyoeModel : giftTypes) {
                giftList.add(giftTyoeModel.GiftTypeName);
            }
            spinnerGift.setAdapter(new StringSpinnerAdapter(CookieChangeStatusActivity.this, giftList));
            spinnerGift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        selectedGiftTypeId = "";
                        etGift.setVisibility(View.GONE);
                        etGift.setText("");
                    } else {
                        selectedGiftTypeId = giftTypes.get(i - 1).GiftTypeId;
                        selectedGiftId = giftTypes.get(i - 1).GiftId;
                        etGift.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // When informer details may be edited, the four fields are shown and prefilled from the
        // cartable, so the submit sends the current values unless the user changes them.
        if (model.isFlowNodeInformerIsEditable()) {
            etUserName.setVisibility(View.VISIBLE);
            etUserLastName.setVisibility(View.VISIBLE);
            etUserTel.setVisibility(View.VISIBLE);
            etUserPhone.setVisibility(View.VISIBLE);
            etUserName.setText(cartableModel.getInformerFirstName());
            etUserLastName.setText(cartableModel.getInformerLastName());
            etUserPhone.setText(cartableModel.getInformerCellPhone1());
            etUserTel.setText(cartableModel.getInformerPhone1());
        }
        // Each of the following flags only makes a row visible. Submit reads these fields whether
        // they are shown or not.
        if (model.isFlowNodeActionTimeShow()) {
            llyActionTime.setVisibility(View.VISIBLE);
        }
        if (model.isFlowNodeIsDuplicateCartable()) {
            llyCookieMainCode.setVisibility(View.VISIBLE);
        }
        if (model.isFlowNodeIsMapChanged()) {
            txtChangeLocOnMap.setVisibility(View.VISIBLE);
        }
        if (model.isFlowNodeIsReplyCitizen()) {
            etResponseToUser.setVisibility(View.VISIBLE);
        }
        if (model.isFlowNodeIsScore()) {
            etScore.setVisibility(View.VISIBLE);
        }
        if (model.isFlowNodeIsScoreFinal()) {
            etFianlScore.setVisibility(View.VISIBLE);
        }
        // When the status allows changing the flow, address, content and the subject class row are
        // shown and prefilled from the cartable. The nested loops then look for the cartable's
        // class, group and subject names. This walk links each level to the one above through
        // ParentId, and it breaks after the first matching class and group.
        if (model.isFlowNodeCanChangeFlow()) {
            llyAddress.setVisibility(View.VISIBLE);
            etAddress.setText(cartableModel.getCartableAttribute1());
            llyContent.setVisibility(View.VISIBLE);
            etContent.setText(cartableModel.getCartableText());
            llySubjectClass.setVisibility(View.VISIBLE);
            for (int i = 0 ; i <subjectsLevel1.size() ; i++){
                if (cartableModel.getSubjectClassName().equals(subjectsLevel1.get(i).Name)){
                    spinnerSubjectClass.setSelection(i+1);
                    // subject class selected now load next spinner and check if there is any item selected from next load , load the second spinner too
                    String selectedId = subjectsLevel1.get(i).Id;
                    ArrayList<SubjectModel> nextSubjects = new ArrayList<>();

                    for (SubjectModel model1 : subjectModels){
                        if (model1.ParentId != null){
                            if (model1.ParentId.equals(selectedId)){
                                nextSubjects.add(model1);
                            }
                        }
                    }
                    for (int j =0 ; j<nextSubjects.size() ; j++){
                        if (cartableModel.getSubjectgroupname().equals(nextSubjects.get(j).Name)){
                            llySubjectGroup.setVisibility(View.VISIBLE);
                            spinnerSubjectGroup.setSelection(j + 1);
                            String selectedId2 = nextSubjects.get(j).Id;
                            ArrayList<SubjectModel> nextSubjects2 = new ArrayList<>();
                            for (SubjectModel model1 : subjectModels){
                                if (model1.ParentId != null){
                                    if (model1.ParentId.equals(selectedId2)){
                                        nextSubjects2.add(model1);
                                    }
                                }
                            }
                            for (int k = 0 ; k<nextSubjects2.size() ; k++){
                                if (cartableModel.getSubjectname().equals(nextSubjects2.get(k).Name)){
                                    llySubject.setVisibility(View.VISIBLE);
                                    spinnerSubject.setSelection(k + 1);
                                }
                            }
                            break;
                        }

                    }

                    break;
                }
            }
        }
    }

    /**
     * Fills the read-only summary from the cartable model: status image, attachment, deadline and
     * critical markers, the map button, detail texts with tap-to-expand dialogs, and counters.
     * NumberHelper.toPersian is applied to most numeric texts before display.
     */
    private void bindView() {
        if (cartableModel.getImageCookieStatus() != null) {
            if (!cartableModel.getImageCookieStatus().equals("")) {
                // The status image arrives as Base64 text. The decoded bytes are handed to Glide,
                // and the image loads only when the text is neither null nor empty.
                Glide.with(this)
                        .load(Base64.decode(cartableModel.getImageCookieStatus(), Base64.DEFAULT))
                        .into(imgStatus);
            }
        }
        if (cartableModel.getCartableAttachmentsCount() > 0) {
            imgAttach.setVisibility(View.VISIBLE);
        } else {
            imgAttach.setVisibility(View.INVISIBLE);
        }
        if (cartableModel.isTimeEstimatedPassed()) {
            imgDeadLineFinished.setVisibility(View.VISIBLE);
        } else {
            imgDeadLineFinished.setVisibility(View.INVISIBLE);
        }
        if (cartableModel.getCartableIsCritical().equals("true")) {
            txtIsCritical.setVisibility(View.VISIBLE);
            txtIsCritical.setText("خطرساز");
        } else {
            txtIsCritical.setVisibility(View.INVISIBLE);
        }

        // set location
        if ((cartableModel.getInformLatitude() != null && !cartableModel.getInformLatitude().equals("")) && (cartableModel.getInformLongitude() != null && !cartableModel.getInformLongitude().equals(""))) {
            imgShowOnMap.setVisibility(View.VISIBLE);
        } else {
            imgShowOnMap.setVisibility(View.GONE);
        }
        // The deadline row and its separator are shown only for a non-empty deadline. Otherwise
        // they keep their layout visibility.
        if (cartableModel.getCookieDeadlineTimeSolar() != null && !cartableModel.getCookieDeadlineTimeSolar().equals("")) {
            separator.setVisibility(View.VISIBLE);
            linDeadLineTime.setVisibility(View.VISIBLE);
            txtDeadLineTime.setText(NumberHelper.toPersian(cartableModel.getCookieDeadlineTimeSolar()));
        }

        // detail clicks
        txtCartableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the full text in a dialog only when the text is non-empty.
                if (!cartableModel.getCartableText().equals("")) {
                    showDetailDialog("متن پیام", cartableModel.getCartableText());
                }
            }
        });
        txtCartableDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cartableModel.getCartableDesc().equals("")) {
                    showDetailDialog("شرح گردش", cartableModel.getCartableDesc());
                }

            }
        });
        tvAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cartableModel.getCartableAttribute1() != null)
                    if (!cartableModel.getCartableAttribute1().equals("")) {
                        showDetailDialog("نشانی", cartableModel.getCartableAttribute1());
                    }
            }
        });

        tvAddressText.setText(NumberHelper.toPersian(cartableModel.getCartableAttribute1()));
        // Appending an empty string turns a null value into the text "null". The discontent time
        // below strips that with replaceAll, so a null time shows as empty.
        tvCode.setText(NumberHelper.toPersian(cartableModel.getCartableTrackingNo() + ""));
        txtPriorityName.setText(cartableModel.getSubjectPriorityName() + "");
        tvOrgUnit.setText(NumberHelper.toPersian(cartableModel.getDepartmentName() + ""));
        tvSubjectGroup.setText(NumberHelper.toPersian(cartableModel.getSubjectgroupname()));
        tvSubject.setText(NumberHelper.toPersian(cartableModel.getSubjectname()));
        tvStatus.setText(cartableModel.getCookieStatusName() + "");
        txtCartableTime.setText(NumberHelper.toPersian(cartableModel.getCartableActionTimeSolar() + ""));
        txtActionTime.setText(NumberHelper.toPersian(cartableModel.getCartableActionTimeSolar()));



        txtCartableRequiredTime.setText(NumberHelper.toPersian(cartableModel.getCartableRequiredTimeSolar() + ""));
        // With three attachments this builds " ( 3 ) " followed by the label, and then converts
        // its digits.
        tvAttachmentCount.setText(NumberHelper.toPersian(" ( " + cartableModel.getCartableAttachmentsCount() + " ) " + "پیوست"));
        txtCartableText.setText(NumberHelper.toPersian(cartableModel.getCartableText()));
        txtCartableDesc.setText(NumberHelper.toPersian(cartableModel.getCartableDesc()));

        txtUserFullName.setText(NumberHelper.toPersian(cartableModel.getUserfullName()));
        txtDiscontentTime.setText(NumberHelper.toPersian((cartableModel.getCartableDiscontentTimeSolar() + "").replaceAll("null", "")));
        txtHintCount.setText(NumberHelper.toPersian(String.valueOf(cartableModel.getCartableHintsCount())));
        txtPersuitsCount.setText(NumberHelper.toPersian((String.valueOf(cartableModel.getCartablePersuitsCount()))));
        txtLinkedCount.setText(NumberHelper.toPersian(String.valueOf(cartableModel.getCartableLinkedCount())));
        txtDiscontentCount.setText(NumberHelper.toPersian(String.valueOf(cartableModel.getCartableDiscontentCount())));

    }

    /**
     * Opens the flow history dialog for the cookie id that onClick passes in.
     */
    private void showFlowDialog(String cookieId) {
        DialogCookieFlow dialogCookieFlow = new DialogCookieFlow(this, cookieId);
        dialogCookieFlow.show();
    }

    /**
     * Spinner adapter for next statuses, with a prompt row at position 0. The super constructor
     * gets no items, so getCount and both view methods read the data field directly. For example,
     * two statuses give a count of 3, and position 2 shows the status at index 1. Every call
     * inflates a new view.
     */
    public class NextStatusSpinnerAdapter extends ArrayAdapter {
        private ArrayList<NextCookieStatusResponseModel> data = new ArrayList<>();

        public NextStatusSpinnerAdapter(Context context, ArrayList<NextCookieStatusResponseModel> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getCookieStatusName());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getCookieStatusName());
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    /**
     * Priority adapter without a prompt row: getCount equals the list size, and position p shows
     * index p directly.
     */
    public class PrioritySpinnerAdapter extends ArrayAdapter {
        private List<PriorityModel> data = new ArrayList<>();

        public PrioritySpinnerAdapter(Context context, List<PriorityModel> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(data.get(position).getSubjectPriorityName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(data.get(position).getSubjectPriorityName());
            return view;
        }

        @Override
        public int getCount() {
            return data.size();
        }

    }

    /**
     * Person adapter used by the responsible and executor spinners. Position 0 is the prompt row
     * and position p shows the person at index p - 1.
     */
    public class PersonModelSpinnerAdapter extends ArrayAdapter {
        private ArrayList<PersonModel> data = new ArrayList<>();

        public PersonModelSpinnerAdapter(Context context, ArrayList<PersonModel> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getPersonName());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getPersonName());
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    /**
     * Cause adapter with the same prompt-row offset as the other adapters. It shows the cause
     * name, while the listener reads the cause id.
     */
    public class CauseSpinnerAdapter extends ArrayAdapter {
        private ArrayList<CauseModel> data = new ArrayList<>();

        public CauseSpinnerAdapter(Context context, ArrayList<CauseModel> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getCookieStatusCauseName());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).getCookieStatusCauseName());
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    /**
     * Area adapter shared by the mantaghe, nahiye and mahalle spinners. It shows the Name field
     * after the prompt row.
     */
    public class MantagheSpinnerAdpter extends ArrayAdapter {
        private ArrayList<AreaModel> data = new ArrayList<>();

        public MantagheSpinnerAdpter(Context context, ArrayList<AreaModel> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).Name);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1).Name);
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    /**
     * Plain text adapter for the subject, department, refer-user and gift spinners. Every listener
     * using it subtracts one from the position to reach its own model list.
     */
    public class StringSpinnerAdapter extends ArrayAdapter {
        private ArrayList<String> data = new ArrayList<>();

        public StringSpinnerAdapter(Context context, ArrayList<String> list) {
            super(context, R.layout.card_subjects);
            data = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1));
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.card_subjects, parent, false);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            if (position == 0) {
                tvTitle.setText("انتخاب کنید");
            } else {
                tvTitle.setText(data.get(position - 1));
            }
            return view;
        }

        @Override
        public int getCount() {
            return data.size() + 1;
        }
    }

    //endregion

    @Override
    public void onClick(View view) {

        // Each check below compares the clicked view's id. Only one can match a given view, so at
        // most one branch acts per click.
        if (view.getId() == R.id.llyCode) {
            // Copies the tracking code exactly as displayed, that is after toPersian has converted
            // its digits.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("کد پیام", tvCode.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "کد پیام کپی شد!", Toast.LENGTH_SHORT).show();
        }
        if (view.getId() == R.id.cell_add) {
            showAddAttachDialog();
        }
        if (view.getId() == R.id.btnBack) {
            onBackPressed();
        }
        if (view.getId() == R.id.imgShowOnMap) {
            // The map opens only when both coordinates are non-null. Otherwise an error dialog is
            // shown and the method returns.
            if (!(cartableModel.getInformLatitude() == null || cartableModel.getInformLongitude() == null)) {
                NavigationApi.start(this, new LatLng(Double.parseDouble(cartableModel.getInformLatitude()), Double.parseDouble(cartableModel.getInformLongitude())));
            } else {
                new NotifDialog(this)
                        .setMessage("آدرس قابل نمایش روی نقشه نیست !")
                        .setType(NotifDialog.ERROR).show();
                return;
            }
        }
        if (view.getId() == R.id.llyFlow) {
            showFlowDialog(cartableModel.getCookieId());
        }
        if (view.getId() == R.id.llyAttachs) {
            new DialogCartableAttachmentList(this , roleId , cartableModel.getCartableId() , cartableModel.getCookieStatusId() , DialogCartableAttachmentList.Type.cartbale).show();
        }

        if (view.getId() == R.id.llyInformer){
            new DialogInformerInfo(this , roleId , cartableModel.getCookieId()).show();
        }
        if (view.getId() == R.id.relChkboxCritical){
            if (chkboxCritical.isChecked()){
                chkboxCritical.setChecked(false);
            }else {
                chkboxCritical.setChecked(true);
            }
        }
        if (view.getId() == R.id.txtChangeLocOnMap){
            Intent changeLocationIntent = new Intent(this, ChangeLocationActivity.class);
            // The map screen is given the cartable's original point when both coordinates are
            // non-empty, the earlier picked point when both new values are set, and the address
            // text.
            if (!(cartableModel.getInformLatitude() == null || cartableModel.getInformLongitude() == null || cartableModel.getInformLatitude().equals("") || cartableModel.getInformLongitude().equals(""))) {
                changeLocationIntent.putExtra("original_latlng", new LatLng(Double.parseDouble(cartableModel.getInformLatitude()), Double.parseDouble(cartableModel.getInformLongitude())));
            }
            if (!newLat.equals("") && !newLang.equals("")) {
                changeLocationIntent.putExtra("new_latlng", new LatLng(Double.parseDouble(newLat), Double.parseDouble(newLang)));
            }
            changeLocationIntent.putExtra("address_txt", cartableModel.getCartableAttribute1());
            startActivityForResult(changeLocationIntent, CHANGE_LOCATION_REQ);
        }
        if (view.getId() == R.id.btnConfirm){
            // Any entry whose upload has not ended blocks the submit. The else branch at the end
            // then asks the user to wait.
            boolean hasUploadingFiles = false;
            for (int i = 0 ; i<files.size(); i++){
                if (!files.get(i).isUploadEnded){
                    hasUploadingFiles = true;
                    break;
                }
            }
            if (!hasUploadingFiles) {
                MyProgressDialog.show(CookieChangeStatusActivity.this, "در حال انجام عملیات ...");
                // Sends the whole form in one request. The status id is null when no status is
                // chosen. Coordinates fall back to the cartable's own values when no new place was
                // picked. The priority is the picked one or the cartable's parsed priority id. The
                // critical flag comes from the checkbox only while that row is visible, and
                // otherwise from the cartable's "true" text.
                ApiServices.getShared().updateCookie(CookieChangeStatusActivity.this, ApiServices.getQueue(CookieChangeStatusActivity.this), new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The cartable list is flagged for refresh with this role before the
                            // response is parsed, so it reloads even when the server reports a
                            // failure.
                            CartableFragment.needRefresh = true;
                            CartableFragment.needRefreshRoleId = roleId;
                            MyProgressDialog.cancel();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("IsValidResult")) {
                                new NotifDialog(CookieChangeStatusActivity.this)
                                        .setType(NotifDialog.SUCCESS)
                                        .setMessage("تغییر وضعیت با موفقیت انجام گرفت").show();
                                // Waits one second so the success dialog can be seen, then returns
                                // RESULT_OK and closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                new NotifDialog(CookieChangeStatusActivity.this)
                                        .setType(NotifDialog.ERROR)
                                        .setMessage(jsonObject.getString("Description")).show();
                            }


                        } catch (Exception ex) {

                        }
                    }
                },
                        cartableModel.getCartableId(), (selectedNewStatus != null) ? (selectedNewStatus.getNextCookieStatusId() + "") : null, roleId, BaseUtils.getLocalIpAddress(),
                        NumberHelper.toEnglish(etActionTime.getText().toString()), responsibleId, causeId, etWorkFlow.getText().toString(), NumberHelper.toEnglish(etCookieMainId.getText().toString()), etUserName.getText().toString(), etUserLastName.getText().toString(), etUserPhone.getText().toString(), etUserTel.getText().toString(),
                        executorId, selectedReferUserId, selectedDEpartementId, "", selectedMantagheId, selectedNahiyeId, selectedMahlleId, selectedSubjectClassId, selectedSubjectGroupId, selectedSubjectId
                        , etAddress.getText().toString(), etResponseToUser.getText().toString(), etContent.getText().toString(), etScore.getText().toString(), etFianlScore.getText().toString(), selectedGiftTypeId, selectedGiftId, etGift.getText().toString(),
                        newLat.equals("") ? cartableModel.getInformLatitude() : newLat,
                        newLang.equals("") ? cartableModel.getInformLongitude() : newLang,
                        selectedSmsUsers, "", false,
                        (selectedPriority != null ? selectedPriority.getSubjectPriorityId() : Integer.parseInt(cartableModel.getSubjectPriorityId())),
                        llyPriorityAndCritical.getVisibility() == View.VISIBLE ? chkboxCritical.isChecked() : (cartableModel.getCartableIsCritical().equals("true") ? true : false));
            }else {
                new NotifDialog(CookieChangeStatusActivity.this)
                        .setType(NotifDialog.ERROR)
                        .setMessage("تا پایان آپلود فایل ها صبر کنید")
                        .show();
            }
        }
    }

    //region <<<=================Intent section ==========================>>>

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles every picker and screen started from here. Cropped images, plain camera images
        // and recorded videos are compressed in the background behind a progress dialog and then
        // added with addFile. Documents are copied without compression, and a location result
        // updates newLat and newLang. Each branch checks its own request code, so at most one
        // acts.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // After compression finishes, the output file is added as an image, which starts its
            // upload, and the attach dialog is closed.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                MyProgressDialog.show(this, "لطفا صبر کنید ...");
                CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, resultUri, MyMediaType.IMAGE);
                compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                    @Override
                    public void onComplete(CompressMediaResult compressMediaResult) {
                        MyProgressDialog.cancel();
                        addFile(new InternalFileModel(new File(compressMediaResult.getOutputPath()), InternalFileModel.FileType.image));
                        dialoAddAttachType.dialog.cancel();
                    }
                });
                compressMediaAsync.compress();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        // image picked without the crop activity
        if (requestCode == DialoAddAttachType.CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The image Uri comes from the result data. Compression failures thrown here are
            // printed, and the progress dialog is cancelled.
            Uri imgUri = data.getData();
            if (imgUri != null) {

                try {
                    MyProgressDialog.show(this, "لطفا صبر کنید ...");
                    CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, imgUri, MyMediaType.IMAGE);
                    compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                        @Override
                        public void onComplete(CompressMediaResult compressMediaResult) {
                            MyProgressDialog.cancel();
                            addFile(new InternalFileModel(new File(compressMediaResult.getOutputPath()), InternalFileModel.FileType.image));
                            dialoAddAttachType.dialog.cancel();
                        }
                    });
                    compressMediaAsync.compress();


                } catch (Exception e) {
                    e.printStackTrace();
                    MyProgressDialog.cancel();
                }
            }
        }

        // recorded video
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {

            // The video picker returns a list of paths, and only the first is used. An empty path
            // adds nothing.
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");
            String filePath = result.get(0);
            if (!filePath.equals("")) {
                MyProgressDialog.show(this, "لطفا صبر کنید ...");
                CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, Uri.fromFile(new File(filePath)), MyMediaType.VIDEO);
                compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                    @Override
                    public void onComplete(CompressMediaResult compressMediaResult) {
                        Log.i("==>", "onComplete: " + compressMediaResult.isComressionSuccessfull());
                        MyProgressDialog.cancel();
                        addFile(new InternalFileModel(new File(compressMediaResult.getOutputPath()), InternalFileModel.FileType.video));
                        dialoAddAttachType.dialog.cancel();
                    }
                });
                compressMediaAsync.compress();
            }

        }

        // The picked document is copied to a file by FileHandler. An IOException is printed and
        // nothing is added.
        if (requestCode == DOC_REQUEST && resultCode == RESULT_OK) {
            try {
                File file = FileHandler.from(this, data.getData());
                Log.i("==>", "onActivityResult: " + file.getAbsolutePath());
                addFile(new InternalFileModel(file, InternalFileModel.FileType.document));
                dialoAddAttachType.dialog.cancel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The new coordinates come back as strings and are stored in the static fields that the
        // confirm request reads.
        if (requestCode == CHANGE_LOCATION_REQ && resultCode == RESULT_OK) {
            if (data != null) {
                newLat = data.getStringExtra("newLat");
                newLang = data.getStringExtra("newLong");
                new NotifDialog(this)
                        .setMessage("موقعیت مکانی با موفقیت تغییر کرد!")
                        .setType(NotifDialog.SUCCESS)
                        .show();
                Log.i("newLatLong", "onActivityResult: newLat:" + newLat + " , newLong: " + newLang);
            }
        }
    }

    //endregion

    //region <<<=================Files handler section ==========================>>>

    private void upload() {
        // Starts an upload for each entry that has not started yet and holds a local file. Entries
        // loaded from the server have no local file, so they are skipped. The type id comes from
        // the file's type, with documentType for anything other than sound, video or image.
        // Responses arrive later: success marks the entry ended and stores its attachment id,
        // while failure or a parse error removes it from the list.
        isuploading = true;
        Log.i("==>", "upload: files size: " + files.size());
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).isUploadStarted && files.get(i).getFile()!=null) {
                // The entry is marked as started before the request, so a later call does not send
                // the same file twice.
                files.get(i).isUploadStarted = true;
                final InternalFileModel model = files.get(i);
                int typeId;
                if (model.getType() == InternalFileModel.FileType.sound){
                    typeId = soundType;
                }else if (model.getType() == InternalFileModel.FileType.video){
                    typeId = videoType;
                }else if (model.getType() == InternalFileModel.FileType.image){
                    typeId = imageType;
                }else {
                    typeId = documentType;
                }
                Log.i("==>", "upload: " + typeId + " / " + documentType);
                ApiServices.getShared().sendAttachmentIntoChangeStatus(this, ApiServices.getQueue(this), typeId, cartableModel.getCartableId(), model.getFile(), roleId, new ApiServices.BasicOnResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // Success is judged by the Description text being exactly "Succeed".
                            // The attachment id is then read from resultvalue.
                            if (result.getString("Description").equals("Succeed")) {
                                Log.i("==>", "onResponse: upload Success !!");
                                String attachId = result.getJSONObject("resultvalue").getString("AttachmentId");
                                new NotifDialog(CookieChangeStatusActivity.this)
                                        .setType(NotifDialog.SUCCESS)
                                        .setMessage("آپلود با موفقیت انجام شد").show();
                                model.isUploadEnded = true;
                                model.uploadId = attachId;
                                rvAttach.getAdapter().notifyDataSetChanged();
                                // a file that the user removed while it was uploading is no longer in the list
                                if (files.contains(model))
                                    rvAttach.smoothScrollToPosition(files.indexOf(model));
                            } else {
                                // The entry is removed by identity, so it does not matter if its
                                // position moved while the request was running.
                                files.remove(model);
                                rvAttach.getAdapter().notifyDataSetChanged();
                                new NotifDialog(CookieChangeStatusActivity.this)
                                        .setType(NotifDialog.ERROR)
                                        .setMessage(result.getString("Description")).show();
                            }
                        } catch (Exception ex) {
                            files.remove(model);
                            rvAttach.getAdapter().notifyDataSetChanged();
                            new NotifDialog(CookieChangeStatusActivity.this)
                                    .setType(NotifDialog.ERROR)
                                    .setMessage("خطایی رخ داده است!").show();
                        }
                    }
                });
            }
        }
        isuploading = false;
    }

    /**
     * Gives the model the next internal id and adds it when fewer than 50 entries are listed,
     * which also starts its upload. The add cell is then hidden only when the list size equals 50.
     * For example, adding to a list of 49 makes 50 and hides the cell, and a later call drops the
     * model but still advances the counter.
     */
    public void addFile(InternalFileModel model) {
        model.setInternalId(internalIdCounter);
        internalIdCounter++;
        if (files.size() < FILE_LIMIT) {
            files.add(model);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (!isuploading) upload();
        }

        if (files.size() == FILE_LIMIT) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to delete an uploaded attachment. The cartable id, role id, status id and
     * the entry's uploadId are parsed as numbers, so each must hold digits. The entry is looked up
     * again by identity when the answer arrives, and on a failed result it stays listed with the
     * server's message shown.
     */
    private void deleteAttachmentFromServer(final int pos) {
        final InternalFileModel model = files.get(pos);
        ApiServices.getShared().attachmentDeleteFromChangeStatus(this, ApiServices.getQueue(this), Long.parseLong(cartableModel.getCartableId()), Integer.parseInt(roleId), Integer.parseInt(cartableModel.getCookieStatusId()), Integer.parseInt(files.get(pos).uploadId), new ApiServices.BasicOnResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.i("==>", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("IsValidResult")) {
                        // The entry may have moved while the answer was on its way.
                        removeFile(files.indexOf(model));
                        new NotifDialog(CookieChangeStatusActivity.this)
                                .setType(NotifDialog.SUCCESS)
                                .setMessage(jsonObject.getString("Description")).show();
                    } else {
                        new NotifDialog(CookieChangeStatusActivity.this)
                                .setType(NotifDialog.ERROR)
                                .setMessage(jsonObject.getString("Description")).show();
                    }

                } catch (Exception exception) {
                    Log.i("==>", "onResponse: " + exception.getMessage());
                }
            }
        });
    }

    /**
     * Positions outside the list, such as the -1 that indexOf returns for an entry already
     * removed, change nothing. The add cell's visibility is still recomputed.
     */
    public void removeFile(int pos) {
        if (pos >= 0 && pos < files.size()) {
            files.remove(pos);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (files.size() == FILE_LIMIT) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Audio recordings come back through this listener as a path. Images, videos and documents
     * come back through onActivityResult instead.
     */
    private void showAddAttachDialog() {
        dialoAddAttachType.setListener(new DialoAddAttachType.DialofAddAttachmentCallback() {
            @Override
            public void onRecordFinished(String outPutPath) {
                addFile(new InternalFileModel(new File(outPutPath), InternalFileModel.FileType.sound));
            }
        });
        dialoAddAttachType.show();
    }

    /**
     * Loads attachments already on the cartable for this user, role and status. The list is
     * reversed, and only entries the server marks as deletable are kept. Type id "6" becomes an
     * image, "10" a video and "9" a sound, with the URL prefixed by NetHandler.BASE_URL_FILES;
     * other type ids are skipped. The list then scrolls to its last entry.
     */
    private void getRecentCartableAttachments() {
        ApiServices.getShared().getAttachmentsOfCartable(this, ApiServices.getQueue(this), new ApiServices.OnCartableAttachmentListListener() {
            @Override
            public void onAttachmentListResponse(NetErrorModel error, ArrayList<CartbaleAttachmentModel> recentAttachments) {
                if (error == null) {
                    if (!recentAttachments.isEmpty()) {
                        Collections.reverse(recentAttachments);
                        for (CartbaleAttachmentModel model : recentAttachments) {
                            if (model.isAttachmentCanDelete()) {
                                String AttachmentUrl = NetHandler.BASE_URL_FILES + model.getAttachmentUrl();
                                switch (model.getAttachmentTypeId()) {
                                    case "6": {
                                        files.add(new InternalFileModel(AttachmentUrl, InternalFileModel.FileType.image, true, model.getAttachmentId()));
                                        break;
                                    }
                                    case "10": {
                                        files.add(new InternalFileModel(AttachmentUrl, InternalFileModel.FileType.video, true, model.getAttachmentId()));
                                        break;
                                    }
                                    case "9": {
                                        files.add(new InternalFileModel(AttachmentUrl, InternalFileModel.FileType.sound, true, model.getAttachmentId()));
                                        break;
                                    }
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            rvAttach.smoothScrollToPosition(files.size() - 1);
                        }
                    }
                }
            }
        }, SpHandler.get(this).getUserId(), roleId, cartableModel.getCartableId(), cartableModel.getCookieStatusId());
    }

    /**
     * Shows the files list in the horizontal attachment row. It reads the activity's files field
     * directly, so every change to that list must be followed by notifyDataSetChanged.
     */
    public class FileAttachAdapter extends RecyclerView.Adapter<FileAttachAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgDelete, imgType, imgPreview;
            public ProgressBar pb;

            public ViewHolder(View itemView) {
                super(itemView);
                imgDelete = itemView.findViewById(R.id.imgDelete);
                imgType = itemView.findViewById(R.id.imgType);
                imgDelete.setOnClickListener(this);
                imgPreview = itemView.findViewById(R.id.imgPreview);
                pb = itemView.findViewById(R.id.pb);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.imgDelete) {
                    // The position is read at click time, so it reflects the row's current place
                    // in the list rather than the place it was bound at.
                    dialogDelete(getAdapterPosition());
                }
            }

        }

        /**
         * Binds one entry. A progress bar shows until the upload ends. Images and videos preview
         * the local file when there is one and the server URL otherwise. Sound and document
         * entries show a fixed icon.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
            final InternalFileModel model = files.get(i);

            holder.pb.setVisibility(View.GONE);
            if (!model.isUploadEnded) {
                holder.pb.setVisibility(View.VISIBLE);
            }

            if (model.getType() == InternalFileModel.FileType.image) {
                holder.imgType.setVisibility(View.VISIBLE);
                holder.imgType.setImageResource(R.drawable.ic_image);
                holder.imgPreview.setPadding(0, 0, 0, 0);
                if (model.getFile()!=null) {
                    Glide.with(CookieChangeStatusActivity.this)
                            .asBitmap()
                            .load(model.getFile())
                            .into(holder.imgPreview);
                }else {
                    Glide.with(CookieChangeStatusActivity.this)
                            .asBitmap()
                            .load(model.getPreviewUrl())
                            .into(holder.imgPreview);
                }
            }
            if (model.getType() == InternalFileModel.FileType.video) {
                holder.imgType.setVisibility(View.VISIBLE);
                holder.imgType.setImageResource(R.drawable.ic_video);
                holder.imgPreview.setPadding(0, 0, 0, 0);
                if (model.getFile()!=null) {
                    Glide.with(CookieChangeStatusActivity.this)
                            .load(Uri.fromFile(new File(model.getFile().toString())))
                            .into(holder.imgPreview);
                }else {
                    Glide.with(CookieChangeStatusActivity.this)
                            .load(model.getPreviewUrl())
                            .into(holder.imgPreview);
                }
            }
            // The microphone icon gets 30 px padding on each side. Image and video rows reset the
            // padding to 0, because recycled holders keep earlier padding.
            if (model.getType() == InternalFileModel.FileType.sound) {
                holder.imgType.setVisibility(View.GONE);
                holder.imgPreview.setImageResource(R.drawable.ic_microphone);
                holder.imgPreview.setPadding(30, 30, 30, 30);
            }
            if (model.getType() == InternalFileModel.FileType.document) {
                holder.imgType.setVisibility(View.GONE);
                holder.imgPreview.setImageResource(R.drawable.ic_document);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(CookieChangeStatusActivity.this).inflate(R.layout.cell_cookie_cartable, viewGroup, false));

        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Asks for confirmation before removing an entry. A non-empty uploadId means the server
         * holds the file, so the server is asked to delete it first. Otherwise the entry is
         * removed only from the local list. Both paths find the entry again by identity.
         */
        public void dialogDelete(final int position) {
            // The file is taken now; a failed upload may move or remove it while the dialog is open.
            final InternalFileModel file = files.get(position);

            View dialogView = LayoutInflater
                    .from(CookieChangeStatusActivity.this)
                    .inflate(R.layout.dialog_delete, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    CookieChangeStatusActivity.this);
            alertDialog.setView(dialogView);
            final AlertDialog dialog = alertDialog.create();
            Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
            Button btn_delete = dialogView.findViewById(R.id.btn_delete);
            dialog.show();

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!file.uploadId.equals("")) {
                        deleteAttachmentFromServer(files.indexOf(file));
                    } else {
                        removeFile(files.indexOf(file));
                    }
                    dialog.dismiss();
                }
            });


        }
    }

    //endregion

    //region <<<=================Sms Section ==========================>>>

    private class SmsUsersAdapter extends RecyclerView.Adapter<SmsUsersAdapter.ViewHolder> {

        /**
         * Lists smsmUsers with a checkbox each. Checked users are kept in selectedSmsUsers, which
         * the confirm request sends.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.card_user_sms, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            final ReferUSerModel model = smsmUsers.get(i);
            holder.tvName.setText(model.UserFullName);
            // Each row is unchecked first and then checked if its UserId is in the selection, so a
            // recycled row never keeps another user's check mark.
            holder.cb.setChecked(false);
            for (ReferUSerModel model1 : selectedSmsUsers) {
                if (model1.UserId.equals(model.UserId)) {
                    holder.cb.setChecked(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return smsmUsers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CheckBox cb;
            public TextView tvName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                cb = itemView.findViewById(R.id.checkBox);
                tvName = itemView.findViewById(R.id.tvName);
                cb.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // By the time this runs the checkbox has already toggled. An unchecked box removes
                // the first selection with the same UserId, and a checked box adds the model.
                if (view.getId() == cb.getId()) {
                    ReferUSerModel model = smsmUsers.get(getAdapterPosition());
                    if (!cb.isChecked()) {
                        for (int i = 0; i < selectedSmsUsers.size(); i++) {
                            if (model.UserId.equals(selectedSmsUsers.get(i).UserId)) {
                                selectedSmsUsers.remove(i);
                                break;
                            }
                        }
                    } else {
                        selectedSmsUsers.add(model);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    //endregion

    //region <<<=================Dialog Section ==========================>>>

    private void showDetailDialog(String title, String content) {
        // Plain dialog used by the summary rows to show the full text with a single close button.
        new AlertDialog
                .Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("بستن", null)
                .show();
    }
    //endregion

}
