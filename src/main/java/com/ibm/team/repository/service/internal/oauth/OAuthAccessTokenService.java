/*
 * Answers GET and POST alike by passing both to the internal OAuth service provider's access-token
 * handler, which writes the response itself.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuthAccessTokenService extends TeamRawService implements IOAuthAccessTokenService {

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
	}

	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(request, response);
	}
	
    /**
     * The provider is fetched on every request, not held in a field.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            IInternalOAuthServiceProvider provider = (IInternalOAuthServiceProvider) this.getService(IInternalOAuthServiceProvider.class);
            provider.handleAccessTokenRequest(request, response);
        } catch (IOException e) {
            // IOException is rethrown ahead of the broader catch, which would otherwise turn it
            // into a serialized error response.
            throw e;
        } catch (Exception e) {
            // Any other exception, from the lookup or the handler, is written to the response by
            // serializeError.
            serializeError(request, response, e);
        }
    }

}
