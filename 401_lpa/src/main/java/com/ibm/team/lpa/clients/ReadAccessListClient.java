/*
 * Fetches a read-access list document as application/xml and parses it into a ReadAccessList
 * through ProcessResponseHandler. The request runs under the admin context derived from the
 * caller's context and carries custom Cache-Control directives. A malformed URL surfaces as
 * HttpInternalServerErrorException with a localized message naming that URL.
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

public class ReadAccessListClient {

	public ReadAccessListClient() {
	}

	public ReadAccessList getReaders(final String readAccessListUrl, final HttpContext context) throws IOException {
		try {
			final JfsGet get = new JfsGet(readAccessListUrl, "application/xml"); //$NON-NLS-1$
			get.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared"); //$NON-NLS-1$ //$NON-NLS-2$
			return (ReadAccessList) CommonContextUtil
					.getHttpClient(context)
					.execute(get, new ProcessResponseHandler(get), CommonContextUtil.getAdminContext(context));
		} catch (final URISyntaxException e) {
			throw new HttpInternalServerErrorException(
					NLS.bind(Messages.getServerString("ReadAccessListClient.InvalidUri"), readAccessListUrl), e); //$NON-NLS-1$
		}
	}

}
