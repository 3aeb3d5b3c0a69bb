/*
 * Each start posts a download job to handlerBG. The job streams the URL into a file, named by the
 * extra, in the app's external download folder and then stops that start id. Progress, failure and
 * completion share one notification per start id. On success the file is opened with the package
 * installer right away and can also be opened from the notification.
 */
package com.obraro.haowin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.obraro.baseclass.AbsService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of each start (extras below) into the app's download folder, one at a time
 * on handlerBG, notifies the user and offers the APK to the installer.
 */
public class DownloadService extends AbsService {
	public static final String EXTRA_DOWNLOAD_URL = "com.obraro.obraro.extra.downloadUrl";
	public static final String EXTRA_DOWNLOAD_FILE_NAME = "com.obraro.obraro.extra.downloadFileName";
	public static final String EXTRA_DOWNLOAD_NOTI_TITLE = "com.obraro.obraro.extra.downloadNotiTitle";
	private static final String CHANNEL_ID = "download";

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// The network work is posted to handlerBG so that onStartCommand returns at once.
		handlerBG.post(new Runnable() {
			@Override
			public void run() {
				download(intent.getStringExtra(EXTRA_DOWNLOAD_URL), intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME),
						intent.getStringExtra(EXTRA_DOWNLOAD_NOTI_TITLE), startId);
				// stopSelf with this start id stops the service only if no later start has
				// arrived, so downloads queued after this one still run.
				stopSelf(startId);
			}
		});
		// Not sticky: if the process is killed, pending downloads are not redelivered.
		return START_NOT_STICKY;
	}

	private void download(String url, String fileName, String title, int id) {
		// An existing file with the same name is overwritten.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
		// The start id doubles as the notification id, so the failure or completion notice
		// replaces this one.
		notify(id, title, getString(R.string.util_downloading), null);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, deletes
			// the partial file and shows the failure notice.
			file.delete();
			notify(id, title, getString(R.string.download_failed), null);
			return;
		}
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
		Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		notify(id, title, getString(R.string.download_complete),
				PendingIntent.getActivity(this, id, install, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		startActivity(install);
	}

	private void notify(int id, String title, String text, PendingIntent contentIntent) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves it in place, so every notice may call
			// this.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.download_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		manager.notify(id, builder.build());
	}
}
