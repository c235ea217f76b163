package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK client (com.baidu.location, not served by any registry):
 * after start() it reports a location to the registered listeners on the main thread, once, or
 * every scan span (>= 1000 ms) until stop(). The device's city comes from the system properties
 * stub.location.city and stub.location.citycode: with a city the result is located (type 161)
 * with that city and code; without one it is type 62 (no basis to locate on).
 */
public class LocationClient {

    private static final String PROP_CITY = "stub.location.city";
    private static final String PROP_CITY_CODE = "stub.location.citycode";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the Baidu client, which uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /**
     * 启动定位，结果在主线程回调
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    /**
     * 停止定位，不再回调
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private static BDLocation currentLocation() {
        String city = System.getProperty(PROP_CITY);
        if (TextUtils.isEmpty(city)) {
            return new BDLocation(BDLocation.TYPE_CRITERIA_EXCEPTION, null, null);
        }
        return new BDLocation(BDLocation.TYPE_NETWORK_LOCATION, city, System.getProperty(PROP_CITY_CODE, ""));
    }
}
