// Stand-in for the AMap location SDK (com.amap.api.location): the fix comes from the platform
// LocationManager (the newest last known GPS or network location, which a device, a run or a
// test sets), and is reported to the listener; with none, the report carries an error code.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
