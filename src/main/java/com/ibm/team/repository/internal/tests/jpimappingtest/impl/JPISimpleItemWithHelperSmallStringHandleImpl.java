package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Simple Item With Helper Small String Handle</b></em>'.
 */
public class JPISimpleItemWithHelperSmallStringHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemWithHelperSmallStringHandle {

	protected JPISimpleItemWithHelperSmallStringHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_HELPER_SMALL_STRING_HANDLE;
	}

} //JPISimpleItemWithHelperSmallStringHandleImpl
