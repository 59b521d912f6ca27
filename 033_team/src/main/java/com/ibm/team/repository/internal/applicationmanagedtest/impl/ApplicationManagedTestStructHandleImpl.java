package com.ibm.team.repository.internal.applicationmanagedtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStructHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> This extends SimpleItemHandleImpl because the ApplicationManagedTestStruct extends SimpleItem
 * <!-- end-user-doc -->
 * 
 */
public class ApplicationManagedTestStructHandleImpl extends SimpleItemHandleImpl implements ApplicationManagedTestStructHandle {

    /**
     * Copy of the {@link com.ibm.team.repository.common.model.impl.SimpleItemImpl#ALL_FLAGS <em>Flags</em>}' attribute.
     * @see com.ibm.team.repository.common.model.impl.SimpleItemImpl#ALL_FLAGS
     */
    protected int ALL_FLAGS = 0;

    /**
     * This should only be called from the specific factory
     */
    protected ApplicationManagedTestStructHandleImpl() {
        super();
    }

    /**
     * Returns the meta object describing this struct.
     */
    protected EClass eStaticClass() {
        // Returning the handle meta class limits instances to the four handle features: state id,
        // item id, origin and immutable. The struct's Text attribute is not among them, so a
        // handle never exposes it.
        return ApplicationmanagedtestPackage.Literals.APPLICATION_MANAGED_TEST_STRUCT_HANDLE;
    }

} // ApplicationManagedTestStructHandleImpl
