package zalnetia.com.qazvin.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import zalnetia.com.qazvin.Util.LocationUtils;
import zalnetia.com.qazvin.Util.Network.ApiServices;

/**
 * Sends the device's location to the server every "interval" seconds (the general config's
 * SendLog), the first time at once. Starting it again replaces the schedule with one of the new
 * interval.
 */
public class SendUserLocationService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestQueue queue;
    private long intervalMillis;

    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            LatLng location = LocationUtils.getCurrentLocation(SendUserLocationService.this);
            if (location != null)
                ApiServices.getShared().sendUserLocation(SendUserLocationService.this, queue, location.latitude, location.longitude, deviceId());
            handler.postDelayed(this, intervalMillis);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        queue = Volley.newRequestQueue(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(send);
        intervalMillis = 1000L * (intent == null ? 0 : intent.getIntExtra("interval", 0));
        if (intervalMillis <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.post(send);
        return START_REDELIVER_INTENT;
    }

    /**
     * From API 29 the ANDROID_ID; before that the phone's device id, or the ANDROID_ID when it
     * has none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String deviceId() {
        String id = null;
        if (Build.VERSION.SDK_INT < 29)
            id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        return id != null ? id : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(send);
        queue.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
