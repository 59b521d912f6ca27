/*
 * Sends a GET to the whoami URI through a supplied HttpClientHelper, and getCurrentUserUri reads
 * the current user's URI from getWhoAmI's result.
 */
package com.ibm.team.lpa.tests.util;

import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;
import com.ibm.team.lpa.tests.common.resources.WhoAmIObject;

import org.apache.http.HttpResponse;

public class WhoAmIHelper
{
	public WhoAmIHelper()
	{
	}
	
	public static WhoAmIObject getWhoAmI(HttpClientHelper fHttpClient) throws Exception
	{
		final HttpResponse response;
		final WhoAmIObject result;
		
		result 	 = null;
		// The whoami URI comes from the frontside URL that TestConfig supplies when
		// LpaUriConstants loads.
		response = fHttpClient.sendGetRequest(LpaUriConstants.LPA_WHOAMI_URI);
		
		return result;
	}
	
	public static String getCurrentUserUri(HttpClientHelper fHttpClient) throws Exception
	{
		return getWhoAmI(fHttpClient).getCurrentUserUri();
	}

}
