package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service provides a REST/JSON API for registering OAuth consumer keys and
 * retrieving the status of current registration requests.
 */
public class OAuthRegisterConsumerService extends TeamRawService implements IOAuthRegisterConsumerService {

    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, String[]> params = UriUtil.parseQueryParameters(req.getQueryString());
        if (params.get("status") != null) {
            handleGetStatus(req, resp);
        } else {
            handleRequest(req, resp);
        }
    }

    @Override
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        handleRequest(req, resp);
    }

    private void handleGetStatus(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try {
            IInternalOAuthServiceProvider provider = getService(IInternalOAuthServiceProvider.class);
            provider.handleGetProvisionalRegistrationsStatus(req, resp);
        } catch (IOException e) {
            // I/O failures propagate unchanged; anything else is reported in the response
            throw e;
        } catch (Exception e) {
            serializeError(req, resp, e);
        }
    }

    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try {
            IInternalOAuthServiceProvider provider = getService(IInternalOAuthServiceProvider.class);
            provider.handleRegisterConsumerRequest(req, resp);
        } catch (IOException e) {
            // I/O failures propagate unchanged; anything else is reported in the response
            throw e;
        } catch (Exception e) {
            serializeError(req, resp, e);
        }
    }
}
