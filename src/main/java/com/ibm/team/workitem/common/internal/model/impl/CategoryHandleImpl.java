/*
 * Gives a category handle its own EMF class: it adds no state and only overrides eStaticClass, so
 * reflection on the handle sees CATEGORY_HANDLE rather than the inherited class.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.workitem.common.internal.model.CategoryHandle;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * The handle of a category.
 */
public class CategoryHandleImpl extends AuditableHandleImpl implements CategoryHandle {
	protected CategoryHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.CATEGORY_HANDLE;
	}

}
