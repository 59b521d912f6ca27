/*
 * Stands for an iteration by reference; its EMF class is the ITERATION_HANDLE literal of the
 * process package.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a iteration.
 */
public class IterationHandleImpl extends AuditableHandleImpl implements IIterationHandle {
	protected IterationHandleImpl() {
		super();
	}

	/**
	 * The first call loads ProcessPackage.Literals, and with it the whole process package.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.ITERATION_HANDLE;
	}
}
