/*
 * Implements a handle for RefItemHandle that inherits its handle behaviour from
 * AuditableHandleImpl and only supplies its own EClass.
 */
package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.ecore.EClass;

public class RefItemHandleImpl extends AuditableHandleImpl implements RefItemHandle {

    protected int ALL_FLAGS = 0;

    protected RefItemHandleImpl() {
        super();
    }

    /**
     * Binds instances to the REF_ITEM_HANDLE class in the refpatterns package.
     */
    protected EClass eStaticClass() {
        return RefpatternsPackage.Literals.REF_ITEM_HANDLE;
    }

}
