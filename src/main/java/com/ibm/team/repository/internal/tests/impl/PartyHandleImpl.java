package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.PartyHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for Party. It declares no features of its own, so ALL_FLAGS is never changed here
 * and every feature lookup goes to AuditableHandleImpl.
 */
@SuppressWarnings("all")
public abstract class PartyHandleImpl extends AuditableHandleImpl implements PartyHandle {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * Constructor for PartyHandleImpl.
     */
    protected PartyHandleImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY_HANDLE;
    }
    
} //PartyHandleImpl
