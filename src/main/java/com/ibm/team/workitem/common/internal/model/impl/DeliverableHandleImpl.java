/*
 * Represents a deliverable by handle only: the class adds no features or state of its own and
 * differs from its auditable handle base only by reporting the DELIVERABLE_HANDLE metaclass.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.workitem.common.internal.model.DeliverableHandle;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * The handle of a deliverable.
 */
public class DeliverableHandleImpl extends AuditableHandleImpl implements DeliverableHandle {
	protected DeliverableHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.DELIVERABLE_HANDLE;
	}

}
