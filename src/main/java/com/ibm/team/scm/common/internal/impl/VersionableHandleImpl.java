/*
 * A versionable handle that adds nothing to AuditableHandleImpl beyond reporting
 * VERSIONABLE_HANDLE as its metaclass, from which EMF takes its features.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The handle of a versionable.
 */
public class VersionableHandleImpl extends AuditableHandleImpl implements VersionableHandle {
	protected VersionableHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.VERSIONABLE_HANDLE;
	}
}
