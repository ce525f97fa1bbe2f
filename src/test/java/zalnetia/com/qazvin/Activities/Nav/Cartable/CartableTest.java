package zalnetia.com.qazvin.Activities.Nav.Cartable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetia.com.qazvin.Screens.layOut;
import static zalnetia.com.qazvin.Screens.noticed;
import static zalnetia.com.qazvin.Screens.rebound;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import zalnetia.com.qazvin.Activities.ChangeLocationActivity;
import zalnetia.com.qazvin.Activities.CookieChangeStatusActivity;
import zalnetia.com.qazvin.Activities.Main.DialogCartableFilter;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Models.LastCartableFilter;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Reports;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * The staff cartable as MainActivity's nav_cartable opens it, logged in as staff (201, roles 1-3),
 * against the replacement server: the filter and the paged list, a row's actions, the cartable on
 * the map and the change of a report's status. Each test works on reports that it sends itself as
 * the citizen 101, on park watering (subject 302), each at its own place or none.
 */
@RunWith(RobolectricTestRunner.class)
public class CartableTest {
    private final ApiServices api = ApiServices.getShared();
    private Context context;
    private RequestQueue queue;
    private ActivityController<CartableActivity> controller;

    @Before
    public void setUp() {
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
    }

    @Test
    public void theFilterListsItsReportsAChipDropsItsCriterionAndTheListPagesToItsEnd() {
        List<String> mine = dispatched(12);
        Dialog filter = openCartable();
        choose(filter.findViewById(R.id.spinnerGroup), "درختان و پارک‌ها");
        choose(filter.findViewById(R.id.spinnerSubGroup), "آبیاری و نگهداری فضای سبز");
        choose(filter.findViewById(R.id.spinnerOrganizationUnit), "شهرداری منطقه ۱");
        choose(filter.findViewById(R.id.spinnerStatus), "ثبت شد - انتقال از مدیر ابلاغ");
        String sentFrom = date(filter, R.id.tvSentDateFrom, -1), sentUntil = date(filter, R.id.tvSentDateUntill, 1);
        String confirmedFrom = date(filter, R.id.tvConfirmedDateFrom, -1), confirmedUntil = date(filter, R.id.tvConfirmedDateUntill, 1);
        ((EditText) filter.findViewById(R.id.etSearch)).setText(NumberHelper.toPersian(mine.get(3)));
        RecyclerView rv = done(filter);
        assertEquals(List.of(mine.get(3)), codes(rv));
        RecyclerView chips = controller.get().findViewById(R.id.rvCartbaleFilter);
        assertEquals(Arrays.asList("گروه موضوع: درختان و پارک‌ها", "موضوع: آبیاری و نگهداری فضای سبز", "واحد سازمانی: شهرداری منطقه ۱",
                "وضعیت: ثبت شد - انتقال از مدیر ابلاغ", "تاریخ ارسال " + NumberHelper.toPersian(sentFrom),
                "تاریخ ارسال " + NumberHelper.toPersian(sentUntil), "تاریخ ثبت " + NumberHelper.toPersian(confirmedFrom),
                "تاریخ ثبت " + NumberHelper.toPersian(confirmedUntil), "کد پیگیری پیام: " + NumberHelper.toPersian(mine.get(3))),
                texts(chips, R.id.tvTitle));

        // the tracking number's chip goes, and the list is the filter's first page without it
        chips.scrollToPosition(8);
        settle();
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        loaded(rv);
        assertEquals(8, chips.getAdapter().getItemCount());
        List<String> newest = new ArrayList<>(mine.subList(2, 12));
        Collections.reverse(newest);
        assertEquals(newest, codes(rv));

        // scrolled to its end the list takes the next page, until an empty page ends it
        assertTrue(toEnd(rv));
        assertEquals(Arrays.asList(mine.get(1), mine.get(0)), codes(rv).subList(10, 12));
        while (toEnd(rv)) ;
        View onMap = controller.get().findViewById(R.id.btnCartableOnMap);
        assertEquals(View.VISIBLE, onMap.getVisibility());
        onMap.performClick();
        Intent map = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CartableNeshanMapActivity.class.getName(), map.getComponent().getClassName());
        LastCartableFilter current = (LastCartableFilter) map.getSerializableExtra("cartableFilter");
        assertEquals("", current.getTrackingNo());
        assertEquals("2", current.getRoleId());
        assertEquals("31", current.getSelectedSubject().Id);
    }

    @Test
    public void aSubjectTakenBackDropsItsSubGroupAndAfterARotationTheFilterStillLoadsTheList() {
        String tracking = dispatched(1).get(0);
        Dialog filter = openCartable();
        choose(filter.findViewById(R.id.spinnerGroup), "درختان و پارک‌ها");
        choose(filter.findViewById(R.id.spinnerSubGroup), "آبیاری و نگهداری فضای سبز");
        choose(filter.findViewById(R.id.spinnerGroup), "انتخاب کنید");
        ((EditText) filter.findViewById(R.id.etSearch)).setText(tracking);
        assertEquals(List.of(tracking), codes(done(filter)));
        assertEquals(List.of("کد پیگیری پیام: " + NumberHelper.toPersian(tracking)), texts(controller.get().findViewById(R.id.rvCartbaleFilter), R.id.tvTitle));

        // turned, the cartable opens its filter again, and the list that it asks for comes
        controller.recreate();
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            return ShadowDialog.getLatestDialog() != filter;
        });
        Dialog again = ShadowDialog.getLatestDialog();
        settled(DialogCartableFilter.class, again.findViewById(R.id.spinnerStatus));
        choose(again.findViewById(R.id.spinnerRole), "مدیر ابلاغ");
        settled(DialogCartableFilter.class, again.findViewById(R.id.spinnerStatus));
        ((EditText) again.findViewById(R.id.etSearch)).setText(tracking);
        assertEquals(List.of(tracking), codes(done(again)));
    }

    @Test
    public void aRowCopiesItsCodeAndShowsItsFlowItsCitizenItsFilesAndTheWayThere() throws Exception {
        login("101");
        File photo = new File("src/main/res/drawable/ic_image.png");
        String tracking = dispatch(send(7, Reports.upload(context, queue, 6, photo)));
        Dialog filter = openCartable();
        ((EditText) filter.findViewById(R.id.etSearch)).setText(tracking);
        RecyclerView rv = done(filter);
        RecyclerView.ViewHolder unvisited = rv.findViewHolderForAdapterPosition(0);
        assertEquals(Typeface.BOLD, ((TextView) unvisited.itemView.findViewById(R.id.tvCode)).getTypeface().getStyle());
        unvisited.itemView.findViewById(R.id.relExpand).performClick();
        until(() -> rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bottomPart).getVisibility() == View.VISIBLE);
        // opened, the row is visited on the server, and its code reads normal, also in the bold row when it is recycled
        until(() -> ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCode)).getTypeface().getStyle() == Typeface.NORMAL);
        assertTrue(TestServer.record("cartables", Reports.cartable(context, queue, "2", tracking).get(0).getCartableId()).get("Visited").getAsBoolean());
        assertEquals(Typeface.NORMAL, ((TextView) rebound(rv, unvisited, 0).findViewById(R.id.tvCode)).getTypeface().getStyle());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.llyCode).performClick();
        assertEquals(NumberHelper.toPersian(tracking), context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کد پیام کپی شد!", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.llyFlow).performClick();
        RecyclerView flow = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        TestServer.waitFor(() -> flow.getAdapter() != null);
        assertEquals(Arrays.asList("ثبت گزارش توسط شهروند", "بررسی شد"), texts(flow, R.id.tvFlow));

        row.findViewById(R.id.llyInformer).performClick();
        Dialog informer = ShadowDialog.getLatestDialog();
        TextView mobile = informer.findViewById(R.id.UserMobile);
        TestServer.waitFor(() -> mobile.getText().length() > 0);
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", mobile.getText().toString());
        assertEquals("علی", ((TextView) informer.findViewById(R.id.UserName)).getText().toString());

        row.findViewById(R.id.llyAttachs).performClick();
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        TestServer.waitFor(() -> files.getAdapter() != null);
        assertEquals(List.of(photo.getName()), texts(files, R.id.tvTitle));

        row.findViewById(R.id.imgShowOnMap).performClick();
        Intent way = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        assertEquals("geo:36.2707,50.0031?q=36.2707,50.0031", way.getData().toString());    }

    @Test
    public void theMapMarksTheFilteredReportsAndAMarkerOpensTheChangeOfStatus() {
        String tracking = dispatched(1).get(0);
        Intent open = new Intent(context, CartableNeshanMapActivity.class)
                .putExtra("cartableFilter", new LastCartableFilter("", "", "", "", null, null, null, null, null, tracking, "2"));
        CartableNeshanMapActivity screen = Robolectric.buildActivity(CartableNeshanMapActivity.class, open).setup().get();
        MapView map = screen.findViewById(R.id.map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(36.27, marker.getLatLng().getLatitude(), 1e-9);

        map.clickMarker(marker);
        IntentForResult change = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(123, change.requestCode);
        assertEquals(CookieChangeStatusActivity.class.getName(), change.intent.getComponent().getClassName());
        assertEquals(tracking, ((CartableReportModel) change.intent.getSerializableExtra("cartable_model")).getCartableTrackingNo());
        assertEquals("2", change.intent.getStringExtra("roleId"));

        // the report moves on there; back on the map the cartable is fetched again, and it is gone
        move(entry("2", tracking), "1", "2");
        shadowOf(screen).receiveResult(change.intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> noticed("کارتابلی جهت نمایش روی نقشه وجود ندارد"));
        assertEquals(List.of(), map.getMarkers());
    }

    @Test
    public void aChangeOfStatusFillsTheFormOfTheNextStatusSendsAFileAndMovesTheReportOn() throws Exception {
        List<String> mine = dispatched(12);
        RecyclerView rv = done(openCartable());
        assertEquals(mine.get(11), codes(rv).get(0));
        rv.getChildAt(0).findViewById(R.id.imgStatus).performClick();
        IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.pause().stop();
        CookieChangeStatusActivity change = Robolectric.buildActivity(CookieChangeStatusActivity.class, started.intent).setup().get();
        shadowOf(change.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Spinner next = change.findViewById(R.id.spinnerNextStatus), department = change.findViewById(R.id.spinnerDepartement);
        settled(CookieChangeStatusActivity.class, next);
        assertEquals(Arrays.asList("انتخاب کنید", "ارجاع به واحد اجرایی", "ثبت اولیه"), texts(next));

        // the referral asks for the region, the department, the people and the time
        RecyclerView sms = change.findViewById(R.id.rvSmsUsers);
        Spinner refer = change.findViewById(R.id.spinnerRefferUSer), region = change.findViewById(R.id.spinnerMataghe);
        // (the form of a status stays, and takes its people, when the placeholder is chosen after it)
        chooseStatus(change, "ارجاع به واحد اجرایی", refer, sms);
        choose(next, "انتخاب کنید");
        choose(change.findViewById(R.id.spinnerResponsible), "حسین حسینی");
        choose(change.findViewById(R.id.spinnerExecutor), "حسین حسینی");
        chooseStatus(change, "ارجاع به واحد اجرایی", refer, sms);
        for (int row : new int[]{R.id.llyCause, R.id.llyGiftType, R.id.llyPriorityAndCritical, R.id.llySubjectClass})
            assertEquals(View.GONE, change.findViewById(row).getVisibility());
        for (int row : new int[]{R.id.llyMantaghe, R.id.llyDepartement, R.id.llyResponsible, R.id.llyExecutor, R.id.llyReferUser, R.id.llyActionTime, R.id.layoutSms})
            assertEquals(View.VISIBLE, change.findViewById(row).getVisibility());
        assertEquals("منطقه ۱", selected(region));
        assertEquals("شهرداری منطقه ۱", selected(department));
        assertEquals(Arrays.asList("مریم احمدی", "حسین حسینی"), texts(sms, R.id.tvName));
        choose(refer, "مریم احمدی");
        choose(change.findViewById(R.id.spinnerResponsible), "حسین حسینی");
        choose(change.findViewById(R.id.spinnerExecutor), "حسین حسینی");
        ((EditText) change.findViewById(R.id.etActiontime)).setText("۴۸");
        layOut(sms).getChildAt(1).findViewById(R.id.checkBox).performClick();

        // a document is sent at once, and deleted from the server when it is removed; an empty one,
        // refused while the next is still on its way, goes from the strip; two removed one after the
        // other, the second before the first one's answer, both go
        CartableReportModel moved = (CartableReportModel) started.intent.getSerializableExtra("cartable_model");
        pickDocument(change, new byte[0]);
        TestServer.awaitAnswers();
        File plan = pickDocument(change, "%PDF-1.4 the plan".getBytes()), letter = pickDocument(change, "%PDF-1.4 a letter".getBytes());
        RecyclerView strip = change.findViewById(R.id.rv_attachment);
        TestServer.awaitAnswers();
        settle();
        assertTrue(noticed("آپلود با موفقیت انجام شد"));
        assertTrue(noticed("فایل پیوست خالی است"));
        assertEquals(2, strip.getAdapter().getItemCount());
        assertTrue(attachments(moved).containsAll(List.of(plan.getName(), letter.getName())));
        for (int row = 0; row < 2; row++) {
            layOut(strip).getChildAt(row).findViewById(R.id.imgDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
            TestServer.awaitAnswers();
        }
        settle();
        assertEquals(0, strip.getAdapter().getItemCount());
        assertEquals(List.of(), attachments(moved));

        confirm(change);
        assertTrue(noticed("تغییر وضعیت با موفقیت انجام گرفت"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        JsonObject report = TestServer.record("reports", moved.getCookieId());
        assertEquals("3", report.get("CookieStatusId").getAsString());
        assertEquals("1", report.get("RegionId").getAsString());
        assertEquals("202", report.get("ResponsibleId").getAsString());
        assertEquals("[\"202\"]", report.get("SmsUserIdList").getAsString());
        assertEquals("برای اجرا به واحد مربوط ارجاع شد", report.getAsJsonArray("Flows").get(2).getAsJsonObject().get("CookieFlowDesc").getAsString());
        JsonObject executive = TestServer.record("cartables", report.get("CartableId").getAsString());
        assertEquals("3", executive.get("RoleId").getAsString());
        assertEquals("201", executive.get("ReferToUserId").getAsString());

        // back in the cartable, the list is its first page again, without the report, and pages on
        controller.restart();
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        controller.resume();
        loaded(rv);
        assertEquals(mine.get(10), codes(rv).get(0));
        toEnd(rv);
        assertEquals(mine.get(0), codes(rv).get(10));
    }

    @Test
    public void theOtherNextStatusesAskForTheSubjectPriorityCitizenPlaceAndGift() throws Exception {
        String checked = send(20), duplicate = send(21), done = dispatch(send(22));
        move(entry("2", done), "3", "2");
        move(entry("3", done), "4", "3");

        // a report that is being checked: its subject, priority, the citizen's details and a new place
        CookieChangeStatusActivity change = changeOf(entry("1", checked), "1");
        Spinner subject = change.findViewById(R.id.spinnerSubject), priority = change.findViewById(R.id.spinnerPriority);
        chooseStatus(change, "ثبت شد - انتقال از مدیر ابلاغ", priority);
        assertEquals(Arrays.asList("عادی", "فوری", "بحرانی"), texts(priority));
        assertEquals("عادی", selected(priority));
        assertEquals("آبیاری و نگهداری فضای سبز", selected(subject));
        assertEquals("علی", ((TextView) change.findViewById(R.id.etUserName)).getText().toString());
        choose(subject, "هرس و قطع درختان خطرساز");
        choose(priority, "فوری");
        change.findViewById(R.id.relChkboxCritical).performClick();
        ((EditText) change.findViewById(R.id.etUserTel)).setText("02833000000");
        change.findViewById(R.id.txtChangeLocOnMap).performClick();
        IntentForResult place = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(ChangeLocationActivity.class.getName(), place.intent.getComponent().getClassName());
        assertEquals(CookieChangeStatusActivity.CHANGE_LOCATION_REQ, place.requestCode);
        assertEquals(36.272, ((LatLng) place.intent.getParcelableExtra("original_latlng")).latitude, 1e-9);
        shadowOf(change).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("newLat", "36.2801").putExtra("newLong", "50.0102"));
        assertTrue(noticed("موقعیت مکانی با موفقیت تغییر کرد!"));
        confirm(change);
        JsonObject report = TestServer.record("reports", entry("2", checked).getCookieId());
        assertEquals("301", report.get("SubjectId").getAsString());
        assertEquals("2", report.get("SubjectPriorityId").getAsString());
        assertEquals("true", report.get("CookieIsCritical").getAsString());
        assertEquals("02833000000", report.get("InformPhone1").getAsString());
        assertEquals("36.2801", report.get("InformLatitude").getAsString());

        // the next report, a duplicate of that one, keeps its own place
        CartableReportModel second = entry("1", duplicate);
        change = changeOf(second, "1");
        chooseStatus(change, "تکراری");
        ((EditText) change.findViewById(R.id.etCookieMainId)).setText(NumberHelper.toPersian(checked));
        confirm(change);
        report = TestServer.record("reports", second.getCookieId());
        assertEquals("8", report.get("CookieStatusId").getAsString());
        assertEquals(checked, report.get("CookieDublicateTrackingNo").getAsString());
        assertEquals("36.2721", report.get("InformLatitude").getAsString());

        // a job that is done: a gift for the citizen
        CartableReportModel third = entry("3", done);
        change = changeOf(third, "3");
        chooseStatus(change, "انجام شد");
        Spinner gift = change.findViewById(R.id.spinnerGiftType);
        assertEquals(Arrays.asList("انتخاب کنید", "امتیاز شهروندی", "امتیاز شهروندی", "کارت هدیه", "کارت هدیه"), texts(gift));
        choose(gift, "کارت هدیه");
        ((EditText) change.findViewById(R.id.etGift)).setText("500000");
        ((EditText) change.findViewById(R.id.etResponseToUser)).setText("چمن آبیاری شد");
        confirm(change);
        report = TestServer.record("reports", third.getCookieId());
        assertEquals("5", report.get("CookieStatusId").getAsString());
        assertEquals("3", report.get("GiftId").getAsString());
        assertEquals("500000", report.get("CookieGiftPrice").getAsString());
        assertEquals("چمن آبیاری شد", report.get("CookieReplayCitizen").getAsString());

        // a report sent without a place: the picker opens on no point; tapped before its map has come
        // its confirm does nothing, and once closed it asks for no more GPS fixes
        login("101");
        change = changeOf(entry("1", Reports.send(context, queue, "3", "31", "302", "چمن پارک آبیاری نشده", "", "", List.of())), "1");
        chooseStatus(change, "ثبت شد - انتقال از مدیر ابلاغ", change.findViewById(R.id.spinnerPriority));
        change.findViewById(R.id.txtChangeLocOnMap).performClick();
        place = shadowOf(change).getNextStartedActivityForResult();
        assertNull(place.intent.getParcelableExtra("original_latlng"));
        shadowOf(change.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ChangeLocationActivity> picker = Robolectric.buildActivity(ChangeLocationActivity.class, place.intent).setup();
        ShadowLocationManager gps = shadowOf(picker.get().getSystemService(LocationManager.class));
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        picker.get().findViewById(R.id.btnConfirm).performClick();
        assertFalse(picker.get().isFinishing());
        picker.get().findViewById(R.id.imgBack).performClick();
        picker.pause().stop().destroy();
        assertEquals(List.of(), gps.getLocationRequests(LocationManager.GPS_PROVIDER));
    }

    /** Picks a document of those bytes through the change of status's attachment chooser: its file. */
    private static File pickDocument(CookieChangeStatusActivity change, byte[] bytes) throws Exception {
        change.findViewById(R.id.cell_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linUploadDoc).performClick();
        IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
        File document = File.createTempFile("plan", ".pdf");
        document.deleteOnExit();
        Files.write(document.toPath(), bytes);
        shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        return document;
    }

    /** Opens the change of status of the entry as its cartable row does, once what it fetches has come. */
    private CookieChangeStatusActivity changeOf(CartableReportModel entry, String role) {
        CookieChangeStatusActivity change = Robolectric.buildActivity(CookieChangeStatusActivity.class,
                new Intent(context, CookieChangeStatusActivity.class).putExtra("cartable_model", entry).putExtra("roleId", role)).setup().get();
        settled(CookieChangeStatusActivity.class, change.findViewById(R.id.spinnerNextStatus));
        return change;
    }

    /** Chooses the next status, and waits until its form has settled with entries in the lists given. */
    private static void chooseStatus(CookieChangeStatusActivity change, String status, View... lists) {
        choose(change.findViewById(R.id.spinnerNextStatus), status);
        settled(CookieChangeStatusActivity.class, lists);
    }

    /** Presses the confirm button and waits for the screen to close. */
    private static void confirm(CookieChangeStatusActivity change) {
        change.findViewById(R.id.btnConfirm).performClick();
        until(change::isFinishing);
    }

    /** Opens the cartable as nav_cartable does, and chooses the dispatch manager's role in the filter that it opens. */
    private Dialog openCartable() {
        login("201");
        controller = Robolectric.buildActivity(CartableActivity.class).setup();
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog filter = ShadowDialog.getLatestDialog();
        View[] lists = {filter.findViewById(R.id.spinnerStatus), filter.findViewById(R.id.spinnerGroup), filter.findViewById(R.id.spinnerOrganizationUnit)};
        settled(DialogCartableFilter.class, lists);
        choose(filter.findViewById(R.id.spinnerRole), "مدیر ابلاغ");
        settled(DialogCartableFilter.class, lists);
        assertTrue(texts((Spinner) lists[0]).get(1).startsWith("ثبت شد - انتقال از مدیر ابلاغ"));
        return filter;
    }

    /**
     * Waits until the screen has settled, with entries in each of the lists: every request answered, no
     * runnable of the screen's code left on the main looper (a list that comes chooses its entry a while
     * later, and that may ask for the next list), and so still after the looper has run on 50 ms more,
     * in which a pending layout tells a spinner of its choice.
     */
    private static void settled(Class<?> screen, View... lists) {
        int[] quiet = {0};
        until(() -> {
            quiet[0] = putOff(screen) || !TestServer.answered() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
            for (View list : lists)
                if (list instanceof Spinner ? ((Spinner) list).getCount() == 0 : ((RecyclerView) list).getAdapter() == null) return false;
            return quiet[0] > 1;
        });
    }

    /** Whether a runnable of the screen's code waits on the main looper. */
    private static boolean putOff(Class<?> screen) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(screen.getName() + "$")) return true;
        }
        return false;
    }

    /** Presses Done and waits for the list. */
    private RecyclerView done(Dialog filter) {
        filter.findViewById(R.id.btnDone).performClick();
        RecyclerView rv = controller.get().findViewById(R.id.rv);
        loaded(rv);
        return rv;
    }

    private static void loaded(RecyclerView rv) {
        View pb = ((View) rv.getParent()).findViewById(R.id.pb);
        TestServer.waitFor(() -> pb.getVisibility() == View.GONE);
        settle();
    }

    /** Scrolls the list to its end; whether that brought more rows. */
    private static boolean toEnd(RecyclerView rv) {
        int rows = rv.getAdapter().getItemCount();
        rv.smoothScrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        loaded(rv);
        return rv.getAdapter().getItemCount() > rows;
    }

    /** The tracking codes that the rows show, in Latin digits. */
    private static List<String> codes(RecyclerView rv) {
        List<String> codes = new ArrayList<>();
        for (String code : texts(rv, R.id.tvCode)) codes.add(NumberHelper.toEnglish(code));
        return codes;
    }

    /** The text of that view in each row of the list, as the list's adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView rv, int id) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> texts(Spinner spinner) {
        List<String> texts = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, spinner).findViewById(R.id.tvTitle)).getText().toString());
        return texts;
    }

    private static String selected(Spinner spinner) {
        return texts(spinner).get(spinner.getSelectedItemPosition());
    }

    /** Picks the entry whose label starts with the text. */
    private static void choose(Spinner spinner, String label) {
        List<String> texts = texts(spinner);
        for (int i = 0; i < texts.size(); i++)
            if (texts.get(i).startsWith(label)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        throw new AssertionError(label + " is not among " + texts);
    }

    /** Picks a date with the date picker, that many years from today; the text that the filter shows. */
    private static String date(Dialog filter, int id, int years) {
        filter.findViewById(id).performClick();
        settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = firstPicker(picker.getWindow().getDecorView());
        year.setValue(year.getValue() + years);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        return ((TextView) filter.findViewById(id)).getText().toString();
    }

    /** The first of the date picker's wheels: the year's. */
    private static NumberPicker firstPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the condition while the main looper's clock runs on. */
    private static void until(BooleanSupplier condition) {
        TestServer.waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void login(String id) {
        SpHandler.get(context).setUserId(id);
    }

    /** n reports sent and passed on to the dispatch manager, at places 36.2700, 36.2701, ...: their tracking numbers, oldest first. */
    private List<String> dispatched(int n) {
        List<String> tracking = new ArrayList<>();
        for (int i = 0; i < n; i++) tracking.add(dispatch(send(i)));
        return tracking;
    }

    /** A report that the citizen sends at place i, with those attachments: its tracking number. */
    private String send(int place, String... attachmentIds) {
        login("101");
        return Reports.send(context, queue, "3", "31", "302", "چمن پارک آبیاری نشده", String.format(Locale.ROOT, "36.27%02d", place), "50.0031",
                Arrays.asList(attachmentIds));
    }

    /** The 137 operator passes the report on to the dispatch manager, in department 1. */
    private String dispatch(String tracking) {
        move(entry("1", tracking), "2", "1");
        return tracking;
    }

    /** The staff move the entry on to that status, from that role. */
    private void move(CartableReportModel entry, String next, String role) {
        login("201");
        Reports.moveOn(context, queue, entry.getCartableId(), next, role, "1");
    }

    /** The report's entry in the role's cartable, as the server lists it. */
    private CartableReportModel entry(String role, String tracking) {
        login("201");
        return Reports.cartable(context, queue, role, tracking).get(0);
    }

    /** The names of the files that the server holds for the entry. */
    private List<String> attachments(CartableReportModel entry) {
        AtomicReference<List<CartbaleAttachmentModel>> files = new AtomicReference<>();
        api.getAttachmentsOfCartable(context, queue, (e, list) -> files.set(list), "201", "2", entry.getCartableId(), entry.getCookieStatusId());
        TestServer.waitFor(() -> files.get() != null);
        List<String> names = new ArrayList<>();
        for (CartbaleAttachmentModel f : files.get()) names.add(f.getAttachmentFileName());
        return names;
    }
}
