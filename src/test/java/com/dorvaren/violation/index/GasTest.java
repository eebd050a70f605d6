/*
 * Walks the home tab's fuel discount entry: the user pays for VIP, binds a mobile with the SMS
 * code the test server recorded, and the entry then launches the station list carrying that
 * mobile. The test starts the station list by hand from that intent, after setting a position or
 * permission state on the Robolectric shadows. Choosing a station, a fuel grade and a pump ends in
 * a VIEW intent whose query names the station, the pump and an auth code. mobile is set in
 * bindAndOpen and checked there against the extra it produces.
 */
package com.dorvaren.violation.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvaren.violation.R;
import com.dorvaren.violation.index.activity.BindMobileActivity;
import com.dorvaren.violation.index.activity.GasDetailActivity;
import com.dorvaren.violation.index.activity.GasListActivity;
import com.dorvaren.violation.main.activity.MainActivity;
import com.dorvaren.violation.vip.activity.OpenVipActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

public class GasTest extends IndexTestBase {

    /**
     * The number bound by the latest bindAndOpen, read inside its waits.
     */
    private String mobile;

    /** From the home tab's 油惠加油: the user buys VIP and binds a mobile, then the entry opens the stations. */
    private Intent stations() throws Exception {
        MainActivity main = home();
        manualMode();
        tap(main, R.id.btn_yhjy);
        OpenVipActivity vip = next(OpenVipActivity.class);
        // The renewal price text appears later; waiting for it makes sure the page has loaded
        // before paying.
        waitFor(() -> text(vip, R.id.xufei).length() > 0);
        // A static switch on the WeChat factory makes the payment succeed.
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        tap(vip, R.id.btn_pay);
        payAnswer();
        restoreSettings();
        return bindAndOpen(main);
    }

    /** For a member: 油惠加油 asks to bind a mobile first, then opens the stations. */
    private Intent bindAndOpen(MainActivity main) {
        // The home screen is paused and resumed before each new tap on the entry, first after the
        // payment and again after binding.
        home.pause().resume();
        settle();
        tap(main, R.id.btn_yhjy);
        BindMobileActivity bind = next(BindMobileActivity.class);
        // An eleven-digit number starting with 139 that differs between runs: a nanoTime ending in
        // 56789012 gives 13956789012.
        mobile = String.format("139%08d", System.nanoTime() % 100000000);
        fill(bind, R.id.mobile, mobile);
        tap(bind, R.id.btn_send_code);
        // The code is taken from the fake server once it has recorded one for this number.
        waitFor(() -> server.lastSmsCode(mobile) != null);
        fill(bind, R.id.code, server.lastSmsCode(mobile));
        tap(bind, R.id.btn_bind_mobile);
        waitFor(bind::isFinishing);

        home.pause().resume();
        settle();
        tap(main, R.id.btn_yhjy);
        Intent gas = nextIntent(GasListActivity.class);
        assertEquals(mobile, gas.getStringExtra("mobile"));
        return gas;
    }

    /** The device's last known position. */
    private void here(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's shadow LocationManager returns this fix as the GPS provider's last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void memberFindsStationsNearbyAndPaysAtAPump() throws Exception {
        Intent gas = stations();
        here(22.5400, 113.9500);
        GasListActivity list = start(GasListActivity.class, gas);
        ListView rows = list.findViewById(R.id.listview);
        waitFor(() -> rows.getCount() > 0);
        pass(20);
        // Exactly three stations come back for this position; the first row's name, grade,
        // official price and discounted price are joined with spaces and checked together.
        assertEquals(3, rows.getCount());
        View first = row(list, R.id.listview, 0);
        assertEquals("中国石化科技园加油站 92# ¥7.85 7.35", text(first, R.id.gasName) + " " + text(first, R.id.oilNo) + " "
                + text(first, R.id.priceOfficial) + " " + text(first, R.id.price));
        assertTrue(first.findViewById(R.id.btn_take).performClick());

        GasDetailActivity detail = next(GasDetailActivity.class);
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.gun_nos)).getChildCount() > 0);
        assertEquals("¥7.35", text(detail, R.id.priceYfq));
        tap(detail, R.id.btn_jiayou);
        // Choosing a pump is required before fuelling; picking 95# switches both prices to that
        // grade.
        assertEquals("请选择油枪", toast());
        tap("95#");
        assertEquals("¥7.86 ¥8.10", text(detail, R.id.priceYfq) + " " + text(detail, R.id.priceGun));
        tap("5号");
        tap(detail, R.id.btn_jiayou);
        // peek waits without consuming; get then takes the intent, whose gunNo of 5 comes from
        // tapping 5号 and whose authCode has 32 characters.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        Uri uri = pay.getData();
        assertEquals("open.czb365.com", uri.getHost());
        assertEquals("G1001 5", uri.getQueryParameter("gasId") + " " + uri.getQueryParameter("gunNo"));
        assertEquals(32, uri.getQueryParameter("authCode").length());
    }

    /**
     * Without manual mode the entry offers VIP for the user's car, shown by its plate, and paying
     * for it is enough for bindAndOpen to reach the stations.
     */
    @Test
    public void aCarsVipMakesItsOwnerAMemberInTheDefaultMode() {
        MainActivity main = home();
        addCar(main, "粤B12345", "123456", "123456");
        tap(main, R.id.btn_yhjy);
        OpenVipActivity vip = next(OpenVipActivity.class);
        waitFor(() -> "粤B12345".equals(text(vip, R.id.carName)));
        WXAPIFactory.TEST_ONLY_PAY_SUCCEEDS = true;
        tap(vip, R.id.btn_pay);
        payAnswer();
        bindAndOpen(main);
    }

    @Test
    public void stationsNeedLocationPermissionAndAFix() throws Exception {
        Intent gas = stations();
        // With both location permissions denied the list requests them with REQUEST_LOCATION;
        // Robolectric only records the request, so the test delivers the denial itself and the
        // list toasts.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GasListActivity denied = start(GasListActivity.class, gas);
        assertEquals(denied.REQUEST_LOCATION, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(denied.REQUEST_LOCATION, shadowOf(denied).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("此功能需获取定位权限，请去应用管理-权限中开启权限", toast());

        // Once the permissions are granted the list still fails, because here was never called in
        // this test and no last known location exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(GasListActivity.class, gas);
        assertEquals("定位失败:定位失败，当前没有可用的位置", toast());
    }
}
