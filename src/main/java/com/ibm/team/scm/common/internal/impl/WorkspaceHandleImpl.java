/*
 * A workspace handle that adds nothing to AuditableHandleImpl beyond naming WORKSPACE_HANDLE as
 * its metaclass, from which EMF takes its features.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The handle of a workspace.
 */
public class WorkspaceHandleImpl extends AuditableHandleImpl implements WorkspaceHandle {
	protected WorkspaceHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.WORKSPACE_HANDLE;
	}
}
