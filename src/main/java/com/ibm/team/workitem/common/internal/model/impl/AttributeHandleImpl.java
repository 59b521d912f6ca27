/*
 * Declares the work item attribute handle type to EMF: it adds no features, only names its class
 * from the model package and inherits the rest from the auditable handle.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.AttributeHandle;

/**
 * The handle of a work item attribute.
 */
public class AttributeHandleImpl extends AuditableHandleImpl implements AttributeHandle {
	protected AttributeHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ATTRIBUTE_HANDLE;
	}

}
