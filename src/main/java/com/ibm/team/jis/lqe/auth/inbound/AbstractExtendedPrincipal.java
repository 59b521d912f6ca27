package com.ibm.team.jis.lqe.auth.inbound;

/**
 * Base of the inbound principals: a principal is an administrator when its roles hold the Jazz
 * administrators' group, named exactly "JazzAdmins".
 */
public abstract class AbstractExtendedPrincipal implements IExtendedPrincipal {

	private static final String ADMIN_ROLE = "JazzAdmins"; //$NON-NLS-1$

	@Override
	public boolean isAdmin() {
		String[] roles = getRoles();
		if (roles != null) {
			for (String role : roles) {
				if (ADMIN_ROLE.equals(role)) {
					return true;
				}
			}
		}
		return false;
	}
}
