/*
 * Runs the app end to end as a single JUnit test. A local AdServer is started first and its
 * address is published before the launcher activity is built, so the banner can reach it. After
 * any typed checklists are added, the test drains the main looper until the banner is visible or a
 * minute passes. It then prints the title, one line per checklist row and the banner state, draws
 * the whole window into a PNG, and stops the server last.
 */
package com.cyrorel.checklist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import adserver.AdServer;

/**
 * Starts the app as a user would, under Robolectric: the ad-server stand-in on 127.0.0.1, the
 * launcher activity from the manifest (with the sample data first when -Dsample=true), the
 * checklists named in -Dlists (comma-separated) typed into the add dialog; then prints the main
 * screen and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer();
        // Set before the activity is built, so the property is already in place for any code the
        // launch starts.
        System.setProperty("airad.server", server.baseUrl());
        // Boolean.getBoolean is true only when the system property "sample" equals "true",
        // ignoring case.
        if (Boolean.getBoolean("sample")) {
            new DummyDataToBeRemoved().populateDatabase(
                    ChecklistDatabaseHandler.getInstance(RuntimeEnvironment.getApplication()));
        }
        // The launcher intent comes from the manifest, and its class is loaded by name, so
        // whichever activity is the launcher gets started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().windowFocusChanged(true).get();
        // Runs the work already posted to the main looper, so the screen is settled before any
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // An unset property splits into one empty name, which the trim check skips; "Trip, Home"
        // adds "Trip" and then "Home".
        for (String name : System.getProperty("lists", "").split(",")) {
            if (!name.trim().isEmpty()) {
                activity.findViewById(R.id.btn_add_item).performClick();
                // The add button opens the dialog, and its custom view is cast to EditText to type
                // the name.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) shadowOf(dialog).getView()).setText(name.trim());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        View banner = activity.findViewById(R.id.airad);
        // Each pass drains the main looper and then sleeps 100 ms, so background timers can post
        // their banner work; the loop ends early once the banner is visible.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && banner.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((TextView) activity.findViewById(R.id.title_text)).getText());
        ListView list = activity.findViewById(R.id.checkListView);
        // getView with a null convertView builds a fresh row for each position, so the text read
        // matches the current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.checklist_title) + "  checked "
                    + text(row, R.id.todo_quantity) + " of " + text(row, R.id.total_quantity));
        }
        WebView ad = findWebView(banner);
        System.out.println("  banner " + (banner.getVisibility() == View.VISIBLE ? "shown" : "not shown")
                + (ad == null ? "" : ", holding " + shadowOf(ad).getLastLoadedUrl()));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + png.getAbsolutePath());
        server.stop();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    /**
     * Depth-first search that scans children from last to first, so the topmost visible WebView is
     * returned, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
