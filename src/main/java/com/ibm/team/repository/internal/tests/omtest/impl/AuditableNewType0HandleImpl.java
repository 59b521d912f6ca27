package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Auditable New Type0 Handle</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 */
public class AuditableNewType0HandleImpl extends AuditableHandleImpl implements AuditableNewType0Handle {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Protected constructor. This handle type declares no features of its own.
	 */
	protected AuditableNewType0HandleImpl() {
		super();
	}

	/**
	 * Returns the handle EClass. Every feature ID on this handle is handled by the inherited
	 * implementation.
	 */
	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.AUDITABLE_NEW_TYPE0_HANDLE;
	}

} //AuditableNewType0HandleImpl
