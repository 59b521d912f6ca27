/*
 * Adapts the cross-server HTTP client to the IHttpClient interface, building it from peer services
 * looked up in the service context. Each send builds a fresh client, sends through OAuth unless
 * the test property is set, and leaves response status checking to the caller. Repository errors
 * are rethrown as HTTP-level exceptions.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.jfs.IHttpClient;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class CrossServerOAuthEnabledHttpClient implements IHttpClient {

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property equals
     * "true", ignoring case.
     */
    private static final boolean isTestConfiguration = Boolean.getBoolean("com.ibm.team.process.authoring.test"); //$NON-NLS-1$

    /**
     * Kept so that peer services are looked up again on every client creation and send.
     */
    private IServiceContext fContext;
    
    public CrossServerOAuthEnabledHttpClient(IServiceContext context) {
        this.fContext = context;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.jfs.IHttpClient#send(org.apache.http.client.methods.HttpUriRequest)
     */
    @Override
    public HttpResponse send(HttpUriRequest request) throws HttpException, IOException {
        try {
            // A new client is built per request, so services are resolved at call time.
            return createCrossServerHttpClient().send(request);
        } catch (NotLoggedInException e) {
            // Checked before the general TeamRepositoryException handler, so a login failure stays
            // distinguishable from other HTTP errors.
            throw new AuthenticationRequiredException(e.getMessage(), e);
        } catch(TeamRepositoryException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    public CrossServerHttpClient createCrossServerHttpClient() {
        return new CrossServerHttpClient(
                (IInternalFriendsService)fContext.getPeerService(IInternalFriendsService.class),
                (IUrlAliasMappingService)fContext.getPeerService(IUrlAliasMappingService.class), 
                (IServerDescriptionService)fContext.getPeerService(IServerDescriptionService.class)){

            // Empty override, so responses of any status reach the caller instead of raising.
            protected void checkResponse(HttpResponse response, HttpRequest request) throws TeamRepositoryException {
                // responses are passed through unchecked
            }

            @Override
            public HttpResponse send(HttpRequest request) throws TeamRepositoryException {
                // Under the test property, the base send is used without an OAuth consumer
                // service.
                if(isTestConfiguration)
                    return super.send(request);
                return send(request, (IOAuthConsumerService)fContext.getPeerService(IOAuthConsumerService.class));
            }
        };
    }
}
