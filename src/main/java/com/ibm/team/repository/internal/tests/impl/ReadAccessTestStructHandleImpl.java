package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.ReadAccessTestStructHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for ReadAccessTestStruct. It defines no features, so ALL_FLAGS is left at zero and
 * every feature call is handled by SimpleItemHandleImpl.
 */
@SuppressWarnings("all")
public class ReadAccessTestStructHandleImpl extends SimpleItemHandleImpl implements ReadAccessTestStructHandle {
    /** flag used to compute the isSetXXX methods and minimize storage needs */
    protected int ALL_FLAGS = 0;

    /**
     * Constructor for ReadAccessTestStructHandleImpl.
     */
    protected ReadAccessTestStructHandleImpl() {
        super();
    }   

    /**
     * <p>This implementation returns a class object
     * representing the associated ECore class for this object, avoiding
     * the need for a dynamic class lookup.</p>
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.READ_ACCESS_TEST_STRUCT_HANDLE;
    }
    
} //ReadAccessTestStructHandleImpl
