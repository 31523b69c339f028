/*
 * Adds a home-screen shortcut that opens a URL by broadcasting the launcher's install-shortcut
 * intent from the given activity, with duplicate set false. The icon is fetched through
 * ImageDownloader on the calling thread before the broadcast. If the fetch or decode fails, the
 * shortcut is still sent with only its name and target.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

public class ShortcutInstaller {
	Activity activity;
	ImageDownloader downloader;

	protected ShortcutInstaller(Activity activity) {
		this.activity = activity;
		this.downloader = new ImageDownloader(this);
		Log.i("ShortCut", "init!");
	}

	/**
	 * Passes a built-in icon URL to addShortcutWithIcon.
	 */
	protected void addShortcut(String url, String shortcutname) {
		String shortcutIcon = "http://www.adnetwork.example/images/index/logo_ideo.gif";

		addShortcutWithIcon(url, shortcutname, shortcutIcon);
		Log.i("ShortCut", "get gif!");
	}

	protected void addShortcutWithIcon(String url, String shortcutname,
			String shortcuticon) {
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(url));
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", false);
		try {
			// A null result from decodeByteArray is put on the intent as the icon.
			byte[] icon = this.downloader.fetchBytes(shortcuticon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					BitmapFactory.decodeByteArray(icon, 0, icon.length));
		} catch (Throwable e) {
			e.printStackTrace();
			Log.i("Internet", "is not enabled!");
		}

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutname);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		this.activity.sendBroadcast(intent);
		Log.i("ShortCut", "sendBroadcast!");
	}
}
