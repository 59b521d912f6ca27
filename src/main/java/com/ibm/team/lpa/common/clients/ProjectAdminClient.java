/*
 * Fetches a project admins list over HTTP as application/xml, using the current service context's
 * authenticating client and sending as the application. A ProcessResponseHandler parses the
 * response inside the callback, and the result is returned once the call ends.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

public class ProjectAdminClient {
    public ProjectAdmins getMembers(String adminsUrl) throws IOException {

        // One-element array lets the anonymous callback hand out its result, since captured locals
        // must be effectively final; it stays null if the callback never runs.
        final ProjectAdmins[] projectAdminArray = new ProjectAdmins[1];
        try {
            LPAServiceContext context = LPAServiceContext.getCurrent();
            IAuthenticatingClientService ac = context.getAuthenticatingClientService();

            URI uri = URI.create(adminsUrl);
            final JfsGet get = new JfsGet(adminsUrl, "application/xml"); //$NON-NLS-1$
            // Host, port and scheme come from the URL; a URL with no explicit port yields -1,
            // which HttpHost treats as the scheme's default port.
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            final ProcessResponseHandler<ProjectAdmins> handler = new ProcessResponseHandler<ProjectAdmins>(get);
            ac.sendAsApplication(host, get, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    projectAdminArray[0] = handler.handleResponse(response);
                }
            });
        } catch (URISyntaxException e) {
            // Checked failures are rethrown as an HTTP internal server error whose message names
            // the URL, keeping the original cause.
            throw new HttpInternalServerErrorException(NLS.bind(
                    Messages.getServerString("ProjectAdminClient.InvalidUri"), adminsUrl), e); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            throw new HttpInternalServerErrorException(NLS.bind(
                    Messages.getServerString("ProjectAdminClient.UnexpectedError"), adminsUrl), e); //$NON-NLS-1$

        }
        return projectAdminArray[0];
    }
}
