package zalnetia.com.qazvin;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import zalnetia.com.qazvin.Activities.Cookie.CookieInsertResponseModel;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Util.Network.ApiServices;

/** The round trips through the app's client that tests make to set up their reports and to look at them, as the user logged in. */
public final class Reports {
    private Reports() {
    }

    /** Sends a report as the report form does: its tracking number. */
    public static String send(Context context, RequestQueue queue, String classId, String groupId, String subjectId, String text,
                              String latitude, String longitude, List<String> attachmentIds) {
        AtomicReference<CookieInsertResponseModel> inserted = new AtomicReference<>();
        ApiServices.getShared().insertCookie(context, queue, (error, model) -> inserted.set(model), classId, groupId, subjectId, "0", "0", "0",
                text, "", latitude, longitude, "", new ArrayList<>(attachmentIds));
        TestServer.waitFor(() -> inserted.get() != null);
        return inserted.get().getCookieTrackingNo();
    }

    /** Uploads a file of that attachment type for a report still to be sent: the id that the report takes it by. */
    public static String upload(Context context, RequestQueue queue, int typeId, File file) throws JSONException {
        AtomicReference<String> answer = new AtomicReference<>();
        ApiServices.getShared().sendAttachmentIntoCookie(context, queue, typeId, file, "", "36.27", "50.00", answer::set);
        TestServer.waitFor(() -> answer.get() != null);
        return new JSONObject(answer.get()).getJSONObject("resultvalue").getString("AttachmentId");
    }

    /** The staff move the cartable entry on to the next status, from the role (none: ""), to the department (none: ""). */
    public static void moveOn(Context context, RequestQueue queue, String cartableId, String next, String role, String departmentId) {
        AtomicReference<String> answer = new AtomicReference<>();
        ApiServices.getShared().updateCookie(context, queue, answer::set, cartableId, next, role, "", "", "", "", "بررسی شد",
                "", "", "", "", "", "", "", departmentId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                null, "", false, 1, false);
        TestServer.waitFor(() -> answer.get() != null && answer.get().contains("Succeed"));
    }

    /** The first page of the role's cartable as the server lists it, of that tracking number only unless it is null. */
    public static List<CartableReportModel> cartable(Context context, RequestQueue queue, String role, String trackingNo) {
        AtomicReference<List<CartableReportModel>> rows = new AtomicReference<>();
        ApiServices.getShared().getCartable(context, queue, (error, list) -> rows.set(list), role, 0, null, null, null, null, null, null, null, null, null,
                trackingNo);
        TestServer.waitFor(() -> rows.get() != null);
        return rows.get();
    }

    /** The files of the report that the server lists to its citizen. */
    public static List<CartbaleAttachmentModel> attachmentsOf(Context context, RequestQueue queue, String cookieId) {
        AtomicReference<List<CartbaleAttachmentModel>> rows = new AtomicReference<>();
        ApiServices.getShared().getattachmentOfSentCookie(context, queue, (error, list) -> rows.set(list), cookieId);
        TestServer.waitFor(() -> rows.get() != null);
        return rows.get();
    }
}
