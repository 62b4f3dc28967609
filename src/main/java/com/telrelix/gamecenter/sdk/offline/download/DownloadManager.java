/*
 * Keeps one FileDownloader per download URL in a process-wide singleton, so repeated calls for the
 * same URL reach the same task. The create methods look up or insert under a lock on the map. The
 * start methods create a task and then call download, while pause, cancel and remove act on the
 * map entry when one exists. Record lookups prefer the live task and can fall back to the
 * database-backed service.
 */
package com.telrelix.gamecenter.sdk.offline.download;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.HashMap;

public class DownloadManager {
	private static final String TAG = "DownloadManager";

	/**
	 * Active tasks keyed by download URL. Entries are added by createDownloadTask and dropped by
	 * cancelDownloadTask or removeDownloadTask.
	 */
	private HashMap<String, FileDownloader>	mFileDownloaders;
	private Context	mContext;
	private static DownloadManager	mInstance;

	private DownloadManager(Context context) {
		mFileDownloaders = new HashMap<String, FileDownloader>();
		mContext = context;
	}

	/**
	 * The context given on the first call is the one kept. Later calls return the same instance
	 * and ignore their argument.
	 */
	public static DownloadManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadManager(context);
		}

		return mInstance;
	}

	/**
	 * Pauses and then cancels the task before dropping it from the map. A URL with no task is
	 * ignored.
	 */
	public void cancelDownloadTask(final String downloadUrl) {
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);
		if (fileDownloader != null) {
			fileDownloader.pause();
			fileDownloader.cancel();
			synchronized (mFileDownloaders) {
				mFileDownloaders.remove(downloadUrl);
			}
		}
	}

	/**
	 * Returns false only when a task exists, both hashes are non-null and they differ. A missing
	 * task, record or hash counts as a pass.
	 */
	public boolean checkMD5(final String downloadUrl, final String md5) {
		boolean isMD5Check = true;
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);

		if (fileDownloader != null) {
			if (fileDownloader.downloadRecord != null) {
				if (fileDownloader.downloadRecord.md5 != null && md5 != null) {
					isMD5Check = md5.equals(fileDownloader.downloadRecord.md5);
				}
			}
		}
		return isMD5Check;
	}

	/**
	 * Returns the existing task for the URL unchanged when there is one, so a new savePath or
	 * listener passed here is not applied to it.
	 */
	public FileDownloader createDownloadTask(String downloadUrl, String savePath, DownloadLinstener downloadLinstener) {
		synchronized (mFileDownloaders) {
			FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);

			if (fileDownloader == null) {
				fileDownloader = new FileDownloader(mContext, downloadUrl, savePath, downloadLinstener);
				mFileDownloaders.put(downloadUrl, fileDownloader);
				Log.i("debug", "create ont at " + System.currentTimeMillis());
			}
			return fileDownloader;
		}
	}

	public FileDownloader createDownloadTask(String downloadUrl, String savePath, String md5, DownloadLinstener downloadLinstener) {
		synchronized (mFileDownloaders) {
			FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);
			if (fileDownloader == null) {
				fileDownloader = new FileDownloader(mContext, downloadUrl, savePath, md5, downloadLinstener);
				mFileDownloaders.put(downloadUrl, fileDownloader);
				Log.i("debug", "create ont at " + System.currentTimeMillis());
			}

			return fileDownloader;
		}
	}

	public DownloadRecord getDownloadRecord(final String downloadUrl) {
		return getDownloadRecord(downloadUrl, false);
	}

	/**
	 * A live task's in-memory record wins. Only when no task exists and checkDB is true is the
	 * database queried, which may still return null.
	 */
	public DownloadRecord getDownloadRecord(final String downloadUrl, boolean checkDB) {
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);

		if (fileDownloader != null) {
			return fileDownloader.downloadRecord;
		}
		
		if (checkDB) {
			DownloadService downloadService = DownloadServiceFactory.create(mContext, DownloadServiceFactory.TYPE_DB);
			if (downloadService != null) {
				return downloadService.getRecord(downloadUrl);
			}			
		}

		return null;
	}

	public boolean getIsDownloading(final String downloadUrl) {
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);

		if (fileDownloader != null) {
			return fileDownloader.isDownloading();
		}

		return false;
	}

	/**
	 * Asks FileDownloader whether a record exists for the URL, independent of whether a task is in
	 * the map.
	 */
	public boolean hasDownloadTask(Context context, final String downloadUrl) {
		return FileDownloader.hasDownloadRecord(context, downloadUrl);
	}

	public void pauseDownloadTask(final String downloadUrl) {
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);
		if (fileDownloader != null) {
			fileDownloader.pause();
		}
	}

	/**
	 * Drops the map entry without pausing or cancelling the task.
	 */
	public void removeDownloadTask(final String downloadUrl) {
		final FileDownloader fileDownloader = mFileDownloaders.get(downloadUrl);
		if (fileDownloader != null) {
			synchronized (mFileDownloaders) {
				mFileDownloaders.remove(downloadUrl);
			}
		}
	}

	/**
	 * Any exception from creation or download is logged and swallowed, so callers get no failure
	 * signal here.
	 */
	public void startDownloadTask(String downloadUrl, String savePath, final DownloadLinstener downloadLinstener) {
		try {
			FileDownloader fileDownloader = createDownloadTask(downloadUrl, savePath, downloadLinstener);
			fileDownloader.download();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void startDownloadTask(String downloadUrl, String savePath, String md5, final DownloadLinstener downloadLinstener) {
		try {
			FileDownloader fileDownloader = createDownloadTask(downloadUrl, savePath, md5, downloadLinstener);
			fileDownloader.download();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
}
