/*
 * Gives a component handle its metamodel class; all other state and behaviour comes from the
 * auditable handle class it extends.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The handle of a component.
 */
public class ComponentHandleImpl extends AuditableHandleImpl implements ComponentHandle {
	protected ComponentHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.COMPONENT_HANDLE;
	}
}
