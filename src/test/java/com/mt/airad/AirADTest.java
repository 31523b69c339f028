/*
 * End-to-end Robolectric tests of the ad SDK running inside CheckListActivity. Each test gets an
 * AdServer from Host.server(), which records every request by type. Because the SDK's timers run
 * on background threads, tests poll with Host.waitFor until the server or AdController reaches the
 * expected state. startMainScreen shortens the banner cycle before the activity is built.
 * Host.reset() after each test clears the SDK singletons so the next test starts fresh.
 */
package com.mt.airad;

import static com.mt.airad.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyrorel.checklist.CheckListActivity;
import com.cyrorel.checklist.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AirADTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /** The banner cycle comes round every second, so a first cycle before the window has focus is soon followed. */
    static ActivityController<CheckListActivity> startMainScreen() {
        AdConfig.getInstance().bannerInterval = 1000;
        ActivityController<CheckListActivity> controller = Robolectric.buildActivity(CheckListActivity.class)
                .setup().windowFocusChanged(true);
        // Runs the main-looper work posted during setup and focus, including the SDK's start.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Writes AIRAD_APPID into the package meta-data held by the shadow package manager, so the SDK
     * reads this key at start; null stores no usable key.
     */
    private void setAppKey(String key) {
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("AIRAD_APPID", key);
    }

    /**
     * The ID field of each recorded request of one type, in arrival order, with "" where it is
     * absent.
     */
    private List<String> reported(String type) {
        return server.requests(type).stream().map(r -> r.optString("ID")).toList();
    }

    @Test
    public void mainScreenBannerShowsServerAdsInTurn() throws Exception {
        CheckListActivity activity = startMainScreen().get();
        AirAD airad = activity.findViewById(R.id.airad);
        // Two bannerShow reports prove the banner rotated: the first is ad 101, and the next
        // compares greater as a string.
        waitFor(() -> server.requests("bannerShow").size() >= 2);
        assertEquals(View.VISIBLE, airad.getVisibility());
        String first = reported("bannerShow").get(0);
        String next = reported("bannerShow").get(1);
        assertEquals("101", first);
        assertTrue(next.compareTo(first) > 0);
        // The first online request carries the app key and the SDK version string.
        JSONObject online = server.requests("online").get(0);
        assertEquals("CHK-0001", online.getString("AI"));
        assertEquals("1.2.6", online.getString("SV"));
        assertNotNull(AdConfig.backgroundBitmap);
        assertNotNull(AdConfig.closeIcon);
        assertEquals("3", SettingsStore.getInstance(app).getValue("FV"));
        // The second-to-last child of the banner is read as the ad view that was shown.
        WebView shown = (WebView) airad.banner.getChildAt(airad.banner.getChildCount() - 2);
        assertTrue(shadowOf(shown).getLastLoadedUrl().startsWith(server.host() + "/banner/1"));

        WebView plain = new WebView(activity);
        // A map holding only an ID still shows the view, and a null ad leaves the banner visible.
        airad.banner.showAd(plain, new HashMap<>(Map.of("ID", "107")));
        assertEquals(View.VISIBLE, plain.getVisibility());
        airad.banner.showAd(new WebView(activity), null);
        assertEquals(View.VISIBLE, airad.banner.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bannerClickRunsTheAdsAction() throws Exception {
        CheckListActivity activity = startMainScreen().get();
        AirAD airad = activity.findViewById(R.id.airad);
        waitFor(() -> airad.getVisibility() == View.VISIBLE);
        // Fetches the ad list directly; its "IDL" entry is the list of ad maps, in the order the
        // expected array follows.
        List<HashMap<String, String>> ads = (List<HashMap<String, String>>) new AdRequestHelper(activity)
                .fetchAdList().get("IDL");
        // Index 0 opens the MultiAD activity with the ad URL and ID, and indices 1 to 5 start
        // ACTION_VIEW with the matching URI.
        String[] expected = { null, "tel:5550100", "smsto:5550101", "mailto:lists@example.com?subject=My list&body=Hello",
                "geo:0,0?q=camping", "https://www.example.com/guide" };
        // With a SIM present, the tel and sms ads may start activities; the loop at the end shows
        // that without one they start nothing.
        AdConfig.simCardAvailable = true;
        for (int i = 0; i < ads.size(); i++) {
            airad.banner.showAd(new WebView(activity), ads.get(i));
            airad.banner.getChildAt(airad.banner.getChildCount() - 1).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (i == 0) {
                assertEquals(MultiAD.class.getName(), started.getComponent().getClassName());
                assertEquals(server.host() + "/ad/101.html", started.getStringExtra("adURL"));
                assertEquals("101", started.getStringExtra("adID"));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(expected[i], started.getData().toString());
            }
        }
        waitFor(() -> server.requests("adShow").size() == 5);
        // Reports come from timer threads in any order, so the IDs are sorted before comparing.
        assertEquals(List.of("102", "103", "104", "105", "106"), reported("adShow").stream().sorted().toList());

        AdConfig.simCardAvailable = false;
        for (int i = 1; i <= 2; i++) {
            airad.banner.showAd(new WebView(activity), ads.get(i));
            airad.banner.getChildAt(airad.banner.getChildCount() - 1).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void unknownAppKeyClosesTheBanner() throws Exception {
        setAppKey("CHK-UNKNOWN");
        CheckListActivity activity = startMainScreen().get();
        // An unknown key makes the SDK close itself: the controller is cleared, the banner is gone
        // and no ad is ever requested.
        waitFor(() -> AdController.peekInstance() == null);
        assertEquals(View.GONE, activity.findViewById(R.id.airad).getVisibility());
        assertNull(AdConfig.getInstance().peekAd());
        assertTrue(server.requests("ad").isEmpty());
    }

    @Test
    public void cfTwoHidesTheBannerAndRestarts() throws Exception {
        setAppKey("CHK-PAUSED");
        CheckListActivity activity = startMainScreen().get();
        // This key keeps the controller alive with the banner hidden while online requests repeat.
        waitFor(() -> server.requests("online").size() >= 2);
        assertNotNull(AdController.peekInstance());
        assertEquals(View.GONE, activity.findViewById(R.id.airad).getVisibility());
        assertTrue(server.requests("bannerShow").isEmpty());

        // Reads the private refresh timer; once two more online requests arrive it must have been
        // cancelled, and scheduling on a cancelled Timer throws IllegalStateException.
        Field refresh = AdController.class.getDeclaredField("refreshTimer");
        refresh.setAccessible(true);
        Timer first = (Timer) refresh.get(AdController.peekInstance());
        int seen = server.requests("online").size();
        waitFor(() -> server.requests("online").size() >= seen + 2);
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void failedRequestsRetryWhileTheActivityLives() throws Exception {
        // A server stopped at once gives an address where no request is answered.
        AdServer down = new AdServer();
        down.stop();
        System.setProperty("airad.server", down.baseUrl());
        AdConfig.getInstance().retryInterval = 200;
        ActivityController<CheckListActivity> controller = startMainScreen();
        // After 500 ms of 200 ms retries against the dead address, the controller is still alive.
        Thread.sleep(500);
        assertNotNull(AdController.peekInstance());
        Host.server();
        waitFor(() -> server.requests("online").size() >= 1);

        Host.reset();
        System.setProperty("airad.server", down.baseUrl());
        AdConfig.getInstance().retryInterval = 200;
        controller = startMainScreen();
        // Finishing the activity must end the retries and clear the controller.
        controller.get().finish();
        waitFor(() -> AdController.peekInstance() == null);

        Host.reset();
        server = Host.server();
        // Status 503 replies count as failures, so at least three online requests arrive at a 50
        // ms retry interval.
        server.status = 503;
        AdConfig.getInstance().retryInterval = 50;
        startMainScreen();
        waitFor(() -> server.requests("online").size() >= 3);
    }

    @Test
    public void missingAppKeyOrDisabledSdkClosesAtOnce() throws Exception {
        // With no key the SDK closes at once.
        setAppKey(null);
        startMainScreen();
        waitFor(() -> AdController.peekInstance() == null);

        Host.reset();
        server = Host.server();
        setAppKey("CHK-0001");
        // With the SDK disabled it closes without sending any online request.
        AdConfig.enabled = false;
        startMainScreen();
        waitFor(() -> AdController.peekInstance() == null);
        assertTrue(server.requests("online").isEmpty());
    }

    @Test
    public void locationReportReachesTheServer() throws Exception {
        // Grants the permission and gives GPS a last fix at 48.85, 2.35, which lastKnownLocation
        // then finds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        startMainScreen();
        waitFor(() -> server.requests("location").size() >= 1);
        JSONObject reported = server.requests("longLat").get(0);
        // The coordinates arrive as the String.valueOf text of each double.
        assertEquals("2.35", reported.getString("LO"));
        assertEquals("48.85", reported.getString("LA"));
        // The location request carries no LO field.
        assertFalse(server.requests("location").get(0).has("LO"));
    }
}
