/*
 * Stands for an iteration type by reference; its EMF class comes from the process package's
 * literals, not from its Java class.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a iteration type.
 */
public class IterationTypeHandleImpl extends AuditableHandleImpl implements IIterationTypeHandle {
	/**
	 * Protected: ProcessFactoryImpl.create makes the instances, for classifier id 10.
	 */
	protected IterationTypeHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.ITERATION_TYPE_HANDLE;
	}
}
