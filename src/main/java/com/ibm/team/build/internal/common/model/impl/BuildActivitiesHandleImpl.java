package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildActivitiesHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of the activities of a build result.
 */
public class BuildActivitiesHandleImpl extends AuditableHandleImpl implements BuildActivitiesHandle {
	protected BuildActivitiesHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_ACTIVITIES_HANDLE;
	}
}
