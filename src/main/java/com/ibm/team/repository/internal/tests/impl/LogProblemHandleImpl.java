/*
 * Handle class bound to the LOG_PROBLEM_HANDLE metaclass. It adds no features and only supplies
 * eStaticClass so AuditableHandleImpl resolves that EClass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.LogProblemHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class LogProblemHandleImpl extends AuditableHandleImpl implements LogProblemHandle {

    private static final long serialVersionUID = 1L;

    protected int ALL_FLAGS = 0;

    protected LogProblemHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_PROBLEM_HANDLE;
    }
}
