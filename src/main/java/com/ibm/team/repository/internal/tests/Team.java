package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.tests.common.ITeam;

import java.util.List;

/**
 * Represents a party that can be added to interested parties for logproblem or can be owner of a comment in log.
 */
public interface Team extends Party, TeamHandle, ITeam {
	/**
	 * Members are a list with no setter. Because Team is also a Party, it carries name and details
	 * too.
	 */
	@Override
	List getMembers();
	void unsetMembers();
	boolean isSetMembers();
}
