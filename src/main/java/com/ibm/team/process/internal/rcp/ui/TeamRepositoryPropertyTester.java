/*
 * Answers the isLoggedIn and isLoggedOut properties for team repositories from their numeric
 * state: 0 or 1 counts as logged in, and 2 or 3 counts as logged out. Any other receiver, property
 * or state tests false, and args and expectedValue are ignored.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for testing whether a user is logged in.
 * 
 *
 */
public class TeamRepositoryPropertyTester extends PropertyTester {

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (property.equals("isLoggedIn")) { //$NON-NLS-1$
			if (receiver instanceof ITeamRepository) {
				int state = ((ITeamRepository)receiver).getState();
				if (state == 1 || state == 0) {
					return true;
				}
			}
		} else if (property.equals("isLoggedOut")) { //$NON-NLS-1$
			if (receiver instanceof ITeamRepository) {
				int state = ((ITeamRepository)receiver).getState();
				if (state == 3 || state == 2) {
					return true;
				}
			}
		}
		return false;
	}
	
}
