/*
 * Maps five Jazz roles to group-name strings and back: toString gives the string, and fromString
 * finds the constant whose string matches exactly.
 */
package com.ibm.team.lpa.common.jts.resources;

public enum JazzRole {
	ADMIN("JazzAdmins"),
	PROJECT_ADMIN("JazzProjectAdmins"),
	DWADMIN("JazzDWAdmins"),
	USER("JazzUsers"),
	GUEST("JazzGuests");
	
	private final String _role;
	
	private JazzRole(String role) {
		_role = role;
	}
	
	/**
	 * Returns the group name, such as "JazzAdmins", rather than the constant name, which stays
	 * available through name().
	 */
	@Override
	public String toString() {
		return _role;
	}
	
	/**
	 * Scans values() in order. It returns null for null input, for any case mismatch such as
	 * "jazzadmins", and for unknown names, which the User constructor then skips.
	 */
	public static JazzRole fromString(String role) {
		if ( role == null) return null;
		
		for (JazzRole r : values()) {
			if (r.toString().equals(role))
				return r;
		}
		
		return null;
	}
}
