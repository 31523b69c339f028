package com.mt.airad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import adserver.AdServer;

/**
 * What the tests share: the ad-server stand-in of the running test, the wait for the main looper, and the reset of
 * the process-wide singletons that Robolectric keeps from one test to the next.
 */
public class Host {
    /**
     * One server per test: reset() stops it and sets this back to null, so the next test's call
     * starts a fresh one on a new port.
     */
    private static AdServer server;

    public static AdServer server() throws Exception {
        if (server == null) {
            server = new AdServer();
        }
        // Set on every call, not only on creation, so the SDK always points at the server of the
        // running test.
        System.setProperty("airad.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Background HTTP threads post their results to the main looper, so it is idled on
            // every pass, not once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            Thread.sleep(50);
        }
    }

    /** Types into the latest dialog's text box, when typed is not null, and presses its positive button. */
    public static void confirm(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (typed != null) {
            // The text box is looked up by the checklist app's id first; otherwise the dialog's
            // own view is cast to EditText.
            EditText input = dialog.findViewById(com.cyrorel.checklist.R.id.input);
            (input != null ? input : (EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the caller can assert right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops the ad controller (marked closed, so that a late close can't clear the next test's
     * controller), and forgets the singletons, for the next test.
     */
    public static void reset() throws Exception {
        AdController controller = AdController.peekInstance();
        if (controller != null) {
            // Set before the timers are cancelled.
            controller.closed = true;
            for (String name : new String[] { "mainTimer", "bannerTimer", "refreshTimer" }) {
                // The fields are found by name, so renaming one makes getDeclaredField throw.
                Field timer = AdController.class.getDeclaredField(name);
                timer.setAccessible(true);
                if (timer.get(controller) != null) {
                    ((Timer) timer.get(controller)).cancel();
                }
            }
        }
        AdConfig.getInstance().release();
        // Static flags, put back to the values the next test expects.
        AdConfig.enabled = true;
        AdConfig.online = false;
        for (Class<?> c : new Class<?>[] { AdController.class, AdConfig.class, SettingsStore.class,
                AdImageStore.class, HttpApiClient.class,
                com.cyrorel.checklist.ChecklistDatabaseHandler.class }) {
            // Each class listed must have a static field named instance.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
