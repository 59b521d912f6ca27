package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.TimestampHolderHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Timestamp Holder Handle</b></em>'.
 */
public class TimestampHolderHandleImpl extends SimpleItemHandleImpl implements TimestampHolderHandle {
	/**
	 * The flag representing whether the alias ALL flags is set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Protected, so instances are built through TestsFactoryImpl in this package.
	 */
	protected TimestampHolderHandleImpl() {
		super();
	}

	/**
	 * EMF uses this EClass to identify the handle's model type.
	 */
	protected EClass eStaticClass() {
		return TestsPackage.Literals.TIMESTAMP_HOLDER_HANDLE;
	}

} //TimestampHolderHandleImpl
