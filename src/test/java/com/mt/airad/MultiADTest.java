/*
 * Robolectric tests of the MultiAD activity and of ShortcutInstaller, run against the local
 * AdServer that Host.server() starts and points the airad.server property at. Each test drives an
 * activity with Robolectric's ActivityController, runs the main looper through waitFor until the
 * expected state appears, and then reads the reports the server recorded by type. tearDown clears
 * the static state after every test, so each test starts with a fresh server and fresh singletons.
 */
package com.mt.airad;

import static com.mt.airad.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.cyrorel.checklist.CheckListActivity;
import com.cyrorel.checklist.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MultiADTest {

    @After
    public void tearDown() throws Exception {
        // Without this, Robolectric would carry the previous test's controller, config and server
        // into the next test through static fields.
        Host.reset();
    }

    @Test
    public void fullScreenAdFromABannerClickLoadsReportsAndSlidesOut() throws Exception {
        // Fetched before the main screen starts, so the airad.server property already names this
        // server when the app first reads it.
        AdServer server = Host.server();
        CheckListActivity main = AirADTest.startMainScreen().get();
        AirAD airad = main.findViewById(R.id.airad);
        waitFor(() -> airad.getVisibility() == View.VISIBLE);
        // Clicks the banner's last child; the test then builds MultiAD from the intent that click
        // started, so the activity gets exactly the extras the banner sets.
        airad.banner.getChildAt(airad.banner.getChildCount() - 1).performClick();
        Intent click = shadowOf(main).getNextStartedActivity();

        ActivityController<MultiAD> controller = Robolectric.buildActivity(MultiAD.class, click).setup();
        MultiAD ad = controller.get();
        assertEquals(server.host() + "/ad/101.html", shadowOf(MultiAD.getWebView(ad)).getLastLoadedUrl());
        // A null progress bar is taken as the sign that the page has loaded, and only then is the
        // close button checked.
        waitFor(() -> MultiAD.getProgressBar(ad) == null);
        assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
        Bitmap icon = ((BitmapDrawable) ad.closeButton.getDrawable()).getBitmap();
        assertEquals(AdConfig.closeIcon, icon);
        waitFor(() -> server.requests("adShow").size() == 1);
        assertEquals("101", server.requests("adShow").get(0).getString("ID"));

        // Simulates a download from the page; the activity is expected to start an intent carrying
        // the same URL.
        shadowOf(MultiAD.getWebView(ad)).getDownloadListener()
                .onDownloadStart(server.host() + "/app.apk", "", "", "application/octet-stream", 10);
        assertEquals(server.host() + "/app.apk", shadowOf(ad).getNextStartedActivity().getDataString());

        // Counts the banner reports before closing, so the last line can check that a new banner
        // show is reported after the ad goes away.
        int shown = server.requests("bannerShow").size();
        // The back key must be consumed, but finishing is awaited rather than asserted, because it
        // comes through work run on the main looper.
        assertEquals(true, ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(ad::isFinishing);
        // The adShowFinished report is expected only once the activity has been driven through to
        // destroy.
        controller.pause().stop().destroy();
        waitFor(() -> server.requests("adShowFinished").size() == 1);
        assertEquals("101", server.requests("adShowFinished").get(0).getString("ID"));
        waitFor(() -> server.requests("bannerShow").size() > shown);
    }

    @Test
    public void closeButtonSlidesThePageOutAndAFailedPageIsNotReported() throws Exception {
        AdServer server = Host.server();
        // The server answers 404 for an ad ID missing from its data file, and the test relies on
        // 999 being such an ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiAD.class)
                .putExtra("adURL", server.host() + "/ad/999.html").putExtra("adID", "999");
        ActivityController<MultiAD> controller = Robolectric.buildActivity(MultiAD.class, intent).setup();
        MultiAD ad = controller.get();
        waitFor(() -> MultiAD.getProgressBar(ad) == null);
        ad.closeButton.performClick();
        waitFor(ad::isFinishing);
        controller.pause().stop().destroy();
        // The failed page must give neither an adShow nor an adShowFinished report.
        assertEquals(List.of(), server.requests("adShow"));
        assertEquals(List.of(), server.requests("adShowFinished"));
    }

    @Test
    public void shortcutInstallerBroadcastsTheShortcutWithTheFetchedIcon() throws Exception {
        AdServer server = Host.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShortcutInstaller installer = new ShortcutInstaller(activity);
        // No waitFor follows, so both broadcasts must be sent before addShortcutWithIcon returns.
        installer.addShortcutWithIcon("https://www.example.com/guide", "Guide", server.host() + "/img/LG.png");
        // An image the server can't find still gives a broadcast, but one without an icon.
        installer.addShortcutWithIcon("https://www.example.com/guide", "Guide", server.host() + "/img/none.png");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("Guide", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent view = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://www.example.com/guide", view.getDataString());
        assertNotNull(sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertNull(sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertEquals("Guide", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
