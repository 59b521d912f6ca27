package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.CoreDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Core Descriptor Handle</b></em>'.
 */
public abstract class CoreDescriptorHandleImpl extends SimpleItemHandleImpl implements CoreDescriptorHandle {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;


	/**
	 * Declares no features of its own; eStaticClass ties instances to the CORE_DESCRIPTOR_HANDLE
	 * metaclass.
	 */
	protected CoreDescriptorHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.CORE_DESCRIPTOR_HANDLE;
	}

} // CoreDescriptorHandleImpl
