package com.renmevo.merchant.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renmevo.merchant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到应用的存储目录(下载时在通知栏显示标题和说明), 下载完成后交给系统安装.
 */
public class ApkDownLoad extends AsyncTask<Void, Void, File> {
	private static final int NOTIFY_ID = 23001;
	private Context context;
	private String url;
	private String title;
	private String description;

	public ApkDownLoad(Context context, String url, String title, String description) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.description = description;
	}

	@Override
	protected void onPreExecute() {
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(description).setProgress(0, 0, true).setOngoing(true).build();
		notificationManager().notify(NOTIFY_ID, notification);
	}

	@Override
	protected File doInBackground(Void... params) {
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				url.substring(url.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Log.d("asker", "下载失败" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		notificationManager().cancel(NOTIFY_ID);
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
