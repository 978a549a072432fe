/*
 * Receives the results of VersionChecker through its Handler, either a failure or the upgrade flag
 * with the current version (null if it could not be read), the latest version, and an optional
 * second version that is null when the list has one line.
 */
package com.galvavel.util;

public interface VersionCheckerListener{
	public void failedVersionRetrieval();
	void versionRetrieved(boolean upgradeRequired, AppVersion currentVersion, AppVersion latestVersion, AppVersion optionalVersion);
	
	
}
