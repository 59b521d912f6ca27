/*
 * Stands for a development line by reference; EMF reports its model class as the process package's
 * DEVELOPMENT_LINE_HANDLE literal.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a development line.
 */
public class DevelopmentLineHandleImpl extends AuditableHandleImpl implements IDevelopmentLineHandle {
	/**
	 * Protected: within this package, ProcessFactoryImpl.create makes the instances, for
	 * classifier id 8.
	 */
	protected DevelopmentLineHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.DEVELOPMENT_LINE_HANDLE;
	}
}
