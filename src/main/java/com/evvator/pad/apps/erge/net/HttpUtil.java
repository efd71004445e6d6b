/*
 * Downloads the text of a URL, with an optional query string, and returns it only if the whole
 * body was read while the device stayed on wifi; otherwise it returns null.
 */
package com.evvator.pad.apps.erge.net;

import android.content.Context;

import com.evvator.pad.apps.erge.download.NetWorkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	public static String getHtmlContent(String htmlURL, Context context, String param){
		String rowContent = null;
		StringBuffer htmlContent = new StringBuffer();;
		
		Boolean success = false;
		try{
			if(null != param)
				htmlURL += "?" + param;
			URL url = new URL(htmlURL);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
			success = true;
			while((rowContent= in.readLine())!=null){
				// readLine drops line terminators, so lines are joined with no separator: a body
				// "a\nb" comes back as "ab".
				htmlContent.append(rowContent);
				// Leaving wifi aborts the read and discards the partial content
				if(!NetWorkUtils.isWifi(context)){
					success = false;
					break;
				}
			}
			in.close();
		}catch(MalformedURLException e){
			success = false;
		}catch(UnsupportedEncodingException e){
			success = false;
		}catch(IOException e){
			success = false;
		}
		// An empty body read in full gives "", not null.
		return success ? htmlContent.toString() : null;
	}
}
