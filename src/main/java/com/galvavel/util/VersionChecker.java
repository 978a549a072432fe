/*
 * Compares the installed app version with a version list read from a URL. retrieveLatestVersion
 * makes a Handler on the calling thread and runs the check on a new thread, so that thread needs a
 * Looper, such as the main thread has. run reads the text, parses every line as an AppVersion, and
 * posts listener calls back through the handler: versionRetrieved for one or two lines, and
 * failedVersionRetrieval for any other count. If something is thrown before any call is posted,
 * failedVersionRetrieval is posted instead. isUpgradeRequired compares dotted numeric versions
 * field by field.
 */
package com.galvavel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.galvavel.util.log.Logger;

import java.net.UnknownHostException;

public class VersionChecker implements Runnable{
	private static final Logger logger = Logger.getLogger(VersionChecker.class);


	private VersionCheckerListener listener;
	private Context context;
	private Handler handler;
	private String url;

	/**
	 * Returns null when any step throws, after logging it; callers below treat null as no upgrade
	 * required.
	 */
	public static AppVersion getCurrentVersion(Context context){
		PackageManager packageManager = context.getPackageManager();

		String packageName = context.getPackageName();

		AppVersion result = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
				0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			String name = context.getString(labelRes);
			String version = packageInfo.versionName;

			result = new AppVersion(name, version, null, null);
		}
		catch (Exception e){
			logger.error("Cannot get current version", e);
		}
		catch (Error e){
			logger.error("Cannot get current version", e);
		}
		return result;
	}

	public static void retrieveLatestVersion(final Context context, 
		final VersionCheckerListener listener, final String url){

		// The Handler binds to the caller's thread, so listener calls run there and not on the new
		// thread.
		final VersionChecker runner = new VersionChecker(context, listener, url, new Handler());

		final Thread thread = new Thread(runner);
		thread.start();			
	}

	VersionChecker(final Context context, final VersionCheckerListener listener, 
		final String url, final Handler handler){
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.handler = handler;		
	}

	@Override
	public void run(){
		boolean listenerCalled = false;		
		try{
			final AppVersion currentVersion = getCurrentVersion(this.context);

			final String content = AndroidUrlUtil.readUrl(this.context, this.url);
			if (content==null){
				this.handler.post(new Runnable(){						
					public void run(){
						VersionChecker.this.listener.failedVersionRetrieval();
					}
				});				
				listenerCalled = true;
			}
			else{
				// Removing carriage returns makes CRLF text split like LF text, so
				// "1.0\r\n1.1\r\n" gives the lines "1.0" and "1.1".
				final String fileContent = content.replace("\r","");
				final String[] lines = fileContent.split("\n");		
				// Every line is parsed before the count is checked, so an exception from any line
				// sends the whole check to the failure path.
				final AppVersion[] versionList = new AppVersion[lines.length];
				for (int i=0; i<versionList.length; i++){
					versionList[i] = new AppVersion(lines[i]);					
				}
				// Zero lines happen when the text is only line breaks, for example "\n\n", because
				// split drops trailing empty strings.
				switch (lines.length){
					case 0:
						logger.error("File from "+ this.url 
							+ " contains "+ lines.length + " lines");
						this.handler.post(new Runnable(){
							public void run(){
								VersionChecker.this.listener.failedVersionRetrieval();
							}
						});		
						listenerCalled = true;
						break;
					case 1:
						this.handler.post(new Runnable(){						
							public void run(){
								// currentVersion is null when getCurrentVersion failed: no upgrade is
								// required then.
								boolean result = currentVersion != null && isUpgradeRequired(currentVersion.getVersion(),versionList[0].getVersion()); 
								VersionChecker.this.listener.versionRetrieved(
									result,
									currentVersion, versionList[0], null);
							}
						});				
						listenerCalled = true;
						break;
					case 2:
						this.handler.post(new Runnable(){						
							public void run(){
								// Only the first line decides whether an upgrade is needed; the
								// second is passed on as an optional version.
								boolean result = currentVersion != null && isUpgradeRequired(currentVersion.getVersion(),versionList[0].getVersion()); 
								VersionChecker.this.listener.versionRetrieved(
									result,
									currentVersion, versionList[0], versionList[1]);
							}
						});				
						listenerCalled = true;
						break;
					default:
						logger.error("File from "+ this.url 
							+ " contains "+ lines.length + " lines");
						this.handler.post(new Runnable(){
							public void run(){
								VersionChecker.this.listener.failedVersionRetrieval();
							}
						});		
						listenerCalled = true;
				}
			}
		}
		catch (Error err){		
			logger.error("Cannot retrieve version", err);
		}
		catch (Exception e){
			// An unknown host is logged without a stack trace.
			if ( e instanceof UnknownHostException){
				logger.error("Cannot retrieve version because host is not known");
			}
			else{
				logger.error("Cannot retrieve version", e);
			}
		}
		// Reached with no call posted only after a caught Error or Exception, so the listener
		// still gets a failure call.
		if (!listenerCalled){
			this.handler.post(new Runnable(){
				public void run(){
					VersionChecker.this.listener.failedVersionRetrieval();
				}
			});				
		}
	}
	
	public static boolean isUpgradeRequired(final String currentVersion, 
		final String latestVersion){
		// Examples: "1.2" against "1.10" is true because 2 < 10; "1.3" against "1.2.5" is false at
		// the second field; "1.2" against "1.2.0" is false; a field that is not a number, such as
		// "0-beta", gives false.
		if (latestVersion == null || currentVersion == null){
			return false;
		}
		String[] latestVersionComponents = latestVersion.split("[.]");
		String[] currVersionComponents = currentVersion.split("[.]");
		// The shared leading fields are compared first; when they match, a longer latest version is
		// newer if a further field is above zero, so 1.2 against 1.2.1 is true.
		for (int v=0; v<latestVersionComponents.length && v < currVersionComponents.length; v++){
			try{
				int latestNo = Integer.parseInt(latestVersionComponents[v]);
				int currNo = Integer.parseInt(currVersionComponents[v]);
				if (currNo > latestNo){
					return false;
				}
				if (currNo < latestNo){
					return true;
				}
			}
			catch (NumberFormatException e){				
				return false;
			}
		}
		for (int v=currVersionComponents.length; v<latestVersionComponents.length; v++){
			// Matches any field whose numeric value is above zero, such as "1" or "01", but not
			// "0", "00" or "1a".
			if (latestVersionComponents[v].matches("0*[1-9][0-9]*")){
				return true;
			}
		}
		return false;		
	}

}
