/*
 * Gives a change set handle its metamodel class; every other piece of state and behaviour comes
 * from the auditable handle class it extends.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The handle of a change set.
 */
public class ChangeSetHandleImpl extends AuditableHandleImpl implements ChangeSetHandle {
	protected ChangeSetHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.CHANGE_SET_HANDLE;
	}
}
