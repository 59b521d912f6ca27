/*
 * Handle object for a build result contribution: the constructor only calls the
 * AuditableHandleImpl constructor, and eStaticClass returns BUILD_RESULT_CONTRIBUTION_HANDLE from
 * BuildPackage, so EMF reflection on these handles uses that model class.
 */
package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResultContributionHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a build result contribution.
 */
public class BuildResultContributionHandleImpl extends AuditableHandleImpl implements BuildResultContributionHandle {
	protected BuildResultContributionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_RESULT_CONTRIBUTION_HANDLE;
	}
}
