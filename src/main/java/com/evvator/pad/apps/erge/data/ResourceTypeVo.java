/*
 * Read-only description of one resource type: its number, normal and pressed icon files, sound
 * file, name and title icon. The constructor turns the title icon URL into a local path with
 * AppUtils.getDownLoadPath. When that URL is null, getTitleIconFile returns null.
 */
package com.evvator.pad.apps.erge.data;

import com.evvator.pad.apps.erge.AppUtils;

public class ResourceTypeVo {
	private int type;
	private String iconFile; // icon
	private String iconPressFile; // pressed icon
	private String soundFile;
	private String name;
	private String titleFile;
	private String titleIcon;

	public ResourceTypeVo(int type, String iconFile, String iconPressUrl, String soundFile, String name, String titleIconUrl) {
		this.type = type;
		this.iconFile = iconFile;
		this.iconPressFile = iconPressUrl;
		this.soundFile = soundFile;
		this.name = name;
		this.titleIcon = titleIconUrl;
		if (titleIcon != null) {
			this.titleFile = AppUtils.getDownLoadPath(titleIcon);
		}
	}

	public String getTitleIconFile() {
		return titleFile;
	}

	public int getType() {
		return type;
	}

	public String getIconFile() {
		return iconFile;
	}

	public String getIconPressFile() {
		return iconPressFile;
	}

	public String getSoundFile() {
		return this.soundFile;
	}

	public String getName() {
		return name;
	}
}
