// Stand-in for the AMap location SDK (com.amap.api.location): the fix comes from the platform
// LocationManager (the newest last known GPS or network location, which a device, a run or a
// test sets), and is reported to the listener; with none, the report carries an error code.
package com.amap.api.location;

import android.location.Location;

/**
 * A position, or with getErrorCode() != 0 the reason there is none (getErrorInfo()).
 */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
