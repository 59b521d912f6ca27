/*
 * Links a user to a process area with a set of role names; equality and hash code compare all
 * three.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Member {

	private ProcessArea fProcessArea;
	private User fUser;
	private Set<String> fRoles;

	public void setProcessArea(ProcessArea processArea) {
		this.fProcessArea = processArea;
	}

	public ProcessArea getProcessArea() {
		return fProcessArea;
	}

	public void setUser(User user) {
		fUser = user;
	}

	public User getUser() {
		return fUser;
	}

	/**
	 * The set is created on the first add; adding a role that is already present has no effect.
	 */
	public void addRole(String role) {
		if (fRoles == null) {
			fRoles = new HashSet<String>();
		}
		fRoles.add(role);
	}
	
	/**
	 * Returns the live set once a role exists; before that it returns the shared immutable empty
	 * set, so adding through it throws UnsupportedOperationException.
	 */
	public Set<String> getRoles() {
		return fRoles != null ? fRoles : Collections.EMPTY_SET;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((fProcessArea == null) ? 0 : fProcessArea.hashCode());
		result = prime * result + ((fRoles == null) ? 0 : fRoles.hashCode());
		result = prime * result + ((fUser == null) ? 0 : fUser.hashCode());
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
		Member other = (Member) obj;
		if (fProcessArea == null) {
			if (other.fProcessArea != null)
				return false;
		} else if (!fProcessArea.equals(other.fProcessArea))
			return false;
		if (fRoles == null) {
			if (other.fRoles != null)
				return false;
		} else if (!fRoles.equals(other.fRoles))
			return false;
		if (fUser == null) {
			if (other.fUser != null)
				return false;
		} else if (!fUser.equals(other.fUser))
			return false;
		return true;
	}
}
