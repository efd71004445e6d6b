/*
 * Defines the intent action names for broadcasts that request video playback or report download
 * progress and completion.
 */
package com.evvator.pad.apps.erge;

public class BroadCast {
	
	public static final String RequestPlayVideo = "com.evvator.pad.erge.RequestPlayVideo";
	public static final String RVideoDownloadProgress = "com.evvator.pad.erge.RVideoDownloadProgress";
	public static final String RVideoDownloadComplete = "com.evvator.pad.erge.RVideoDownloadComplete";
	
	
}
