/*
 * Declares the attachment handle type to EMF: it adds no features, only reports its class from the
 * model package and inherits the rest from the auditable handle.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.AttachmentHandle;

/**
 * The handle of an attachment.
 */
public class AttachmentHandleImpl extends AuditableHandleImpl implements AttachmentHandle {
	protected AttachmentHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ATTACHMENT_HANDLE;
	}

}
