/*
 * Mutable record for one playable item. It holds an id, a name, icon and video URLs, local icon,
 * medium icon, video and sound file paths, and a progress value. The icon file, video file and
 * progress can be replaced after construction. getSoundFile turns a null sound path into an empty
 * string.
 */
package com.evvator.pad.apps.erge.data;

import android.util.Log;

public class ResourceVo {
	private int rId;
	private String name;
	private String iconUrl;
	private String iconFile;
	private String videoUrl;
	private String videoFile;
	private String soundFile;
	private int progress;
	private String mediumIconFile;

	/**
	 * Argument order differs from field order: iconFile comes third and iconUrl comes last.
	 */
	public ResourceVo(int rId, String name, String iconFile, String videoUrl, String videoFile, String soundFile, int progress,
			String mediumIconFile, String iconUrl) {
		this.rId = rId;
		this.name = name;
		this.videoUrl = videoUrl;
		this.iconFile = iconFile;
		this.videoFile = videoFile;
		this.progress = progress;
		this.soundFile = soundFile;
		this.iconUrl = iconUrl;
		this.mediumIconFile = mediumIconFile;
		Log.v("PadPlayer", this.name+":"+this.iconFile+":"+this.videoFile+":"+this.soundFile+":"+this.progress);
	}

	public int getRId() {
		return rId;
	}

	public String getName() {
		return name;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String file) {
		iconFile = file;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}

	public String getVideoFile() {
		return videoFile;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}

	public String getSoundFile() {
		return soundFile != null ? soundFile : "";
	}
	
	public String getMediemIconFile() {
		return mediumIconFile;
	}

	public void setVideoFile(String value) {
		videoFile = value;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		progress = value;
	}

	/**
	 * Ready only when both local paths are set; for example, an icon path with a null or empty
	 * video path gives false.
	 */
	public boolean isLoaded() {
		if (iconFile == null || iconFile.equals(""))
			return false;
		if (videoFile == null || videoFile.equals(""))
			return false;
		return true;
	}
}
