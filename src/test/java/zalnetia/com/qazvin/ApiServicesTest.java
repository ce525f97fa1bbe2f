package zalnetia.com.qazvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import zalnetia.com.qazvin.Activities.Cookie.CookieInsertResponseModel;
import zalnetia.com.qazvin.Models.AppVersionModel;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.CookieProfileModel;
import zalnetia.com.qazvin.Models.InformerModel;
import zalnetia.com.qazvin.Models.LastCartableReceived;
import zalnetia.com.qazvin.Models.NeshanLocation;
import zalnetia.com.qazvin.Models.NextCookieStatusResponseModel;
import zalnetia.com.qazvin.Models.SearchMapResult;
import zalnetia.com.qazvin.Models.UserModel;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.Network.NetHandler;

/**
 * Log in and the public calls that no screen makes, through ApiServices against the replacement
 * server, then the server's rules that these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {
    private Context context;
    private RequestQueue queue;
    private final ApiServices api = ApiServices.getShared();

    @Before
    public void setUp() {
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
    }

    @Test
    public void logInGivesTheUserAndRefusesAWrongPassword() {
        AtomicReference<UserModel> user = new AtomicReference<>();
        api.login(context, queue, (error, u) -> user.set(u), "citizen", "citizen123");
        TestServer.waitFor(() -> user.get() != null);
        assertEquals("101", user.get().getUserId());
        assertEquals("09121234567", user.get().getCellPhone());

        AtomicReference<NetErrorModel> refused = new AtomicReference<>();
        api.login(context, queue, (error, u) -> refused.set(error), "citizen", "wrong");
        TestServer.waitFor(() -> refused.get() != null);
    }

    @Test
    public void searchMapFindsThePlacesNamed() {
        AtomicReference<List<SearchMapResult>> found = new AtomicReference<>();
        api.searchMap(context, queue, "ولیعصر", (error, list) -> found.set(list));
        TestServer.waitFor(() -> found.get() != null);
        assertEquals(1, found.get().size());
        assertEquals("میدان ولیعصر", found.get().get(0).getTitle());
        assertEquals(36.2852, found.get().get(0).getLatitude(), 1e-9);
        assertEquals("منطقه ۲", found.get().get(0).getRegionName());
    }

    @Test
    public void getLocationGivesTheNearestPlacesAddress() {
        AtomicReference<NeshanLocation> location = new AtomicReference<>();
        api.getLocation(context, queue, new LatLng(36.2714, 50.0047), (error, l) -> location.set(l));
        TestServer.waitFor(() -> location.get() != null);
        assertEquals("قزوین، خیابان سپه، سردر عالی‌قاپو", location.get().getAddress());
        assertEquals("سبزه میدان", location.get().getDistrictName());
    }

    @Test
    public void getLatestAppVersionListsTheNewestFirst() {
        AtomicReference<List<AppVersionModel>> versions = new AtomicReference<>();
        api.getLatestAppVersion(context, queue, versions::set);
        TestServer.waitFor(() -> versions.get() != null);
        assertEquals(Arrays.asList("1.0.2", "1.0.0"), Arrays.asList(versions.get().get(0).getVersionName(), versions.get().get(1).getVersionName()));
    }

    @Test
    public void getLastCartableReceivedIsTheNewestEntryOfTheRole() {
        SpHandler.get(context).setUserId("201");
        AtomicReference<LastCartableReceived> last = new AtomicReference<>();
        api.getLastCartableReceived(context, queue, (error, received) -> last.set(received), "1");
        TestServer.waitFor(() -> last.get() != null);
        assertEquals(cartable("1", null).get(0).getCartableTimeSolar(), last.get().getCartableActionTime());
    }

    @Test
    public void getRecieverChannelListCountsTheRolesEntries() {
        SpHandler.get(context).setUserId("201");
        AtomicReference<ArrayList<ChannelModel>> channels = new AtomicReference<>();
        api.getRecieverChannelList(context, queue, (error, list) -> channels.set(list), "1");
        TestServer.waitFor(() -> channels.get() != null);
        assertEquals(3, channels.get().size());
        assertEquals("اپلیکیشن همراه", channels.get().get(0).CookieChannelName);
        assertEquals(cartable("1", null).size(), channels.get().get(0).CartableCount);
        assertEquals(0, channels.get().get(1).CartableCount);
    }

    // ---- the server's rules

    @Test
    public void aWrongKeyIsRefused() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetHandler.BASE_URL + "BaseInfoService/AppVersionList").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"Key\":\"12345\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertFalse(answer.get("IsValidResult").getAsBoolean());
            assertFalse(answer.get("Description").getAsString().isEmpty());
            assertFalse(answer.has("resultvalue"));
        }
    }

    @Test
    public void anUnknownReportIsRefused() {
        SpHandler.get(context).setUserId("201");
        AtomicReference<NetErrorModel> refused = new AtomicReference<>();
        AtomicReference<InformerModel> informer = new AtomicReference<>();
        api.getCartableInformer(context, queue, (error, model) -> {
            refused.set(error);
            informer.set(model);
        }, "1", "999999");
        TestServer.waitFor(() -> refused.get() != null);
        assertEquals("گزارش پیدا نشد", refused.get().getMessage());
        assertEquals(null, informer.get());
    }

    @Test
    public void aVoteIsCountedOnceForEachUser() {
        SpHandler.get(context).setUserId("103");
        int agreed = details("1005").getCommentAgreeCount();
        AtomicReference<String> accepted = new AtomicReference<>();
        api.confirmCookie(context, queue, true, "1005", "این پیاده‌رو واقعاً لغزنده است", (message, error) -> accepted.set(message));
        TestServer.waitFor(() -> accepted.get() != null);

        AtomicReference<NetErrorModel> refused = new AtomicReference<>();
        api.confirmCookie(context, queue, false, "1005", "", (message, error) -> refused.set(error));
        TestServer.waitFor(() -> refused.get() != null);

        CookieLinkedModel after = details("1005");
        assertEquals(agreed + 1, after.getCommentAgreeCount());
        assertTrue(after.isCommentSubmit());
    }

    @Test
    public void aStatusChangeMovesTheReportToTheNextCartable() {
        SpHandler.get(context).setUserId("101");
        AtomicReference<CookieInsertResponseModel> inserted = new AtomicReference<>();
        api.insertCookie(context, queue, (error, model) -> inserted.set(model), "2", "21", "202", "0", "0", "0",
                "جدول کنار پیاده‌روی خیابان سپه شکسته است", "", "36.2716", "50.0046", "09121234567", new ArrayList<>());
        TestServer.waitFor(() -> inserted.get() != null);
        String tracking = inserted.get().getCookieTrackingNo();

        SpHandler.get(context).setUserId("201");
        CartableReportModel entry = cartable("1", tracking).get(0);
        assertEquals("ثبت اولیه", entry.getCookieStatusName());
        AtomicReference<ArrayList<NextCookieStatusResponseModel>> next = new AtomicReference<>();
        api.getNextCookieStatus(context, queue, (error, list) -> next.set(list), "1", entry.getCartableId());
        TestServer.waitFor(() -> next.get() != null);
        assertEquals(2, next.get().get(0).getNextCookieStatusId());

        AtomicReference<String> answer = new AtomicReference<>();
        api.updateCookie(context, queue, answer::set, entry.getCartableId(), "2", "1", "", "", "", "", "بررسی شد",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                null, "", false, 1, false);
        TestServer.waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().contains("\"Succeed\""));

        assertTrue(cartable("1", tracking).isEmpty());
        assertEquals("ثبت شد - انتقال از مدیر ابلاغ", cartable("2", tracking).get(0).getCookieStatusName());
        AtomicReference<CookieProfileModel> profile = new AtomicReference<>();
        api.getCookieProfile(context, queue, (error, model) -> profile.set(model), entry.getCookieId());
        TestServer.waitFor(() -> profile.get() != null);
        assertEquals(2, profile.get().CookieFlow.size());
        assertEquals("ثبت اولیه", profile.get().CookieFlow.get(1).PreCookieStatusName);
    }

    private CookieLinkedModel details(String cookieId) {
        AtomicReference<CookieLinkedModel> details = new AtomicReference<>();
        api.getDialogDetails(context, queue, cookieId, details::set);
        TestServer.waitFor(() -> details.get() != null);
        return details.get();
    }

    private List<CartableReportModel> cartable(String roleId, String trackingNo) {
        AtomicReference<List<CartableReportModel>> rows = new AtomicReference<>();
        api.getCartable(context, queue, (error, list) -> rows.set(list), roleId, 0, null, null, null, null, null, null, null, null, null, trackingNo);
        TestServer.waitFor(() -> rows.get() != null);
        assertNotNull(rows.get());
        return rows.get();
    }
}
