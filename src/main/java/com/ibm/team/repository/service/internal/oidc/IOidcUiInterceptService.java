package com.ibm.team.repository.service.internal.oidc;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Marker for the raw GET service that serves the OIDC UI page; it adds no methods of its own.
 */
public interface IOidcUiInterceptService extends ITeamRestService {}

/* This is not a usual TeamRestService, as an unauthenticated user has no
 * credentials with which it can authenticate with the repository in the
 * first place.
 * 
 * This service is a little bit more TRS-like, in that we define an interface
 * for it. It has a GET request method.
 */
