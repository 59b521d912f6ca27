/*
 * Handle of a work item: it adds no fields to AuditableHandleImpl and overrides eStaticClass
 * alone, so EMF reflection treats instances as WORK_ITEM_HANDLE objects.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.WorkItemHandle;

/**
 * The handle of a work item.
 */
public class WorkItemHandleImpl extends AuditableHandleImpl implements WorkItemHandle {
	protected WorkItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.WORK_ITEM_HANDLE;
	}

}
