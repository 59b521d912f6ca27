/*
 * Handle counterpart of the component object, with no attributes of its own; it only reports the
 * COMPONENT_HANDLE metaclass for EMF reflection, and its ALL_FLAGS starts at 0 because no set bits
 * are used here.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Component Handle</b></em>'.
 */
public class ComponentHandleImpl
	extends AuditableHandleImpl
	implements ComponentHandle
{

	@SuppressWarnings("hiding")
	protected int ALL_FLAGS = 0;

	protected ComponentHandleImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return VvcmodelPackage.Literals.COMPONENT_HANDLE;
	}

} // ComponentHandleImpl
