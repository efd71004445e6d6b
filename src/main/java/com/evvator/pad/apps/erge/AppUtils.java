/*
 * Maps download names or URLs to files in one local data directory, naming each file by the MD5
 * hash of the name. getFilePath joins the existence check with the path lookup and returns null
 * for a null, blank or absent entry. Both getDownLoadPath and IsDownLoadFileExists create that
 * directory as a side effect. isFileDigestOk checks a downloaded file against an expected
 * checksum.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppUtils
{
	
	public static String getFilePath(String FileNameSrc, String FileNameDest, Context context)
	{
		String FilePath = null;
		// Trimming means an all-space name counts as blank, as in the other helpers.
		if((FileNameSrc != null) && !FileNameSrc.trim().equals(""))
		{
			if(AppUtils.IsDownLoadFileExists(FileNameSrc))
				FilePath = getDownLoadPath(FileNameSrc);
		}
		return FilePath;
	}
	
	
	// Downloaded files live in the data directory, named by the MD5 of their URL
	public static String getDownLoadPath(String FileName)
	{
		String FilePath = null;
		if((FileName != null) && !FileName.trim().equals(""))
		{
			File DownLoadPath = new File(getDirectory());
			// Creates the directory on every lookup, so callers need not prepare it.
			DownLoadPath.mkdirs();
			File DownLoadFile = new File(  DownLoadPath.getAbsolutePath() +"/" + MD5Util.MD5(FileName));
			FilePath = DownLoadFile.getAbsolutePath();
		}
		return FilePath; 
	}
	public static String getFileName( String FileName)
	{
		String name = MD5Util.MD5(FileName); 
		return name;
		
	}
	
	public static Boolean IsDownLoadFileExists(String FileName)
	{
		Boolean result = false;
		if((FileName != null) && !FileName.trim().equals(""))
		{
			File DownLoadPath = new File(getDirectory());
			DownLoadPath.mkdirs();
			File DownLoadFile = new File(DownLoadPath.getAbsolutePath() +"/" + MD5Util.MD5(FileName));
			result = DownLoadFile.exists();
		}
		return result;
	}
	

	public static Boolean isFileDigestOk(String DownLoadFileName, String ServerDigest)
	{
		// A null file name, or a null or empty expected digest, gives true without reading the
		// file.
		if  (DownLoadFileName == null || ServerDigest  == null ||  ServerDigest.equals(""))			return true;

		String DownLoadDigest = MD5Util.md5sum(DownLoadFileName);
		// Lowercasing both sides makes the match case-insensitive, so "AB12" equals "ab12".
		if(ServerDigest.toLowerCase().equals(DownLoadDigest.toLowerCase()))	return true;
		return false;
	}
	
	public static String getDirectory(){
		String path = "";
		// Only when LOCAL_BASE_DIR is empty does the path start from the external storage root;
		// otherwise DATA_DIR is used on its own.
		if(AppData.LOCAL_BASE_DIR.equals("")){
			path = Environment.getExternalStorageDirectory() 
					+ AppData.DATA_DIR; 
		}else{
			path = AppData.DATA_DIR; 
		}
		return path;
	}
	
}
