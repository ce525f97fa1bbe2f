package zalnetia.com.qazvin.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.model.LatLng;

import zalnetia.com.qazvin.Util.LocationUtils;
import zalnetia.com.qazvin.Util.Network.ApiServices;

/**
 * Sends the device's location, with the device id that MainActivity hands on as "imei", to the
 * server every "interval" seconds (the general config's SendLog), the first time at once. Starting
 * it again replaces the schedule with one of the new interval.
 */
public class SendUserLocationService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestQueue queue;
    private long intervalMillis;
    private String imei;

    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            LatLng location = LocationUtils.getCurrentLocation(SendUserLocationService.this);
            if (location != null)
                ApiServices.getShared().sendUserLocation(SendUserLocationService.this, queue, location.latitude, location.longitude, imei);
            handler.postDelayed(this, intervalMillis);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        queue = ApiServices.getQueue(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(send);
        intervalMillis = 1000L * (intent == null ? 0 : intent.getIntExtra("interval", 0));
        imei = intent == null ? null : intent.getStringExtra("imei");
        if (intervalMillis <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.post(send);
        return START_REDELIVER_INTENT;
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
