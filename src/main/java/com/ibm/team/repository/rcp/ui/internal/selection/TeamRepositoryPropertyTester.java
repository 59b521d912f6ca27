/*
 * Answers the isLoggedIn and isLoggedOut properties for ITeamRepository receivers from the
 * repository's state code; any other property or receiver tests false.
 */
package com.ibm.team.repository.rcp.ui.internal.selection;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.expressions.PropertyTester;

public class TeamRepositoryPropertyTester extends PropertyTester {

	public boolean test(Object receiver, String property, Object[] args, Object context) {
		if (property.equals("isLoggedIn")) { //$NON-NLS-1$
			if (receiver instanceof ITeamRepository) {
				int state = ((ITeamRepository)receiver).getState();
				// States 0 and 1 count as logged in and states 2 and 3 as logged out; any other
				// value fails both tests.
				if (state == 1
						|| state == 0) {
					return true;
				}
			}
		} else if (property.equals("isLoggedOut")) { //$NON-NLS-1$
			if (receiver instanceof ITeamRepository) {
				int state = ((ITeamRepository)receiver).getState();
				if (state == 3
						|| state == 2) {
					return true;
				}
			}
		}
		return false;
	}

}
