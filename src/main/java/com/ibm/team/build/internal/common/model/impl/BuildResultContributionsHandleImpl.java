package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResultContributionsHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of the contributions of a build result.
 */
public class BuildResultContributionsHandleImpl extends AuditableHandleImpl implements BuildResultContributionsHandle {
	protected BuildResultContributionsHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_RESULT_CONTRIBUTIONS_HANDLE;
	}
}
