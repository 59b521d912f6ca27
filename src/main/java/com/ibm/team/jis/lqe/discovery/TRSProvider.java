/*
 * Immutable pair of a tracked resource set URL and its access context list URL, which can be null.
 */
package com.ibm.team.jis.lqe.discovery;

public class TRSProvider {
	
	private final String trsUrl;
	private final String aclUrl;

	public TRSProvider(String trsUrl, String aclUrl) {
		this.trsUrl = trsUrl;
		this.aclUrl = aclUrl;
	}
	
	public String getTrsUrl() {
		return trsUrl;	
	}
	
	public String getAclUrl() {
		return aclUrl;
	}
	
}
