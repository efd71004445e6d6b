/*
 * A tile showing one resource's icon, name and a download-progress overlay. A click either asks
 * for local playback through a RequestPlayVideo broadcast, or, when the video is not on disk,
 * broadcasts the URL, shows a Wi-Fi-dependent toast and starts DownLoadService. While the video is
 * missing, setData registers a DownloadReceiver. The receiver matches progress and completion
 * broadcasts by URL and updates the overlay or the icon. destroy unregisters the receiver and
 * clears the data. The SoundPool and its sound id are static, so every tile shares them.
 */
package com.evvator.pad.apps.erge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.spen.lib.input.SPenEventLibrary;
import com.evvator.pad.apps.erge.data.ResourceVo;
import com.evvator.pad.apps.erge.download.NetWorkUtils;
import com.evvator.pad.apps.erge.downloadmanager.DownLoadService;

public class PlayItem extends RelativeLayout {

	private ImageView image; 
	private TextView title;
	private View progress;
	private ResourceVo data;
	private DownloadReceiver receiver;
	/**
	 * Guards against registering or unregistering the receiver twice. It is set only after both
	 * filters are registered.
	 */
	private Boolean isRegistered;

	/**
	 * Read once when the tile is created.
	 */
	private float volume;
	private static SoundPool soundPool;
	/**
	 * A value of 0 means no sound is currently loaded.
	 */
	private static int soundId=0;
	private final SPenEventLibrary spenlib = new SPenEventLibrary();
	private Toast _toast;

	public PlayItem(Context context) {
		super(context);
		// Only the first tile created builds the pool; later tiles reuse it.
		if(soundPool == null){
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		AudioManager mAudioManagerLocal = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		volume = mAudioManagerLocal.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.v("PadPlayerPlayItem", "play item init");
		// With a null parent, the inflated root's layout_* attributes are ignored, and the view is
		// then added with default parameters.
		View container = LayoutInflater.from(getContext()).inflate(R.layout.play_item, null);
		addView(container);
		isRegistered = false;
		image = (ImageView) findViewById(R.id.play_item_img);
		title = (TextView) findViewById(R.id.play_item_title);
		progress = findViewById(R.id.play_item_progress);

		receiver = new DownloadReceiver();
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				playVideo();
			}

		});

		AppData.channel.equals("samsung");

	}
	/**
	 * Assumes setData has supplied a non-null resource, because data is dereferenced immediately.
	 */
	private void playVideo() {
		stopTipSound();
		if (AppUtils.IsDownLoadFileExists(data.getVideoUrl())) {
			Intent i = new Intent(BroadCast.RequestPlayVideo);
			i.putExtra("file", data.getVideoFile());
			i.putExtra("name", data.getName());
			i.putExtra("id", data.getRId());
			getContext().sendBroadcast(i);
			Log.v("PadPlayerPlayItem", "request play:"+data.getVideoFile());

		}
		else {

			Intent i = new Intent(BroadCast.RequestPlayVideo);
			i.putExtra("url", data.getVideoUrl());
			i.putExtra("name", data.getName());
			i.putExtra("id", data.getRId());
			getContext().sendBroadcast(i);
			if(_toast != null){
				_toast.cancel();
			}
			// Cancelling the earlier toast stops repeated clicks from queueing messages.
			_toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
			// The queued message is shown only on a connected Wi-Fi network, but the download
			// service is started in either case.
			if(NetWorkUtils.isNetworkConnected(getContext()) && NetWorkUtils.isWifi(getContext())){
				_toast.setText("正在下载队列中，请耐心等待!");
				_toast.show();
			}	
			else {
				_toast.setText("请连接wifi后重试!");
				_toast.show();
			}
			Intent i1 = new Intent(getContext(), DownLoadService.class);
			i1.putExtra("url", data.getVideoUrl());
			this.getContext().startService(i1);				

		}
	}

	/**
	 * Does nothing when soundId is 0; otherwise it stops and unloads the sound and resets the id
	 * to 0.
	 */
	private void stopTipSound() {
		if (soundId!=0){
			soundPool.stop(soundId);
			soundPool.unload(soundId);
			soundId=0;

			if (soundId>100){
				soundPool.release();
			}
		}
	}
	
	/**
	 * The receiver is registered at most once per tile, even as data changes across pages. An
	 * already-downloaded video is marked 100 percent so the overlay collapses.
	 */
	public synchronized void setData(ResourceVo data) {
		Log.v("PadPlayerPlayItem", "play item set data");
		this.data = data;
		if (data != null) {
			title.setText(data.getName());
			if (data.getIconFile() != null && !data.getIconFile().equals("")) {
				image.setBackgroundDrawable(new BitmapDrawable(data.getIconFile()));
			} else{
				image.setBackgroundDrawable(null);
			}

			if (!AppUtils.IsDownLoadFileExists(data.getVideoUrl()) && !isRegistered ) {
				IntentFilter filter1 = new IntentFilter(BroadCast.RVideoDownloadProgress);
				IntentFilter filter2 = new IntentFilter(BroadCast.RVideoDownloadComplete);	
				getContext().registerReceiver(receiver, filter1);
				getContext().registerReceiver(receiver, filter2);
				isRegistered = true;
			}
			else  if (AppUtils.IsDownLoadFileExists(data.getVideoUrl())) {
				data.setProgress(100);
			}
			updateProgress();
		}
		Log.v("PadPlayerPlayItem", "play item set data end");
	}

	private void updateProgress() {
		if (data != null) {
			// The overlay's height shows the remaining fraction. For example, progress 30 gives a
			// scale of 0.7, and progress 100 gives 0, which hides it.
			progress.setScaleY((100 - data.getProgress()) / 100f );
		} else {
			progress.setScaleY(1);
		}

	}

	public void destroy() {
		Log.v("PadPlayerPlayItem", "play item destroy");

		// Clearing data makes any broadcast arriving before unregistering a no-op.
		data = null;
		if (isRegistered) {
			getContext().unregisterReceiver(receiver);
			isRegistered = false;
		}
		Log.v("PadPlayerPlayItem", "play item destory end");

	}

	private class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (data != null) {
				// Every tile receives the same actions, so only broadcasts whose URL matches this
				// tile's video or icon are acted on.
				if (intent.getStringExtra("url").equals(data.getVideoUrl())) {

					if (intent.getAction().equals(BroadCast.RVideoDownloadProgress)) {
						Log.v("PlayItem", "load progress"+intent.getIntExtra("progress", 0));
						
						// If the broadcast carries no progress extra, the current value is kept.
						data.setProgress(intent.getIntExtra("progress", data.getProgress()));
						updateProgress();

					} else if (intent.getAction().equals(BroadCast.RVideoDownloadComplete)) {

						data.setProgress(intent.getIntExtra("progress", data.getProgress()));
						data.setVideoFile(intent.getStringExtra("file"));
						// Uses the same formula as updateProgress, so a completion reporting 100
						// collapses the overlay.
						progress.setScaleY((100 - data.getProgress()) / 100f );

					}
				}else if (intent.getStringExtra("url").equals(data.getIconUrl())) {

					// Icon downloads report through the same completion action; progress
					// broadcasts for the icon are ignored.
					if (intent.getAction().equals(BroadCast.RVideoDownloadComplete)) {

						data.setIconFile(intent.getStringExtra("file"));
						image.setBackgroundDrawable(new BitmapDrawable(data.getIconFile()));

					}
				}
			}		
		}
	}
}
