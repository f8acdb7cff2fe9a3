// Stand-in for AMap location (com.amap.api.location.AMapLocationClient): startLocation answers
// once, on the main looper, with the newest last known fix of Android's LocationManager (GPS,
// network, passive), or with error code 12 when there is none (no fix yet or no permission).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the option, so every answer is one last known fix; AMap's client applies it and, by
     * default, keeps locating at an interval until stopLocation.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        stopLocation();
        final AMapLocation location = locate();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        handler.post(pending);
    }

    /** Drops an answer not yet delivered. */
    public void stopLocation() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider on this device
            }
        }
        if (best == null) {
            return new AMapLocation(12, "no last known location (location permission missing or no fix yet)");
        }
        AMapLocation location = new AMapLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    location.setCity(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                // no geocoder answer: the city stays ""
            }
        }
        return location;
    }
}
