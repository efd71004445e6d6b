/*
 * Offers an app update once wifi is up, by comparing the installed version code with the server
 * values held in AppData and showing a system-level dialog from the service. Accepting the offer
 * reuses a download recorded in the "update" preferences when its URL matches, or enqueues a new
 * one with DownloadManager. A completion broadcast or an earlier successful download leads to the
 * package installer, but only for a file whose package name and signatures match this app. The
 * registered flag ties the receiver's registration across the dialog, the download start, the
 * broadcast and onDestroy, so it is registered at most once and unregistered only when registered.
 */
package com.evvator.pad.apps.erge.services;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.evvator.pad.apps.erge.AppData;
import com.evvator.pad.apps.erge.download.NetWorkUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service {
	/**
	 * Set just before the version check; reset only when that check throws.
	 */
	private Boolean hasEntered = false;
	/**
	 * Tracks whether the completion receiver is currently registered.
	 */
	private Boolean registered = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The check runs at most once per service instance; staying off wifi, or an offer that
		// could not be shown, leaves hasEntered false so a later start retries.
		if(!hasEntered){
			if(!NetWorkUtils.isWifi(getApplicationContext()) || !NetWorkUtils.isNetworkConnected(getApplicationContext()))
				return;
			hasEntered = true;
			Context context = getApplicationContext();
			PackageInfo pkgInfo;
			try {
				pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// A lower installed version code than the server's is the only case that shows the
				// dialog.
				if(pkgInfo.versionCode < AppData.versionCodeServer){
					buildUpdateDialog(pkgInfo.versionName, AppData.versionServer, AppData.apkUrl);
				}
			} catch (Exception e) {
				e.getStackTrace();
				hasEntered = false;
			}
		}
	}
	
	private void buildUpdateDialog(String curVersion, String newVersion, String newUrl) {
		final DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		// The id and URL stored by startDownload; with nothing stored, downloadUrl is null and a
		// fresh download always starts.
		SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
		final long downloadId = pref.getLong("downloadId", 0);
		final String downloadUrl = pref.getString("downloadUrl", null);
		String msg = "发现新版本:" + newVersion;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("新版本提示").setMessage(msg).setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if(AppData.apkUrl == null){
					return;
				}
				Boolean toAdd = true;
				
				if(null != downloadUrl){
					// A stored download for another URL is removed and toAdd stays true, so the
					// new file is fetched.
					if(downloadUrl.equals(newUrl)){
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadId);
						Cursor cur = manager.query(query);
						// With no row for the id, toAdd stays true and a new download is enqueued.
						if(cur.moveToFirst()){
							int state = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if(state == DownloadManager.STATUS_FAILED){
								toAdd = true;
								manager.remove(downloadId);
							}else if (state == DownloadManager.STATUS_SUCCESSFUL){
								// A file that is gone or not signed like this app is downloaded again.
								String filename = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
								toAdd = !openInstallFile(filename);
							}else{
								// A pending, running or paused download is left alone; the
								// receiver installs the file when it completes.
								toAdd = false;
								if(!registered){
									registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
									registered = true;
								}
							}
						}
						cur.close();
					}else{
						manager.remove(downloadId);
					}
				}
				if(toAdd){
					startDownload();
				}
			}				
		}).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		});
		AlertDialog alertDialog = dialog.create();
		// A service has no activity window, so the dialog needs the system alert window type to be
		// shown at all.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}
	
	private void startDownload() {
		DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(AppData.apkUrl);
		Request request = new Request(uri);
		
		// Wifi only and no roaming, matching the wifi check in onStart.
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(
		    MimeTypeMap.getFileExtensionFromUrl(AppData.apkUrl));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		// With versionServer "2.1" the file is Download/bevatemp/erge2.1.apk on external storage.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bevatemp/erge" + AppData.versionServer + ".apk");
		
		// Registered before enqueue so a fast completion broadcast is not missed.
		if(!registered){
			registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			registered = true;
		}
		long procId = manager.enqueue(request);
		SharedPreferences pref = getSharedPreferences("update", MODE_PRIVATE);
		// Persisting id and URL lets a later dialog find this download instead of starting a
		// second one.
		pref.edit().putLong("downloadId", procId).putString("downloadUrl", AppData.apkUrl).commit();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
			// The id comes from the broadcast itself, so the row queried is the one that just
			// completed.
			long procId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			Query query = new Query();
			query.setFilterById(procId);
			Cursor cursor = manager.query(query);
			// Only a successful download has a local file to offer; a failed one has none.
			if(cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL){
				String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				openInstallFile(filename);				
			}
			cursor.close();
			// One broadcast ends the wait; clearing registered lets the next download or pending
			// state register again.
			unregisterReceiver(receiver);
			registered = false;
		}
	};
	/**
	 * Returns true only when the installer was started, which the dialog uses to skip a new
	 * download.
	 */
	private Boolean openInstallFile(String filename){
		File file = new File(filename);
		Boolean success = false;
		if(file.exists() && isSignedLikeInstalledApp(file)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			success = true;
		}
		return success;
	}
	
	/**
	 * True only when the archive parses, names this app's package and carries exactly the same
	 * signature array as the installed app.
	 */
	private boolean isSignedLikeInstalledApp(File file){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws, so the flag guards the call.
		if(registered){
			unregisterReceiver(receiver);
		}
	}
	
}
