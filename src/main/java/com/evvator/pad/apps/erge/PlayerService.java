/*
 * Runs as a background service that keeps a local catalog and its media files up to date. On its
 * first start it registers for download progress and completion broadcasts. A worker thread then
 * fetches configuration and catalog data over Wi-Fi into the database, and asks the download
 * service for every resource file the database reports as unavailable. Before each download is
 * requested, its URL is put into a pending table. When a completion broadcast arrives, it removes
 * the URL from whichever table holds it and rebroadcasts the event. The database is opened in
 * onCreate and closed in onDestroy, and is shared by the worker thread and every receiver thread.
 */
package com.evvator.pad.apps.erge;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvator.pad.apps.erge.data.LoadData;
import com.evvator.pad.apps.erge.download.NetWorkUtils;
import com.evvator.pad.apps.erge.downloadmanager.DownLoadService;
import com.evvator.pad.apps.erge.net.HttpUtil;
import com.evvator.pad.apps.erge.services.UpdateService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerService extends Service {
	/**
	 * Used from the auto-download thread and from one new thread per received broadcast, so calls
	 * on it can overlap.
	 */
	private DBAdapter db;
	private PlayerReceiver receiver;
	
	private String package_url = "";
	private String playlist_url = "";
	/**
	 * Pending video downloads keyed by URL; only key presence matters, the value is always true.
	 * Stays null until updateVideoUrls runs, which is why the receiver checks for null first.
	 */
	private Hashtable<String, Boolean> resourceVideoUrls;
	/**
	 * Each pending table is replaced by a fresh Hashtable when its update method runs, so entries
	 * left from an earlier pass are dropped. Hashtable synchronizes each call, since receiver
	 * threads remove entries while the worker thread adds them.
	 */
	private Hashtable<String, Boolean> resourceIconUrls;
	private Hashtable<String, Boolean> resourceMediumIconUrls;
	private Hashtable<String, Boolean> resourceSoundUrls;
	private Hashtable<String, Boolean> videoTypeTitleUrls;
	private Hashtable<String, Boolean> resouceTypeIconUrls;
	private Hashtable<String, Boolean> resourceTypeIconPressUrls;
	private Hashtable<String, Boolean> resourceTypeSoundUrls;
	/**
	 * Non-null after the first onStart, and used as the guard that keeps later starts from
	 * registering again or rerunning the download pass.
	 */
	private Thread autoLoadThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only through startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		db = new DBAdapter(this);
		// Must be opened before onStart launches the worker thread or registers the receiver,
		// since both use db.
		db.open();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs on every startService call, so without this guard each call would add
		// another registration and another download pass.
		if (autoLoadThread == null) {
			IntentFilter intentPregressFilter = new IntentFilter(DownLoadService.DOWNLOAD_PROGRESS);
			IntentFilter intentCompleteFilter = new IntentFilter(DownLoadService.DOWNLOAD_COMPLETE);


			receiver = new PlayerReceiver();
			// The same receiver instance is registered under two filters, so both actions reach
			// one onReceive, which tells them apart by action.
			registerReceiver(receiver, intentPregressFilter);
			registerReceiver(receiver, intentCompleteFilter);
			autoLoadThread = new Thread(autoDownload);
			autoLoadThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
		unregisterReceiver(receiver);
	}
	
	private class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Each broadcast gets its own thread so database writes stay off the main thread; two
			// broadcasts can therefore be handled in either order.
			new Thread(new Runnable() {
				public void run() {
					String url = intent.getStringExtra("url");
					Intent i = new Intent();
					
					if (intent.getAction().equals(DownLoadService.DOWNLOAD_PROGRESS)) {
						// Float division avoids integer truncation. For example, 2500 loaded of
						// 10000 gives 0.25 × 100 = 25. The int cast truncates, so 99.9 becomes 99.
						// If the extras are absent, the defaults give 0 / 1 = 0.
						int progress = (int) ((float) intent.getLongExtra("bytesLoaded", 0) / intent.getLongExtra("bytesTotal", 1) * 100);
						db.updateDownloadProgress(url, progress);
						i.setAction(BroadCast.RVideoDownloadProgress);
						i.putExtra("url", url);
						// The .mp4 file path derived from the URL is sent for every URL, whichever
						// kind of resource it is.
						i.putExtra("file", AppUtils.getFilePath(url, ".mp4", PlayerService.this));
						i.putExtra("progress", progress);
						i.putExtra("bytesLoaded", intent.getLongExtra("bytesLoaded", 0));
						i.putExtra("bytesTotal", intent.getLongExtra("bytesTotal", 1));
						
						sendBroadcast(i);
					} else if (intent.getAction().equals(DownLoadService.DOWNLOAD_COMPLETE)) {
						
						// Tables are checked in this fixed order, and the URL is removed only from
						// the first one that holds it. Only a video completion writes 100 to the
						// database. A URL found in no table is still rebroadcast below.
						if (resourceVideoUrls != null && resourceVideoUrls.get(url) != null) {
							db.updateDownloadProgress(url, 100);
							resourceVideoUrls.remove(url);
						} else if(videoTypeTitleUrls != null && videoTypeTitleUrls.get(url) != null) {
							videoTypeTitleUrls.remove(url);
						} else if(resouceTypeIconUrls != null && resouceTypeIconUrls.get(url) != null) {
							resouceTypeIconUrls.remove(url);
						} else if(resourceTypeIconPressUrls != null && resourceTypeIconPressUrls.get(url) != null) {
							resourceTypeIconPressUrls.remove(url);
						} else if(resourceTypeSoundUrls != null && resourceTypeSoundUrls.get(url) != null) {
							resourceTypeSoundUrls.remove(url);
						} else if(resourceIconUrls != null && resourceIconUrls.get(url) != null) {
							resourceIconUrls.remove(url);
						} else if(resourceMediumIconUrls != null && resourceMediumIconUrls.get(url) != null) {
							resourceMediumIconUrls.remove(url);
						} else if(resourceSoundUrls != null && resourceSoundUrls.get(url) != null) {
							resourceSoundUrls.remove(url);
						}
						
						// Completion is always reported as 100, whatever the byte counts say.
						int progress = 100;
						i.setAction(BroadCast.RVideoDownloadComplete);
						i.putExtra("url", url);
						i.putExtra("file", AppUtils.getFilePath(url, ".mp4", PlayerService.this));
						i.putExtra("progress", progress);
						i.putExtra("bytesLoaded", intent.getLongExtra("bytesLoaded", 0));
						i.putExtra("bytesTotal", intent.getLongExtra("bytesTotal", 1));
						
						sendBroadcast(i);
					} 
				}
			}).start();
		}
	}
	
	private Runnable autoDownload = new Runnable() {
		public void run() {
			// The catalog is refreshed only when the configuration was fetched and parsed. The
			// download passes below run either way, working from whatever the database already
			// holds.
			if(initData()) {
				updateDataFromWeb();
			}
			
			// Downloads are requested in this order: type titles and icons, then item icons and
			// sounds, and videos last.
			updateVTypeTitles();
			updateRTypeTitles();
			updateRTypeIconUrls();
			updateRTypeIconPressUrls();
			updateRTypeSoundUrls();
			updateRIconUrls();
			updateRMediumIconUrls();
			updateRSoundUrls();
			updateVideoUrls();
		}
	};

	/**
	 * @category 初始化数据,一些数据从后台拿到
	 */
	private Boolean initData() {
		// Stays false unless Wi-Fi is active and every required config field parses.
		Boolean success = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (NetWorkUtils.isWifi(getApplicationContext())) {
			try {
				// Builds a query-style parameter string with the device ID, product, screen size
				// and Android version.
				String strPostDataToServer = "imei=" + telephonyManager.getDeviceId() +
			            "&product=" + Build.PRODUCT +
						"&screen=" + AppData.pixelWidth + "x" + AppData.pixelHeight +
						"&android_version=" + Build.VERSION.RELEASE;
				String configString = HttpUtil.getHtmlContent(AppData.CONFIG_URL, getApplicationContext(), strPostDataToServer);

				JSONObject configJson = new JSONObject(configString);
				// getString and getInt throw JSONException when a key is missing, which lands in
				// the catch. Fields assigned before the failing key stay set in AppData.
				JSONObject infoConfigJson = configJson.getJSONObject("data");
				AppData.packageUrl = infoConfigJson.getString("packageUrl");
				AppData.playListUrl = infoConfigJson.getString("playListUrl");
				AppData.itemDataUrl = infoConfigJson.getString("itemDataUrl");
				AppData.packageId = infoConfigJson.getString("videoId");
				
				AppData.yellowTop = infoConfigJson.getInt("yellowTop");
                AppData.orangeTop = infoConfigJson.getInt("orangeTop");
                AppData.purpleTop = infoConfigJson.getInt("purpleTop");
                AppData.showProgress = infoConfigJson.getBoolean("showProgress");
                
                // Optional fields: when they are absent, the previous AppData values are kept.
                if (infoConfigJson.has("versionCode")) {
                    AppData.versionCodeServer = infoConfigJson.getInt("versionCode");
                }
                
                if (infoConfigJson.has("version")) {
                    AppData.versionServer = infoConfigJson.getString("version");
                }

				// The apk value names a key in the top-level assets object. Only when that key
				// exists is apkUrl set and UpdateService started.
				if (infoConfigJson.has("apk")) {
					String versionStr = infoConfigJson.getString("apk");
					if (configJson.has("assets")) {
						JSONObject assetsJson = configJson.getJSONObject("assets");
						if (assetsJson.has(versionStr)) {
							AppData.apkUrl = assetsJson.getString(versionStr);
							startService(new Intent(PlayerService.this,UpdateService.class));
						}
					}
				}
				success = true;
				
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}
	
	private void updateVTypeTitles() {
		List<String> vTypeTitles = db.getUnAvailableVTypeTitleIcons();
		for(String item : vTypeTitles) {
			// Blank or whitespace-only entries are skipped, as are files already on disk.
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRTypeTitles() {
		List<String> rTypeTitles = db.getUnAvailableRTypeTitleIcons();
		for(String item : rTypeTitles) {
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRTypeIconUrls() {
		List<String> typeIcons = db.getUnAvailableTIconUrls();
		resouceTypeIconUrls = new Hashtable<String,Boolean>();
		for(String item : typeIcons) {
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					// Logs each missing type icon before queuing its download.
					Log.v("TestTypeIcon", "type icon not exists:" + item);
					resouceTypeIconUrls.put(item, true);
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRTypeIconPressUrls() {
		List<String> iconPressList = db.getUnAvailableTIconPressUrls();
		resourceTypeIconPressUrls = new Hashtable<String,Boolean>();
		for(String item : iconPressList) {
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					resourceTypeIconPressUrls.put(item, true);
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRTypeSoundUrls() {
		List<String> soundList = db.getUnAvailableTSoundUrls();
		resourceTypeSoundUrls = new Hashtable<String,Boolean>();
		for(String item : soundList) {
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					resourceTypeSoundUrls.put(item, true);
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRIconUrls() {
		List<String> iconList = db.getUnAvailableRIconUrls();
		resourceIconUrls = new Hashtable<String,Boolean>();
		// Logs only the count of unavailable icons reported by the database.
		Log.v("IconList", ":" + iconList.size());
		for(String item : iconList) {
			if (!item.trim().equals("")) {
				if (!AppUtils.IsDownLoadFileExists(item)) {
					resourceIconUrls.put(item, true);
					startDownLoadUrl(item);
				}
			}
		}
	}
	
	private void updateRMediumIconUrls() {
		List<String> mediumIconList = db.getUnAvailableRMediumnIconUrls();
		resourceMediumIconUrls = new Hashtable<String,Boolean>();
		Log.v("IconList", ":" + mediumIconList.size());
		for(String item : mediumIconList) {
			if (!AppUtils.IsDownLoadFileExists(item)) {
				resourceMediumIconUrls.put(item, true);
				startDownLoadUrl(item);
			}
		}
	}
	
	private void updateRSoundUrls() {
		List<String> sounds = db.getUnAvailableRSoundUrls();
		resourceSoundUrls = new Hashtable<String,Boolean>();
		Log.v("SoundList", ":" + sounds.size());
		for(String item : sounds) {
			if (!AppUtils.IsDownLoadFileExists(item)) {
				resourceSoundUrls.put(item, true);
                startDownLoadUrl(item);
			}
		}
	}
	
	private void updateVideoUrls() {
		List<LoadData> videos = db.getUnAvailbleVideoUrls();
    	resourceVideoUrls = new Hashtable<String,Boolean>();
		for(LoadData item : videos) {
			// A video already on disk is marked complete in the database without downloading. Only
			// missing videos with a non-empty URL are queued.
			if (AppUtils.IsDownLoadFileExists(item.url)) {
				db.updateDownloadProgress(item.url, 100); //下载完成
			} else {
				if (item.url != null && !item.url.equals("")) {
				resourceVideoUrls.put(item.url, true);
				startDownLoadUrl(item.url, item.digest);
				}
			}
		}
	}

	private void startDownLoadUrl(String url) {
		// Forwards with an empty digest.
		startDownLoadUrl(url, "");
	}

	private void startDownLoadUrl(String url, String digest) {
		// Each call is a separate startService, so DownLoadService receives one intent per URL.
		Intent intent = new Intent(PlayerService.this, DownLoadService.class);
		intent.putExtra("url", url);
		startService(intent);
	}
	
	private void updateDataFromWeb() {
		// Requires both a connection and Wi-Fi; otherwise no request is made.
		if(!NetWorkUtils.isNetworkConnected(PlayerService.this) || !NetWorkUtils.isWifi(PlayerService.this) ) {
			return;
		}
		
		String params = "rs_fields=url,md5" +
				"&channel=" + AppData.channel + 
				"&package_id=" + AppData.packageId +
				"&package_fields=name,title_icon,contents,sound" +
				"&playlist_fields=icon,sound,icon_press,name,title_icon";
		String jsonString = HttpUtil.getHtmlContent(AppData.packageUrl, getApplicationContext(), params);
		
		// Collects playlist IDs as a comma-separated list, for example 3, 7, 12 gives "3,7,12". If
		// it stays empty, the playlist and item requests are skipped.
		String strPlaListID = "";
		
		try {
			JSONObject packageJson = new JSONObject(jsonString);
			// A non-zero errorCode leaves the database untouched and the ID list empty.
			if (packageJson.getInt("errorCode") == 0) {
				JSONArray packageArray = packageJson.getJSONArray("data");
				for (int i=0; i<packageArray.length(); i++) {
					JSONObject itemJson = packageArray.getJSONObject(i);
					int package_id = itemJson.getInt("package_id");
					String strPackageName = itemJson.getString("name");
					String titleIcon = "";
					if (itemJson.has("title_icon")) {
						JSONObject titleObject = itemJson.getJSONObject("title_icon");
						titleIcon = titleObject.getString("url");
					}
					db.addOrUpdateVideoType(package_id, strPackageName, titleIcon);
					// Restarts at 1 for each package and rises by one per playlist in array order.
					// The post-increment gives the first playlist 1.
					int sort_order = 1;
					JSONArray playlistArray = itemJson.getJSONArray("contents");
					for (int j=0;j<playlistArray.length();j++) {
						JSONObject playlistJson = playlistArray.getJSONObject(j);
						int playlistId = playlistJson.getInt("playlist_id");
						
						String iconUrl = "";
						if (playlistJson.has("icon")) {
							iconUrl = playlistJson.getJSONObject("icon").getString("url");
						}
						
						String iconPressUrl = "";
						if (playlistJson.has("icon_press")) {
							iconPressUrl = playlistJson.getJSONObject("icon_press").getString("url");
						}
						
						String soundUrl = "";
						if (playlistJson.has("sound")) {
							soundUrl = playlistJson.getJSONObject("sound").getString("url");
						}
						
						String typeName = "";
						if (playlistJson.has("name")) {
							typeName = playlistJson.getString("name");
						}
						
						String typeTitleIcon = "";
						if (playlistJson.has("title_icon")) {
							JSONObject titleIconObj = playlistJson.getJSONObject("title_icon");
							typeTitleIcon = titleIconObj.getString("url");
						}
						
						db.addOrUpdateRType(playlistId, iconUrl, iconPressUrl, soundUrl, 
								package_id, typeName, sort_order++, typeTitleIcon);
						
						if (!strPlaListID.equals("")) {
							strPlaListID += ",";
						}
						strPlaListID += Integer.toString(playlistId);
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		// If parsing throws partway, the IDs collected before the failure are still used here.
		if (!strPlaListID.equals("")) {
			params = "channel=" + AppData.channel +
				"&playlist_id=" + strPlaListID;
			
			jsonString = HttpUtil.getHtmlContent(AppData.playListUrl, getApplicationContext(), params);
			List<Integer> rItemIds = new ArrayList<Integer>();
			try {
				JSONObject relationJson = new JSONObject(jsonString);
				if (relationJson.getInt("errorCode") == 0) {
					JSONArray relationArray = relationJson.getJSONArray("data");
					for (int i=0;i<relationArray.length();i++) {
						JSONObject object = relationArray.getJSONObject(i);
						int rtype_id = object.getInt("playlist_id");
						JSONArray itemArray = object.getJSONArray("item_id");
						for (int j=0;j<itemArray.length();j++) {
							int rItemId = itemArray.getInt(j);
							// j + 1 stores the item's 1-based position within its playlist.
							db.addOrUpdateResouceTypeRelation(rItemId, rtype_id, j + 1);
							// Removes duplicates for items shared by several playlists while
							// keeping first-seen order; contains is a linear scan.
							if (!rItemIds.contains(rItemId)) {
								rItemIds.add(rItemId);
							}
						}
					}
				}
			} catch (Exception e) {}
			
			if (rItemIds.size() > 0) {
				String strRItemIds = "";
				for (int i=0;i<rItemIds.size();i++) {
					// Joins with commas, for example [5, 9] gives "5,9".
					if (i > 0) {
						strRItemIds += ",";
					}
					strRItemIds += rItemIds.get(i).toString();
				}
				
				params = "fields=mp4_720p,icon_108x81,icon_140x105,name,sound" +
							"&rs_fields=url,md5" +
							"&channel=" + AppData.channel + "&item_id=" + strRItemIds;
				jsonString = HttpUtil.getHtmlContent(AppData.itemDataUrl, getApplicationContext(), params);
				
				try {
					JSONObject responseJson = new JSONObject(jsonString);
					if (responseJson.getInt("errorCode") == 0) {
						JSONObject dataJson = responseJson.getJSONObject("data");
						// The keys of the data object are item IDs as strings. A non-numeric key
						// makes parseInt throw, which ends the loop through the catch; items saved
						// before it stay saved.
						Iterator<String> it = dataJson.keys();
						while(it.hasNext()) {
							String resourceId = it.next();
							JSONObject resourceJson = dataJson.getJSONObject(resourceId);
							String name = resourceJson.getString("name");
							String iconUrl = "";
							if (resourceJson.has("icon_108x81")) {
								iconUrl = resourceJson.getJSONObject("icon_108x81").getString("url");
							}
							String iconMediumUrl = "";
							if (resourceJson.has("icon_140x105")) {
								iconMediumUrl = resourceJson.getJSONObject("icon_140x105").getString("url");
							}
							
							String soundUrl = "";
							if (resourceJson.has("sound")) {
								soundUrl = resourceJson.getJSONObject("sound").getString("url");
							}
							
							String videoUrl = "";
							if (resourceJson.has("mp4_720p")) {
								videoUrl = resourceJson.getJSONObject("mp4_720p").getString("url");
							}
							
							String digest = "";
							// The digest comes from the md5 of the same mp4_720p object that
							// supplied the video URL.
							if (resourceJson.has("mp4_720p")) {
								digest = resourceJson.getJSONObject("mp4_720p").getString("md5");
							}
							
							db.addOrUpdateResource(Integer.parseInt(resourceId), name, iconUrl, iconMediumUrl, soundUrl, videoUrl, digest);
						}
					}
				} catch (Exception e) {
					
				}
			}
		}
	}
}
