/*
 * Supplies the handle-side EMF object for this item type; it adds nothing to SimpleItemHandleImpl
 * except reporting its own EClass to reflective code.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("all")
public class JPISimpleItemTooLongStringHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemTooLongStringHandle {
	protected int ALL_FLAGS = 0;

	protected JPISimpleItemTooLongStringHandleImpl() {
		super();
	}

	/**
	 * EMF reflection calls this to resolve the handle's features.
	 */
	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_TOO_LONG_STRING_HANDLE;
	}
}
