package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStructHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for ReadAccessAuditableStruct. It declares no features, so ALL_FLAGS remains zero
 * and feature access is left entirely to AuditableHandleImpl.
 */
@SuppressWarnings("all")
public class ReadAccessAuditableStructHandleImpl extends AuditableHandleImpl implements ReadAccessAuditableStructHandle {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * Constructor for ReadAccessAuditableStructHandleImpl.
     */
    protected ReadAccessAuditableStructHandleImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.READ_ACCESS_AUDITABLE_STRUCT_HANDLE;
    }
    
} //ReadAccessAuditableStructHandleImpl
