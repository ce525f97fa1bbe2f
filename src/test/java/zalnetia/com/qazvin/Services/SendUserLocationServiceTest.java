/*
 * Starts SendUserLocationService with a 300-second interval as user 102, feeds it GPS fixes
 * through the shadow LocationManager, and advances the main looper's clock. The user's track is
 * read from the server with TestServer.record, counting only points after the ones already there.
 * The first start sends 36.1 at once, and the second start at 100 s sends 36.2 and replaces the
 * first schedule. So 36.3, which is due at 300 s under the first schedule, is never sent. 36.4,
 * which is due at 400 s under the second schedule, is sent.
 */
package zalnetia.com.qazvin.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;

@RunWith(RobolectricTestRunner.class)
public class SendUserLocationServiceTest {

    @Test
    public void sendsTheLocationEveryIntervalAndAStartAgainReplacesTheSchedule() {
        TestServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        SpHandler.get(app).setUserId("102");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The server may already hold points for this user from earlier runs in the same JVM, so
        // only new points are compared.
        int before = track().size();

        placeDeviceAt(36.1);
        ServiceController<SendUserLocationService> service = Robolectric.buildService(SendUserLocationService.class,
                new Intent().putExtra("interval", 300)).create().startCommand(0, 1);
        // The first start sends one fix right away, before any time passes.
        TestServer.waitFor(() -> track().size() == before + 1);
        idle(100);
        placeDeviceAt(36.2);
        // A second start command must cancel the pending schedule and start a new one from this
        // moment.
        service.startCommand(0, 2);
        TestServer.waitFor(() -> track().size() == before + 2);
        placeDeviceAt(36.3);
        idle(200); // 300 s after the first start: its schedule is gone
        placeDeviceAt(36.4);
        idle(100); // 300 s after the second start
        // Waits for at least three new points, so an extra point sent under the old schedule would
        // show up in the list check below.
        TestServer.waitFor(() -> track().size() >= before + 3);
        assertEquals(Arrays.asList(36.1, 36.2, 36.4), track().subList(before, track().size()));
        // Destroying the service stops its schedule before the next test.
        service.destroy();
    }

    private static void placeDeviceAt(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(50.0);
        // Stamped with the current time, so the fix is not treated as stale.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static void idle(int seconds) {
        // Moves Robolectric's clock forward and runs every task that falls due in that span,
        // including the service's scheduled sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The latitudes of sara's track on the server. */
    private static List<Double> track() {
        List<Double> latitudes = new ArrayList<>();
        // A user with no points sent yet has no Track field, which gives an empty list.
        JsonElement track = TestServer.record("users", "102").get("Track");
        if (track != null)
            for (JsonElement point : (JsonArray) track)
                latitudes.add(point.getAsJsonObject().get("LatitudeDevice").getAsDouble());
        return latitudes;
    }
}
