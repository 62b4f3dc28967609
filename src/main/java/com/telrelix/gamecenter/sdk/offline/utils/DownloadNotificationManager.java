/*
 * Starts app downloads and mirrors their progress in status-bar notifications keyed by each
 * DownloadModel's id. addDownloadTask picks one of four results: open the store URL, install a
 * valid package already on disk, report a download already running, or start a new download on a
 * background thread. DownloadManager reports back through a per-package CusDownloadListener, which
 * posts start, throttled progress, error and finish notifications. The finish notification opens
 * NotificationActivity with install extras. Listeners cached by package name and progress
 * notifications cached by id are shared across all tasks.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.download.DownloadLinstener;
import com.telrelix.gamecenter.sdk.offline.download.DownloadManager;
import com.telrelix.gamecenter.sdk.offline.download.DownloadRecord;
import com.telrelix.gamecenter.sdk.offline.models.DownloadModel;
import com.telrelix.gamecenter.sdk.offline.ui.NotificationActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class DownloadNotificationManager {
	public static final int RESULT_CODE_DOWNLOAD_GOOGLE = 0x02;
	public static final int RESULT_CODE_DOWNLOADING = 0x04;
	public static final int RESULT_CODE_DOWNLOAD_LOCAL = 0x01;
	public static final int RESULT_CODE_INSTALL = 0x03;

	private static DownloadNotificationManager instance = null;

	/**
	 * The first Context passed is kept for the life of the process, and later calls ignore their
	 * argument.
	 */
	public static DownloadNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadNotificationManager(context);
		}
		return instance;
	}

	private Context mContext = null;
	private NotificationManager nm ;
	private HashMap<String, CusDownloadListener> listeners = new HashMap<String, CusDownloadListener>();
	private SparseArray<Notification>notifications = new SparseArray<Notification>();
	private DecimalFormat formatter;

	private DownloadNotificationManager(Context context) {
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
		// The "0.0#%" pattern multiplies by 100 and keeps one or two decimals, so 0.4567 formats
		// as "45.67%" and 0.5 as "50.0%".
		formatter = new DecimalFormat("0.0#%");
	}

	private void finishNotification(int id,String pkg,String path) {
		// Dropping the cached progress notification makes any later progress update build a fresh
		// one instead of editing this one.
		notifications.remove(id);
		String remind = Res.getString(mContext, "lab_download_notic_tittle");
		Notification notification = new Notification(android.R.drawable.stat_sys_download_done,  remind + "下载结束",  System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.tickerText = remind + "下载结束";
		Intent intent = new Intent(mContext,NotificationActivity.class);
		Bundle extras = new Bundle();
		extras.putString("action", "install");
		extras.putString("path", path);
		extras.putString("package", pkg);
		extras.putInt("id", id);
		intent.putExtras(extras);
		// With request code 0 and FLAG_UPDATE_CURRENT, every PendingIntent made here matches the
		// same one. The latest finished download's extras therefore replace those behind earlier
		// finish notifications that are still shown.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, remind + "下载结束" , "是否立即安装", pi);
		nm.notify(id, notification);
	}

	/**
	 * Returns the listener already registered for this package. Otherwise the CusDownloadListener
	 * constructor adds the new one to listeners, so the map fills as a side effect. This runs on
	 * download threads, hence the lock.
	 */
	private synchronized DownloadLinstener getListener(DownloadModel model) {
		if (listeners.containsKey(model.pkgname)) {
			return listeners.get(model.pkgname);
		}
		return new CusDownloadListener(model);
	}

	private void showDownloadNotification(int id) {
		String remind = Res.getString(mContext, "lab_download_notic_tittle");
		Notification notification = new Notification(android.R.drawable.stat_sys_download,  "开始下载 0%",  System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.tickerText = remind + "下载开始";
		Intent intent = new Intent();
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, remind + "下载开始" , "当前进度 0%", pi);
		nm.notify(id, notification);
	}

	/**
	 * The first call for an id builds a FLAG_AUTO_CANCEL notification and caches it. Later calls
	 * only change its text and keep its content intent. Each call re-posts under the same id, so
	 * the shown notification is replaced rather than duplicated.
	 */
	private void updateNotification(int id, String per) {
		 Notification notification = notifications.get(id);
		 String remind = Res.getString(mContext, "lab_download_notic_tittle");
		 if (notification == null) {
			 notification = new Notification(android.R.drawable.stat_sys_download, "下载",  System.currentTimeMillis());
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 notification.tickerText = remind + "正在下载";
			 Intent intent = new Intent();
			 PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 notification.setLatestEventInfo(mContext, remind + "正在下载" ,"当前进度 : " +  per, pi);
			 notifications.put(id, notification);
		 }else {
			 notification.setLatestEventInfo(mContext,remind + "正在下载" , "当前进度 : " + per, notification.contentIntent);
		 }
		 nm.notify(id, notification);
	}

	/**
	 * 下载任务主逻辑方法
	 * @param model 下载model
	 * @return 返回结果代码
	 */
	 public int addDownloadTask(final DownloadModel model) {
		 int responseCode = RESULT_CODE_DOWNLOAD_LOCAL;

		 // The store branch is taken only when downloadType is 1 and both Tools checks pass; every
		 // other case tries the local file or a download.
		 if (model.downloadType == 1 && Tools.isGooglePlayUrl(model.googlePlayDownloadUrl) && Tools.hasGooglePlay()) {
			 Tools.openGooglePlay(mContext, model.googlePlayDownloadUrl);
			 responseCode = RESULT_CODE_DOWNLOAD_GOOGLE;
		 }else {
			 try {
				// The file name comes from downUrl, as in onFinish, so a previously finished
				// download is found here. An unreadable archive makes getPackageArchiveInfo return
				// null. The resulting exception is caught, and the code falls through to
				// downloading.
				File file = new File(PathConfig.PATH_DOWNLOAD_APP,FileUtil.getFileNameFromDownloadUrl(model.downUrl));
				if(file.exists() && mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0).versionCode > 0){
					SysCaller.callInstall(mContext, file);
					responseCode = RESULT_CODE_INSTALL;
					return responseCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			 final DownloadManager manager  = DownloadManager.getInstance(mContext);
			 // A URL that is already downloading returns RESULT_CODE_DOWNLOADING without starting
			 // a second task.
			 if (manager.getIsDownloading(model.downUrl)) {
				 responseCode = RESULT_CODE_DOWNLOADING;
			 }else {
				// The method returns RESULT_CODE_DOWNLOAD_LOCAL before the download begins.
				// getListener runs on the new thread.
				Thread task = new Thread(){
					 @Override
					public void run() {
						manager.startDownloadTask(model.downUrl, PathConfig.PATH_DOWNLOAD_APP, getListener(model));
					}
				};
				task.start();
			 }



		 }
		 return responseCode;
	 }

	/**
	 * One listener per package name. It registers itself in listeners when built and is not
	 * removed by this class, so later downloads of that package reuse it, including its
	 * lastUpdateTime.
	 */
	private class CusDownloadListener implements DownloadLinstener {
		private DownloadModel model = null;
		public CusDownloadListener(DownloadModel model) {
			this.model = model;
			listeners.put(model.pkgname, this);
		}

		private long lastUpdateTime = 0l;
		@Override
		public void onDownloading(DownloadRecord record) {
			// Limits updates to one per second. For example, downloadSize 450 of fileSize 1000
			// gives 0.45 and "45.0%". A fileSize of 0 yields Infinity or NaN, because float
			// division does not throw.
			if (System.currentTimeMillis() - lastUpdateTime > 1000) {
				float ratio = record.downloadSize * 1.0f / record.fileSize;
				String percentage = formatter.format(ratio);
				updateNotification(model.id, percentage);
				lastUpdateTime = System.currentTimeMillis();
				Log.d("debug", percentage);
			}
		}

		@Override
		public void onError(String errorMsg) {
			Log.d("debug", "error");
			// The error notification reuses model.id, so it replaces the progress display. The
			// cache entry is removed so a retry builds fresh progress.
			notifications.remove(model.id);
			String remind = Res.getString(mContext, "lab_download_notic_tittle");
			Notification notification = new Notification(android.R.drawable.stat_notify_error, remind + "下载失败", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, remind + "下载失败", errorMsg, pi);
			nm.notify(model.id, notification);
		}

		@Override
		public void onCancel() {
			// Cancels the shown notification but leaves the cached entry, so a later
			// updateNotification for this id would edit and re-post it.
			nm.cancel(model.id);
			Log.d("debug", "cancel");
		}

		@Override
		public void onFinish() {
			 // A package with versionCode above 0 starts installation. Any other archive is
			 // deleted and reported through onError, which skips the finish notification. If the
			 // file is missing, neither branch runs and the finish notification is still posted.
			 File file = new File(PathConfig.PATH_DOWNLOAD_APP, FileUtil.getFileNameFromDownloadUrl(model.downUrl));
			 if (file != null && file.exists()) {
				PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
				if (info != null && info.versionCode > 0) {
					SysCaller.callInstall(mContext, file.getAbsolutePath());
				}else {
					file.delete();
					onError("安装包无效");
					return;
				}
			}
			 finishNotification(model.id,model.pkgname,file.getAbsolutePath());
		}

		@Override
		public void onPause() {
			Log.d("debug", "pause");
		}

		@Override
		public void onStart() {
			showDownloadNotification(model.id);
		}

	}

}
