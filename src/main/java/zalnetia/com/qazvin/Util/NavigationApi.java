package zalnetia.com.qazvin.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Hands the device's map and navigation apps the way to a point.
 */
public class NavigationApi {

    public static void start(Context context, LatLng latLng) {
        String point = latLng.latitude + "," + latLng.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        context.startActivity(Intent.createChooser(intent, "مسیریابی با"));
    }
}
