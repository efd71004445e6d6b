/*
 * Immutable pair of a download URL and the system download id assigned to it.
 */
package com.evvator.pad.apps.erge.downloadmanager;

public class DownloadVo {
	private String _url;
	private long _downloadId;
	
	public DownloadVo(String url, long downloadId) {
		_url = url;
		_downloadId = downloadId;
	}

	public String getUrl() {
		return _url;
	}

	public long getDownloadId() {
		return _downloadId;
	}
}
