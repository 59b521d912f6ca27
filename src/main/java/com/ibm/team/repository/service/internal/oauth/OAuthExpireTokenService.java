/*
 * Exposes OAuth access-token expiry as an HTTP endpoint: GET and POST both go to one private
 * handler, which looks up the internal OAuth service provider and passes it the raw request and
 * response to do the work.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service provides a REST/JSON API for expiring OAuth access tokens.
 */
public class OAuthExpireTokenService extends TeamRawService implements IOAuthExpireTokenService {

    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The uri argument is unused, so GET and POST behave the same.
        handleRequest(req, resp);
    }

    @Override
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        handleRequest(req, resp);
    }

    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try {
            IInternalOAuthServiceProvider provider = getService(IInternalOAuthServiceProvider.class);
            provider.handleExpireTokenRequest(req, resp);
        } catch (IOException e) {
            // I/O failures propagate unchanged; anything else is reported in the response
            throw e;
        } catch (Exception e) {
            // Runtime failures, including one from the provider lookup, also end up here.
            serializeError(req, resp, e);
        }
    }
}
