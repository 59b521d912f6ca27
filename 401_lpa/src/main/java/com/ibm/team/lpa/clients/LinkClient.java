/*
 * Fetches a links document as XML through the context's HTTP client under the admin context.
 * ProcessResponseHandler converts the response, and the result is cast to Links.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.protocol.HttpContext;

public class LinkClient {

	public Links getLinks(String linksUrl, HttpContext context) throws IOException {
		try {
			JfsGet get = new JfsGet(linksUrl, "application/xml");
			// Sends the same custom x-lpa Cache-Control directives as MemberClient.getMembers.
			get.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared");

			return (Links) CommonContextUtil.getHttpClient(context).execute(get, new ProcessResponseHandler(get),
					CommonContextUtil.getAdminContext(context));
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("LinkClient.InvalidUri"), //$NON-NLS-1$
					linksUrl), e);
		}
	}

}
