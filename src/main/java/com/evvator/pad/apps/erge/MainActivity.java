/*
 * Entry activity that prepares shared state and then hands off to one of the content screens. It
 * records the screen size in AppData and optionally copies the database file to external storage.
 * When COPY_FILES is set, it copies asset files on a background thread, then continues on the main
 * thread through the Handler. start stores this activity as AppData.MainContext, starts
 * PlayerService, opens the list, item list or playboard screen chosen by the showType extra with
 * the ids it needs, and finishes itself.
 */
package com.evvator.pad.apps.erge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class MainActivity extends Activity {
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Created on the main thread, so the Runnable posted after the background copy runs start
		// on the main thread.
		handler = new Handler();
		this.initSizeData();
		if(AppData.EXPORT_DB) {
			this.exportDB();
		}

		if(AppData.COPY_FILES) {
			new Thread(new Runnable(){
				public void run() {
					initFiles();
					handler.post(new Runnable(){
						public void run() {
							start();
						}
					});
				}
			}).start();
		} else {
			start();
		}
	}

	/**
	 * Copies the app's database file byte for byte to erge.db at the root of external storage.
	 * Nothing happens if the file does not exist, and errors are only printed.
	 */
	private void exportDB() {
		String DB_PATH = "/data/data/com.evvator.pad.apps.erge/databases/erge.db";

		File f = new File(DB_PATH);
		boolean exist = f.exists();
		try {
			if(exist) {
				InputStream is = new FileInputStream(f);
				OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory() + "/erge.db");
				
				byte[] buf = new byte[1024];
				int len = 0;
				
				while( (len = is.read(buf)) > 0 ) {
					os.write(buf, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void start() {
		AppData.MainContext = this;
		startService(new Intent(this, PlayerService.class));
		this.gotoActivity();
	}
	
	private void gotoActivity() {
		String showType = getIntent().getStringExtra("showType");
		// An unknown showType starts nothing, but the activity still finishes below.
		if(showType == null) showType = AppData.DEFAULT_SHOW;
		if(showType.equals("typeList")){
			Intent i = new Intent(this, ListActivity.class);
			i.putExtra("videoType", getIntent().getIntExtra("videoType", AppData.defaultVideoType));
			this.startActivity(i);
		} else if(showType.equals("playList")) {
			Intent i = new Intent(this, ItemListActivity.class);
			i.putExtra("videoType", getIntent().getIntExtra("videoType", AppData.defaultVideoType));
			i.putExtra("type", getIntent().getIntExtra("type", 0));
			this.startActivity(i);
		} else if(showType.equals("playBoard")) {
			Intent i = new Intent(this, PlayboardActivity.class);
			i.putExtra("videoType", getIntent().getIntExtra("videoType", AppData.defaultVideoType));
			i.putExtra("type", getIntent().getIntExtra("type", 0));
			i.putExtra("id", getIntent().getIntExtra("id", 0));
			this.startActivity(i);
		}
		
		// Finishing removes this screen, so Back from the opened screen does not return here.
		this.finish();
	}
	
	private void initFiles() {
		SharedPreferences data = this.getPreferences(MODE_PRIVATE);
		// The hasInit flag is set only when every asset copied. After a failure the next launch
		// tries again, and files already present are skipped.
		if (data.getBoolean("hasInit", false) == false) {
			Log.v("ListActivity","begin copy");
			if( this.copyAssetsFileToSDCard(AppData.INIT_DIR, AppUtils.getDirectory()	) ) {
				data.edit().putBoolean("hasInit", true).commit();
				Log.v("ListActivity","copy end");
			}
		}
	}
	
	private void initSizeData() {
    	DisplayMetrics dm = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm);

    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	
    	AppData.pixelWidth = width;
    	AppData.pixelHeight = height;
    	
    	if(isTabletDevice()) {
    		// On devices reported as extra large, 48 is added to the stored height.
    		AppData.pixelHeight += 48;
    	}
    
    	Log.v("SizeData",AppData.pixelHeight + ":" + AppData.pixelWidth);
    	
	}
	
	private boolean isTabletDevice() {
        boolean result = false;
        // Below Honeycomb, or when the reflective call fails, the device is treated as not a
        // tablet.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                Configuration con = getResources().getConfiguration();
                try {
                        Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
                                        "isLayoutSizeAtLeast", int.class);
                        Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
                                        Configuration.SCREENLAYOUT_SIZE_XLARGE);
                        result = r;
                } catch (Exception x) {
                        x.printStackTrace();
                }
        }
        return result;
	}
	
    private boolean copyAssetsFileToSDCard(String assetsDir, String localDir) {
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetsDir);
        } catch (Exception e) {
        	Log.v("ListActivity","no assets");
            return false;
        }
        File mworkingPath = new File(localDir);
        // if this directory does not exist, make one.
        if (!mworkingPath.exists()) {
            mworkingPath.mkdirs();
        }

        // copy every asset that is not there yet
        for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				File outFile = new File(localDir, fileName);
				// Existing files are never overwritten, which lets a retry carry on after a
				// partial copy.
				if( outFile.exists() ) continue;
				
				InputStream in = getAssets().open(assetsDir + "/" + fileName);
				OutputStream out = new FileOutputStream(outFile);
				
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				Log.v("ListActivity","copy error");
				// Stops at the first failed file; files copied before it stay in place, and the partly
				// written one is removed so that the retry copies it again.
				new File(localDir, files[i]).delete();
				return false;
			}
		}
		return true;
    }
	    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
