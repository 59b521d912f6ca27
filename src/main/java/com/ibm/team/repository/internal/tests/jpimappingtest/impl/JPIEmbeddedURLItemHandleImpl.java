package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Embedded URL Item Handle</b></em>'.
 */
public class JPIEmbeddedURLItemHandleImpl extends SimpleItemHandleImpl implements JPIEmbeddedURLItemHandle {

	protected JPIEmbeddedURLItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_EMBEDDED_URL_ITEM_HANDLE;
	}

} //JPIEmbeddedURLItemHandleImpl
