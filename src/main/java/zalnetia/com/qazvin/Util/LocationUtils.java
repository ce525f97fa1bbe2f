package zalnetia.com.qazvin.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * The device's location as the platform's LocationManager knows it.
 */
public class LocationUtils {

    /**
     * Whether the device's location is on: the GPS or the network provider.
     */
    public static boolean checkLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The newest last known fix of the enabled providers, or null when there is none or the
     * location permission is missing.
     */
    public static LatLng getCurrentLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime()))
                    newest = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest == null ? null : new LatLng(newest.getLatitude(), newest.getLongitude());
    }
}
