/*
 * Holds one app version record: name, version string, market URL and description lines. The record
 * can be parsed from a '#'-separated line or built from its parts, and its setters allow later
 * changes.
 */
package com.galvavel.util;

public class AppVersion {
	private String version;
	private String marketUrl;
	private String name;
	private String description[];

	public AppVersion(String line) throws AppVersionParseException {
		// "App#1.2#url#a;b" gives name "App", version "1.2", URL "url" and description ["a", "b"].
		// split drops trailing empty fields, so "App#1.2#url#" has only 3 parts and throws.
		String[] split = line.split("#");
		if (split.length != 4) {
			throw new AppVersionParseException("Cannot parse version from line " + line);
		}
		this.name = split[0];
		this.version = split[1];
		this.marketUrl = split[2];
		this.description = split[3].split(";");
	}

	public AppVersion(String name, String version, String marketUrl, String[] description) {
		this.name = name;
		this.version = version;
		this.marketUrl = marketUrl;
		// Only this constructor replaces a null description with an empty array; setDescription
		// stores null as it is.
		if (description == null) {
			this.description = new String[0];
		} else {
			this.description = description;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	public String[] getDescription() {
		return description;
	}

	public void setDescription(String[] description) {
		this.description = description;
	}

	public static class AppVersionParseException extends Exception {
		public AppVersionParseException(String e) {
			super(e);
		}
	}
}
