/*
 * Pairs a set of source roles with a set of target roles. Two rules are equal when both sets hold
 * equal roles, and Role compares by its two ids.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.util.HashSet;
import java.util.Set;

/** 
 * RoleRule
 */
public class RoleRule {

    private Set<Role> fSourceRoles = new HashSet<Role>();
    private Set<Role> fTargetRoles = new HashSet<Role>();
    
    public void addSourceRole(Role role) {
        fSourceRoles.add(role);
    }
    
    /**
     * Returns the live set, so an add through it acts like addSourceRole; the same holds for
     * getTargetRoles.
     */
    public Set<Role> getSourceRoles() {
        return fSourceRoles;
    }
    
    public void addTargetRole(Role role) {
        fTargetRoles.add(role);
    }
    
    public Set<Role> getTargetRoles() {
        return fTargetRoles;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fSourceRoles == null) ? 0 : fSourceRoles.hashCode());
		result = prime * result + ((fTargetRoles == null) ? 0 : fTargetRoles.hashCode());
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
		RoleRule other = (RoleRule) obj;
		if (fSourceRoles == null) {
			if (other.fSourceRoles != null)
				return false;
		} else if (!fSourceRoles.equals(other.fSourceRoles))
			return false;
		if (fTargetRoles == null) {
			if (other.fTargetRoles != null)
				return false;
		} else if (!fTargetRoles.equals(other.fTargetRoles))
			return false;
		return true;
	}
    
    

}
