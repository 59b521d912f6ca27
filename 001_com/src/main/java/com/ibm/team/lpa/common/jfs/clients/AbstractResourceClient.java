/*
 * Fills in the three URL lookups that AbstractStorageClient leaves abstract, and each returns null
 * whatever params, context or resource URL it is given.
 */
package com.ibm.team.lpa.common.jfs.clients;

import unnamed.HttpContext;
import unnamed.HttpParams;

public class AbstractResourceClient extends AbstractStorageClient {
	@Override
	public String getStorageUrl(HttpParams params, HttpContext context, String to_resource_url) {
		return null;
	}
	@Override
	public String getFrontsideUrl(HttpParams params, HttpContext context, String to_resource_url) {
		return null;
	}
	@Override
	public String getPostUrl(HttpParams params, HttpContext context) {
		return null;
	}
}
