package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Auditable Old Type0 Handle</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 */
public class AuditableOldType0HandleImpl extends AuditableHandleImpl implements AuditableOldType0Handle {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Protected constructor. This handle type declares no features of its own.
	 */
	protected AuditableOldType0HandleImpl() {
		super();
	}

	/**
	 * Returns the handle EClass. Every feature ID on this handle is handled by the inherited
	 * implementation.
	 */
	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.AUDITABLE_OLD_TYPE0_HANDLE;
	}

} //AuditableOldType0HandleImpl
