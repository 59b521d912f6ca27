/*
 * Supplies the handle-side EMF object for this item type; it declares no attributes beyond
 * SimpleItemHandleImpl and only identifies its EClass for reflective lookups.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("all")
public class JPISimpleItemSmallStringHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemSmallStringHandle {
	protected int ALL_FLAGS = 0;

	protected JPISimpleItemSmallStringHandleImpl() {
		super();
	}

	/**
	 * Used by EMF reflection to find this handle's feature set.
	 */
	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_SMALL_STRING_HANDLE;
	}
}
