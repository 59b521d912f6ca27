package com.ibm.team.jfs.app.util.renameurlprovider;

/**
 * A URL that an application stores, with a description of what it is, for the server rename
 * URL provider.
 */
public class URLInfo {

	private final String url;
	private final String description;

	public URLInfo(String url, String description) {
		this.url = url;
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
