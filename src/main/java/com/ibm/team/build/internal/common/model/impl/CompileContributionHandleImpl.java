/*
 * Handle object for a compile contribution: the constructor only calls the AuditableHandleImpl
 * constructor, and eStaticClass returns COMPILE_CONTRIBUTION_HANDLE from BuildPackage, so EMF
 * reflection on these handles uses that model class.
 */
package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompileContributionHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a compile contribution.
 */
public class CompileContributionHandleImpl extends AuditableHandleImpl implements CompileContributionHandle {
	protected CompileContributionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_CONTRIBUTION_HANDLE;
	}
}
