/*
 * Names a role by role id and context id. It is a plain value whose equality and hash both use the
 * pair, and two nulls count as equal.
 */
package com.ibm.team.lpa.app.templates.internal.model;

/** 
 * Role
 */
public class Role {

    private String fRoleId;
    private String fContextId;
    
    public void setRoleId(String roleId) {
        fRoleId = roleId;
    }
    
    public String getRoleId() {
        return fRoleId;
    }
    
    public void setContextId(String contextId) {
        fContextId = contextId;
    }
    
    public String getContextId() {
        return fContextId;
    }

	@Override
	public int hashCode() {
		// Both fields are mutable, so a Role should not be changed while it sits in a hashed set,
		// such as a RoleRule's role sets.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fRoleId == null) ? 0 : fRoleId.hashCode());
		result = prime * result + ((fContextId == null) ? 0 : fContextId.hashCode());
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
		Role other = (Role) obj;
		if (fRoleId == null) {
			if (other.fRoleId != null)
				return false;
		} else if (!fRoleId.equals(other.fRoleId))
			return false;
		if (fContextId == null) {
			if (other.fContextId != null)
				return false;
		} else if (!fContextId.equals(other.fContextId))
			return false;
		return true;
	}
    
}
