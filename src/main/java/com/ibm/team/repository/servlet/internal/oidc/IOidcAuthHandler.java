/*
 * Marker interface for the OIDC auth handler; adds nothing to IAuthHandler.
 */
package com.ibm.team.repository.servlet.internal.oidc;

import com.ibm.team.repository.service.auth.IAuthHandler;

public interface IOidcAuthHandler extends IAuthHandler {

}
