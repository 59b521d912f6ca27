/*
 * Builds a UserAccountBean from an IJsaPrincipal. The user URL comes from the configured JTS root
 * plus the principal's user id, and the name comes from the principal. Membership in four fixed
 * roles becomes the bean's role array.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * User account bean with an attached {@link IJsaPrincipal}, whose roles are
 * copied into the user roles of this bean.
 */
public class JSAUserAccountBean extends UserAccountBean {

	private static final long serialVersionUID = 7542118446898614460L;
	
	private static final String USERS_SEGMENT = "users/"; //$NON-NLS-1$
	
	/**
	 * Appends "users/" and the user id straight after the root URL with no separator added, so
	 * root "R/" and id "u1" give "R/users/u1".
	 */
	public static String computeUserURL(IJsaPrincipal principal) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfiguration.getInstance().getJTSRootURL());
		sb.append(USERS_SEGMENT);
		sb.append(principal.getUserId());
		return sb.toString();
	}
	
	private IJsaPrincipal _principal = null;
	
	public JSAUserAccountBean(IJsaPrincipal principal, String mbox) {
		super(computeUserURL(principal), principal.getName());
		setJsaPrincipal(principal);
		setUserMbox(mbox);
	}
	
	public IJsaPrincipal getJsaPrincipal() {
		return _principal;
	}
	
	/**
	 * A null principal is stored but leaves the earlier roles unchanged. Roles are tested in a
	 * fixed order, so the array lists the held ones among JazzAdmins, JazzUsers, JazzProjectAdmins
	 * and JazzGuests in that order. Holding none gives an empty array, which isGuestUser treats as
	 * a guest.
	 */
	public void setJsaPrincipal(IJsaPrincipal principal) {
		_principal = principal;
		if(_principal == null) return;
		List<String> userRolesList = new ArrayList<String>();
		if(principal.isUserInRole("JazzAdmins")) {
			userRolesList.add("JazzAdmins");
		}
		if(principal.isUserInRole("JazzUsers")) {
			userRolesList.add("JazzUsers");
		}
		if(principal.isUserInRole("JazzProjectAdmins")) {
			userRolesList.add("JazzProjectAdmins");
		}
		if(principal.isUserInRole("JazzGuests")) {
			userRolesList.add("JazzGuests");
		}
		setUserRoles(userRolesList.toArray(new String[userRolesList.size()]));
	}
	
}
