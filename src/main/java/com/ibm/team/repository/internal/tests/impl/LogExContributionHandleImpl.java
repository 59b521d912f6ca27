/*
 * Implements a handle type for the contribution item that adds no features of its own. Everything
 * except its class metadata comes from the inherited auditable handle.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.LogExContributionHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class LogExContributionHandleImpl extends AuditableHandleImpl implements LogExContributionHandle {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit field holding the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

    protected LogExContributionHandleImpl() {
		super();
	}

    /**
     * EMF uses this metadata to decide which features this handle exposes.
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_EX_CONTRIBUTION_HANDLE;
    }
}
