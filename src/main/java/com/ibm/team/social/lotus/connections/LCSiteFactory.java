/*
 * Implements the content-library site factory for this package. It turns a base URL, credentials
 * and proxy data into a new LCSite, and wraps a user name and password into a
 * SiteNetworkCredential.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.contentlibrary.ContentSiteFactory;
import com.ibm.team.social.common.contentlibrary.SiteCredentials;
import com.ibm.team.social.common.contentlibrary.SiteNetworkCredential;
import com.ibm.team.social.common.contentlibrary.SiteWebProxyData;

/**
 * Has no fields, so one instance can serve any number of createSocialSite calls.
 */
public class LCSiteFactory implements ContentSiteFactory {

	/* (non-Javadoc)
	 * @see com.ibm.team.social.common.contentlibrary.ContentSiteFactory#createSocialSite(java.lang.String, com.ibm.team.social.common.contentlibrary.SiteCredentials, com.ibm.team.social.common.contentlibrary.SiteWebProxyData)
	 */
	@Override
	public final Object/*ISocialSite*/ createSocialSite(String baseUrl, SiteCredentials credentials,
			SiteWebProxyData proxyData) throws Exception{
		// Returns a new LCSite on each call. The declared type is Object, so callers must cast the
		// result to use it as a site, and any exception from the LCSite constructor propagates
		// unchanged.
		return new LCSite(baseUrl, credentials, proxyData); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.social.common.contentlibrary.ContentSiteFactory#refresh()
	 */
	@Override
	public final void refresh() throws Exception{
		throw new Exception("The method or operation is not implemented.");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.social.common.contentlibrary.ContentSiteFactory#createNetworkCredential(java.lang.String, java.lang.String, java.lang.String)
	 */
	public final SiteNetworkCredential createNetworkCredential(String srcUsername, String password, String authType){
		return new SiteNetworkCredential(srcUsername, password, null);
	}

}
