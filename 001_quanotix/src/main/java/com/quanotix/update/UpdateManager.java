/*
 * Checks a version code against the installed app's versionCode and, when it is higher, shows a
 * dialog that cannot be cancelled and offers to download the new package through the system
 * DownloadManager. checkUpdate runs isUpdate and then showNoticeDialog. showNoticeDialog sets the
 * shared fields loadAppName and dm before building the confirm listener, and the listener reads
 * both when clicked. The prompt is skipped while a running download's URI already contains the
 * package file name.
 */
package com.quanotix.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.quanotix.engine.DataHandler;
import com.quanotix.manager.Utils;

import photoview.library.R;

public class UpdateManager {
	private Context mContext;
	private String downPath;
	/**
	 * Set in showNoticeDialog and used later by the confirm button's listener to enqueue the
	 * request.
	 */
	private DownloadManager dm;
	private String loadAppName;
	public static final String ACTION_CLICK = "com.quanotix.click.notification";
	public static final String ACTION_DOWNLOAD = "com.quanotix.download.complete";
	public UpdateManager(Context context, String downPath) {
		this.mContext = context;
		this.downPath = downPath;
	}

	/**
	 * 检测软件更新
	 */
	public boolean checkUpdate(int newVersion) {
		boolean update = false;
		// Returns true for every newer version, even when showNoticeDialog returns early because a
		// matching download is already running.
		if(isUpdate(newVersion)) {
			showNoticeDialog();
			update = true;
		} else {
			update = false;
		}
		return update;
	}

	/**
	 * 判断是否需要更新
	 * @param newVersion	数据库新版本的版本号
	 * @return	true：需要更新，false：不需要更新
	 */
	private boolean isUpdate(int newVersion) {
		PackageManager manager = null;
		PackageInfo info = null;
		String pkName = mContext.getPackageName();
		int versionCode = 0;
		boolean updateFlag = false;// 默认不需要更新
		// If the lookup throws, versionCode stays 0, so any positive newVersion counts as an
		// update; with 11 installed, 12 gives true and 11 gives false.
		try {
			manager = mContext.getPackageManager();
			info = manager.getPackageInfo(pkName, 0);
			versionCode =info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(newVersion > versionCode) {
			updateFlag = true;	// 需要更新 
		}
		return updateFlag;
	}

	private void showNoticeDialog() {
		// Takes the text after the last "/", e.g. "a/b/app.apk" gives "app.apk"; with no slash,
		// lastIndexOf is -1 and the whole string is used.
		loadAppName = DataHandler.URL_DOWNURL.substring(DataHandler.URL_DOWNURL.lastIndexOf("/") + 1);
		dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// Only downloads in STATUS_RUNNING are checked, so pending or paused ones do not suppress
		// the prompt; matching is a substring test on COLUMN_URI.
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cursor = dm.query(query);
		// 已有同名安装包正在下载时不再提示
		if (cursor.moveToFirst()) {
			do {
				String tar = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				if (tar.contains(loadAppName)) {
					cursor.close();
					return;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		SharedPreferences sp = mContext.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
		// Stored before the dialog shows, so the time is recorded whether or not the user accepts.
		sp.edit().putLong("lastAppeared", System.currentTimeMillis()).apply();
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The source address comes from downPath through Utils.getImageUrl, while only the
				// saved file name comes from URL_DOWNURL; the file lands in the public Downloads
				// directory.
				DownloadManager.Request dmReq = new DownloadManager.Request(Uri.parse(Utils.getImageUrl(downPath)));
				dmReq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, loadAppName);
				dmReq.setTitle("SPSP7");
				dmReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				dmReq.setDescription(mContext.getResources().getString(R.string.app_name));
				dmReq.setMimeType("application/vnd.android.package-archive");
				dm.enqueue(dmReq);
				
			}
		};
		// With setCancelable(false), back and outside touches do not close the dialog; only the
		// two buttons do.
		new AlertDialog.Builder(mContext).setTitle("更新").setMessage("检测到新版本，是否进行更新？").setPositiveButton("确定", onClickListener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}
}
