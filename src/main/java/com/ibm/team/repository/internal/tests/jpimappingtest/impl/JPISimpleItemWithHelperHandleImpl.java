/*
 * Supplies the handle-side EMF object for this item type; it declares no features beyond
 * SimpleItemHandleImpl and only reports its EClass.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("all")
public class JPISimpleItemWithHelperHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemWithHelperHandle {
	protected int ALL_FLAGS = 0;

	protected JPISimpleItemWithHelperHandleImpl() {
		super();
	}

	/**
	 * Gives EMF reflection the EClass that defines this handle's features.
	 */
	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_HELPER_HANDLE;
	}
}
