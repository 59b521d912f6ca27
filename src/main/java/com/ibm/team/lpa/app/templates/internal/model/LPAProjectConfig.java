/*
 * Holds a project's role rules as a set, so a rule equal to one already present is not added
 * again.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.util.HashSet;
import java.util.Set;

public class LPAProjectConfig {

	private Set<RoleRule> fRoleRules = new HashSet<RoleRule>();
	public LPAProjectConfig() {	
		
	}
	
	
	public void addRoleRule(RoleRule roleRule) {
		fRoleRules.add(roleRule);
	}

	/**
	 * Returns the live set, so changes made through it affect this configuration and its equality.
	 */
	public Set<RoleRule> getRoleRules() {
		return fRoleRules;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fRoleRules == null) ? 0 : fRoleRules.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LPAProjectConfig other = (LPAProjectConfig) obj;
		if (fRoleRules == null) {
			if (other.fRoleRules != null)
				return false;
		} else if (!fRoleRules.equals(other.fRoleRules))
			return false;
		return true;
	}
}
