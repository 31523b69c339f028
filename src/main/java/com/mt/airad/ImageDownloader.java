/*
 * Fetches a URL's whole body as bytes for ShortcutInstaller's icons. fetchBytes sends a GET with a
 * 5 second connect timeout, and on status 200 readFully copies the stream into memory in 1024-byte
 * chunks, closing the stream even when a read throws. Any other status throws an Exception after
 * the connection is disconnected.
 */
package com.mt.airad;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
	final ShortcutInstaller owner;

	public ImageDownloader(ShortcutInstaller owner) {
		this.owner = owner;
	}

	private byte[] readFully(InputStream inputStream) throws Throwable {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		int readLength = -1;
		try {
			while ((readLength = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readLength);
			}
		} finally {
			inputStream.close();
		}
		outputStream.close();
		return outputStream.toByteArray();
	}

	public byte[] fetchBytes(String url) throws Throwable {
		URL httpUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");

		try {
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				return readFully(inputStream);
			}
		} finally {
			conn.disconnect();
		}
		throw new Exception("请求路径失败");
	}
}
