/*
 * Declares an abstract EMF object whose static metaclass is
 * ReadaccessPackage.Literals.CAPITAL_HANDLE. Only concrete subclasses can be instantiated, and it
 * adds nothing beyond AuditableHandleImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.readaccess.CapitalHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

public abstract class CapitalHandleImpl extends AuditableHandleImpl implements CapitalHandle {
    protected int ALL_FLAGS = 0;

    protected CapitalHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.CAPITAL_HANDLE;
    }

}
