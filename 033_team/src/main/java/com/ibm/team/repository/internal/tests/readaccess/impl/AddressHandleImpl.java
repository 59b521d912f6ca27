/*
 * Declares an EMF object whose static metaclass is ReadaccessPackage.Literals.ADDRESS_HANDLE. It
 * takes all its behaviour from AuditableHandleImpl and adds no features, accessors or reflective
 * overrides of its own.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

public class AddressHandleImpl extends AuditableHandleImpl implements AddressHandle {
    protected int ALL_FLAGS = 0;

    protected AddressHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.ADDRESS_HANDLE;
    }

}
