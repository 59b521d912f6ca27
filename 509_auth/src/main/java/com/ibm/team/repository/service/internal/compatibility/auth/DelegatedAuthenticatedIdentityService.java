/*
 * Answers GET by passing the request and response to
 * AuthHelper.handleAuthenticatedIdentityResponse, which writes the reply. No other HTTP method is
 * overridden here.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.repository.provision.AuthHelper;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegatedAuthenticatedIdentityService extends TeamRawService
        implements IDelegatedAuthenticatedIdentityService {

    @Override
    public void perform_GET(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        AuthHelper.handleAuthenticatedIdentityResponse(request, response);
    }

}
