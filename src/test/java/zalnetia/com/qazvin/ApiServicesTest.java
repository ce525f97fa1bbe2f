/*
 * Runs ApiServices calls against the replacement server and checks what reaches their callbacks.
 * Each callback stores its result in an AtomicReference, and TestServer.waitFor runs the main
 * looper, where Volley delivers answers, until that reference is filled. Where other tests change
 * the server's state, the expected value is fetched again through Reports.cartable rather than
 * written in. The last test sends requests to its own local HttpServer instead, through a
 * HurlStack that rewrites every URL to point at it.
 */
package zalnetia.com.qazvin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import zalnetia.com.qazvin.Models.AppVersionModel;
import zalnetia.com.qazvin.Models.ChannelModel;
import zalnetia.com.qazvin.Models.LastCartableReceived;
import zalnetia.com.qazvin.Models.NeshanLocation;
import zalnetia.com.qazvin.Models.SearchMapResult;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;

/** The calls that no screen makes, through ApiServices against the replacement server, and how a call ends that a server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {
    /**
     * Set again in setUp for each test, so a queue never outlives its test's Robolectric
     * application.
     */
    private Context context;
    private RequestQueue queue;
    private final ApiServices api = ApiServices.getShared();

    @Before
    public void setUp() {
        // The server must be listening before any request is sent. ensureStarted only starts it
        // the first time it is called.
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Volley.newRequestQueue starts its dispatcher threads, so a request goes out as soon as
        // it is added.
        queue = Volley.newRequestQueue(context);
    }

    @Test
    public void searchMapFindsThePlacesNamed() {
        AtomicReference<List<SearchMapResult>> found = new AtomicReference<>();
        api.searchMap(context, queue, "ولیعصر", (error, list) -> found.set(list));
        // Without waitFor, the callback would never run, because Volley posts its answer to the
        // main looper and Robolectric runs that looper only when it is idled.
        TestServer.waitFor(() -> found.get() != null);
        assertEquals(1, found.get().size());
        assertEquals("میدان ولیعصر", found.get().get(0).getTitle());
        // The latitude is a double, so it is compared within 1e-9 rather than exactly.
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
        // Stores user 201 in SpHandler first, so the call is made as that user.
        SpHandler.get(context).setUserId("201");
        AtomicReference<LastCartableReceived> last = new AtomicReference<>();
        api.getLastCartableReceived(context, queue, (error, received) -> last.set(received), "1");
        TestServer.waitFor(() -> last.get() != null);
        // The expected time is the first row of role 1's cartable with no tracking filter, so the
        // check holds whatever reports other tests have added to that role.
        assertEquals(Reports.cartable(context, queue, "1", null).get(0).getCartableTimeSolar(), last.get().getCartableActionTime());
    }

    /** As hosseini (202), in his role 3: his cartable holds the seed's report 1000, and what other tests pass through it they move on or refer to 201. */
    @Test
    public void getRecieverChannelListCountsTheRolesEntries() {
        SpHandler.get(context).setUserId("202");
        AtomicReference<ArrayList<ChannelModel>> channels = new AtomicReference<>();
        api.getRecieverChannelList(context, queue, (error, list) -> channels.set(list), "3");
        TestServer.waitFor(() -> channels.get() != null);
        // Channel 0 counts every entry in role 3's cartable, and channel 1 counts none.
        assertEquals(3, channels.get().size());
        assertEquals("اپلیکیشن همراه", channels.get().get(0).CookieChannelName);
        // The count comes from a live listing of the role, because other tests move entries in and
        // out of this cartable.
        assertEquals(Reports.cartable(context, queue, "3", null).size(), channels.get().get(0).CartableCount);
        assertEquals(0, channels.get().get(1).CartableCount);
    }

    /** A server that refuses each call (403): the change of password is tried three times more, then hears of the failure. */
    @Test
    public void aRefusedCallIsTriedThreeTimesMoreAndThenAnsweredAsAFailure() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", x -> {
            tries.incrementAndGet();
            // The length of 2 matches the two bytes of "{}" written next.
            x.sendResponseHeaders(403, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        refusing.start();
        try {
            // The UrlRewriter sends every request to the refusing server, whatever URL ApiServices
            // builds. NoCache means no answer can come from a cache, and a queue built this way
            // must be started by hand.
            RequestQueue toRefusing = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> "http://127.0.0.1:" + refusing.getAddress().getPort() + "/")));
            toRefusing.start();
            AtomicReference<NetErrorModel> error = new AtomicReference<>();
            api.changePassword(context, toRefusing, error::set, "citizen", "citizen123", "citizen456");
            TestServer.waitFor(() -> error.get() != null);
            // Four tries is the first request plus the three retries, all counted by the handler
            // before the error callback fires.
            assertEquals(4, tries.get());
        } finally {
            // Runs even when an assertion fails, so the port is always released.
            refusing.stop(0);
        }
    }
}
