/*
 * Extends IAuthHandler with an entry point that starts the OAuth login directly for a request,
 * used after a login redirect.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.repository.service.auth.IAuthHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IDelegatedAuthHandlerService extends IAuthHandler {
   
    public void handleRedirectedLogin(HttpServletRequest request, HttpServletResponse response) throws IOException;

}
