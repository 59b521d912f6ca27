/*
 * Handle for the content holder type, based on the plain simple item handle. It adds no features,
 * and eStaticClass alone ties instances to their own model class.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.ContentHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class ContentHolderHandleImpl extends SimpleItemHandleImpl implements ContentHolderHandle {
	protected int ALL_FLAGS = 0;

	protected ContentHolderHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONTENT_HOLDER_HANDLE;
	}

} // ContentHolderHandleImpl
