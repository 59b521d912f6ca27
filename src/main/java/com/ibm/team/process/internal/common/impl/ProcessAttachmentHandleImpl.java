/*
 * Stands for a process attachment by reference; ProcessFactoryImpl.create makes it for classifier
 * id PROCESS_ATTACHMENT_HANDLE, which is 14.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a process attachment.
 */
public class ProcessAttachmentHandleImpl extends AuditableHandleImpl implements IProcessAttachmentHandle {
	protected ProcessAttachmentHandleImpl() {
		super();
	}

	/**
	 * Overridden so that eClass() gives the process package's PROCESS_ATTACHMENT_HANDLE class
	 * rather than the class AuditableHandleImpl reports.
	 */
	@Override
	protected EClass eStaticClass() {
		return ProcessPackage.Literals.PROCESS_ATTACHMENT_HANDLE;
	}
}
