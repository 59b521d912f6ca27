package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtensionHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>JPI Simple Item Bad Extension Handle</b></em>'. <!--
 * end-user-doc -->
 * 
 * @generated
 */
public class JPISimpleItemBadExtensionHandleImpl extends SimpleItemHandleImpl implements
		JPISimpleItemBadExtensionHandle {
	/**
	 * All int flags of this object.
	 */
	protected int ALL_FLAGS = 0;

	protected JPISimpleItemBadExtensionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_BAD_EXTENSION_HANDLE;
	}

} // JPISimpleItemBadExtensionHandleImpl
