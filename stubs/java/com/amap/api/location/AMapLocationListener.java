// Stand-in for AMap location (com.amap.api.location.AMapLocationListener): receives the answer of
// AMapLocationClient.startLocation on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
