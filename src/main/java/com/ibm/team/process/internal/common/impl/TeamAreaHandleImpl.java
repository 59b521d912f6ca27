package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.TeamAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a team area.
 */
public class TeamAreaHandleImpl extends AuditableHandleImpl implements TeamAreaHandle {
	protected TeamAreaHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.TEAM_AREA_HANDLE;
	}
}
