/*
 * Declares guest access: whether it is enabled, the guest user id and password, and a hook that
 * handles guest authentication for a servlet request.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import javax.servlet.http.HttpServletRequest;

public interface IGuestAccessService extends ITeamModelledRestService {

	/**
	 * Configuration property keys for the enabled flag, guest user id and guest password.
	 */
	public static final String ACCESS_ENABLED_PROPERTY = "guest.access.enabled"; //$NON-NLS-1$
	public static final String GUEST_UID_PROPERTY = "guest.access.userId"; //$NON-NLS-1$
	public static final String GUEST_PASSWORD_PROPERTY = "guest.access.password"; //$NON-NLS-1$

	public boolean isGuestAccessEnabled();

	public String getGuestUserId();

	public String getGuestPassword();

	/**
	 * Called when guest authentication is allowed
	 */
	public HttpServletRequest handleGuestUserAuthentication(HttpServletRequest req);
}
