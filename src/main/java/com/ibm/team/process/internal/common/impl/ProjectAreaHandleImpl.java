/*
 * Stands for a project area by reference; ProcessFactoryImpl.create makes it for classifier id 2.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a project area.
 */
public class ProjectAreaHandleImpl extends AuditableHandleImpl implements IProjectAreaHandle {
	protected ProjectAreaHandleImpl() {
		super();
	}

	/**
	 * Reports PROJECT_AREA_HANDLE, whose supertypes are the process area handle and the project
	 * area handle facade.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.PROJECT_AREA_HANDLE;
	}
}
