/*
 * Fetches a project's admin list over HTTP as XML and returns it as a ProjectAdmins object. It
 * builds a GET with an XML accept type and cache directives, then runs it through the HTTP client
 * and admin context that CommonContextUtil takes from the caller's HttpContext.
 * ProcessResponseHandler turns the response into the result, and a URL that cannot be parsed
 * becomes an internal-server-error exception.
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

public class ProjectAdminClient {
    private static final String NLS_UNEXPECTED_ERROR = "ProjectAdminClient.UnexpectedError"; //$NON-NLS-1$

    public ProjectAdmins getMembers(String adminsUrl, HttpContext context)
            throws IOException {
        try {
            JfsGet get = new JfsGet(adminsUrl, "application/xml"); //$NON-NLS-1$
            get.addHeader("Cache-Control", "x-lpa-max-stale, x-lpa-local, x-lpa-shared"); //$NON-NLS-1$ //$NON-NLS-2$
            // The cast relies on the handler producing a ProjectAdmins for an admins document.
            return (ProjectAdmins) CommonContextUtil
                    .getHttpClient(context)
                    .execute(get, new ProcessResponseHandler(get),
                            CommonContextUtil.getAdminContext(context));
        } catch (URISyntaxException e) {
            throw new HttpInternalServerErrorException(
                    NLS.bind(Messages
                            .getServerString("ProjectAdminClient.InvalidUri"), //$NON-NLS-1$
                            adminsUrl), e);
        }
    }

}
