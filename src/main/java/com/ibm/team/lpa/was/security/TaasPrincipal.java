/*
 * Principal identified only by its name: two TaasPrincipal objects are equal when their names are
 * equal, and hashCode follows the name, so they match by name as set members or map keys.
 */
package com.ibm.team.lpa.was.security;

import java.io.Serializable;
import java.security.Principal;

public class TaasPrincipal implements Principal, Serializable {

	private static final long	serialVersionUID	= 1L;

	private String name = null;

	/**
	 * The name must be non-null for equals on this object and hashCode to work, since both
	 * dereference it.
	 */
	public TaasPrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object principal) {
		if (principal == null) {
			return false;
		}

		if (this == principal) {
			return true;
		}

		if (!(principal instanceof TaasPrincipal)) {
			return false;
		}

		TaasPrincipal reqPrincipal = (TaasPrincipal) principal;

		return getName().equals(reqPrincipal.getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}
