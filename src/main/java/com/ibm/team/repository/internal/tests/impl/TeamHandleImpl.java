/*
 * Handle variant of a team that adds no state or behaviour of its own; it only reports TEAM_HANDLE
 * as its model class.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.TeamHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class TeamHandleImpl extends PartyHandleImpl implements TeamHandle {
	protected TeamHandleImpl()
	{
		super();
	}
	
	protected EClass eStaticClass()
	{
		return TestsPackage.Literals.TEAM_HANDLE;
	}
}
