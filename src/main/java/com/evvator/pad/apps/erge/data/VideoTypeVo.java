/*
 * Read-only record of a video type number and title. The constructor maps the title icon URL to a
 * local path with AppUtils.getDownLoadPath, and leaves it null when no URL is given.
 */
package com.evvator.pad.apps.erge.data;

import com.evvator.pad.apps.erge.AppUtils;

public class VideoTypeVo {
	private int type;
	private String title;
	private String titleIconFile;

	public VideoTypeVo(int type, String title, String titleIconUrl) {
		this.type = type;
		this.title = title;
		if (titleIconUrl != null) {
			this.titleIconFile = AppUtils.getDownLoadPath(titleIconUrl);
		}
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleIconFile() {
		return titleIconFile;
	}
}
