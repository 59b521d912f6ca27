/*
 * Fetches a roles document as application/xml and parses it into Roles through
 * ProcessResponseHandler, using the same custom Cache-Control directives and admin context as the
 * read-access client. A URISyntaxException from building the request becomes
 * HttpInternalServerErrorException, carrying the localized InvalidUri message and the URL.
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

public class RoleClient {

	public RoleClient() {
	}

	public Roles getRoles(final String rolesUrl, final HttpContext context) throws IOException {
		try {
			final JfsGet get = new JfsGet(rolesUrl, "application/xml"); //$NON-NLS-1$
			get.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared"); //$NON-NLS-1$ //$NON-NLS-2$
			return (Roles) CommonContextUtil.getHttpClient(context).execute(get, new ProcessResponseHandler(get),
					CommonContextUtil.getAdminContext(context));
		} catch (final URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("RoleClient.InvalidUri"),
					rolesUrl), e); //$NON-NLS-1$
		}
	}

}
