/*
 * Splits a storage-service URI into a storage area name and an id on first access and caches both;
 * the URI itself is returned unchanged.
 */
package com.ibm.team.rmm.client.common.resourceid;

import com.ibm.team.rmm.client.common.config.RmpxConfig;

public class StorageId {

	protected static String storageServiceUrl = null;
	
	protected static String getStorageServiceUrl()
	{
		if (storageServiceUrl == null && RmpxConfig.instance() != null)
			storageServiceUrl = RmpxConfig.instance().getStorageServiceUrl(); 

		return storageServiceUrl;
	}
	
	private String storageUri = null;
	private String storageAreaName = null;
	private String id = null;

	public StorageId(String storageUri) {
		super();
		this.storageUri = storageUri;
	}

	/**
	 * @return the storageAreaName
	 */
	public String getStorageAreaName() {
		initialize();
		return storageAreaName;
	}

	public String getId(){
		initialize();
		return id;
	}
	private void initialize()
	{
		// Parses at most once, since after a parse id or storageAreaName is non-null.
		if(id == null && storageAreaName == null && storageUri != null){
			// Removing the base URL and its slash leaves area/id, though split uses only the last
			// two segments.
			String url = storageUri.replace(getStorageServiceUrl()+"/", "");
			String [] idParts = split(url);
			if (idParts.length > 0) {
				storageAreaName = idParts[0];
			}
			if (idParts.length > 1) {
				id = idParts[1];
			}
			
		}
	}

	/**
	 * @return the storageUri
	 */
	public String getStorageUri() {
		return storageUri;
	}
	
	private static String[] split(String uri) {
		int i = uri.indexOf('?');
		// Drops any query string; a '?' at index 0 is not stripped.
		if(i > 0) {
			uri = uri.substring(0, i);
		}
		String[] parts = uri.split("/");
		String[] res = new String[2];
		// For example, area/abc?x=1 gives area and abc, while a URI with only one segment throws
		// ArrayIndexOutOfBoundsException.
		res[0] = parts[parts.length-2]; // servicename
		res[1] = parts[parts.length-1]; // id
		return res;
	}
}
