/*
 * Implements a handle type for the log item that declares no features of its own. All behaviour
 * except its class metadata comes from the inherited auditable handle.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.LogHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class LogHandleImpl extends AuditableHandleImpl implements LogHandle {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit field holding the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

    protected LogHandleImpl() {
		super();
	}

    /**
     * EMF reads this handle's features from the metadata returned here.
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_HANDLE;
    }
}
