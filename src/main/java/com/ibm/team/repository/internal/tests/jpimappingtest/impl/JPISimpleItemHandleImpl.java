/*
 * Supplies the handle-side EMF object for this item type; it adds no attributes to
 * SimpleItemHandleImpl and only reports its own EClass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("all")
public class JPISimpleItemHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemHandle {
	protected int ALL_FLAGS = 0;

	protected JPISimpleItemHandleImpl() {
		super();
	}

	/**
	 * Reflective calls use this EClass to resolve features for the handle.
	 */
	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_HANDLE;
	}
}
