package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLsHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Simple Item With Two UR Ls Handle</b></em>'.
 */
public class JPISimpleItemWithTwoURLsHandleImpl extends SimpleItemHandleImpl implements JPISimpleItemWithTwoURLsHandle {

	protected JPISimpleItemWithTwoURLsHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_TWO_UR_LS_HANDLE;
	}

} //JPISimpleItemWithTwoURLsHandleImpl
