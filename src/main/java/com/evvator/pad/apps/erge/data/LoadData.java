/*
 * Plain holder pairing a URL with a digest string, both empty until set.
 */
package com.evvator.pad.apps.erge.data;

/**
 * 配置网址的vo
 */
public class LoadData {
	public String url = "";
	public String digest = "";
}
