/*
 * Declares an EMF object whose static metaclass is ReadaccessPackage.Literals.BOOK_HANDLE. It
 * takes all behaviour from AuditableHandleImpl and adds no features or reflective overrides.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.readaccess.BookHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

public class BookHandleImpl extends AuditableHandleImpl implements BookHandle {
    protected int ALL_FLAGS = 0;

    protected BookHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.BOOK_HANDLE;
    }

}
