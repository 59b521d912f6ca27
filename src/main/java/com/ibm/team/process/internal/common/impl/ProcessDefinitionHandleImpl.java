/*
 * Stands for a process definition by reference; ProcessFactoryImpl.create makes it for classifier
 * id 12.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a process definition.
 */
public class ProcessDefinitionHandleImpl extends AuditableHandleImpl implements IProcessDefinitionHandle {
	protected ProcessDefinitionHandleImpl() {
		super();
	}

	/**
	 * Its EMF class is read from ProcessPackage.Literals, whose values are filled in only once the
	 * process package is built.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.PROCESS_DEFINITION_HANDLE;
	}
}
