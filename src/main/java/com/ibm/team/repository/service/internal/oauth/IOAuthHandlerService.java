/*
 * Empty interface exposing IAuthHandler under its own service type.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.auth.IAuthHandler;

public interface IOAuthHandlerService extends IAuthHandler {
}
