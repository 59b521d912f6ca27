package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.PartyReferenceHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for PartyReferenceHolder. It adds no features, so ALL_FLAGS stays zero and all
 * feature access is inherited from SimpleItemHandleImpl.
 */
@SuppressWarnings("all")
public class PartyReferenceHolderHandleImpl extends SimpleItemHandleImpl implements PartyReferenceHolderHandle {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * Constructor for PartyReferenceHolderHandleImpl.
     */
    protected PartyReferenceHolderHandleImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY_REFERENCE_HOLDER_HANDLE;
    }
    
} //PartyReferenceHolderHandleImpl
