package com.ibm.team.repository.internal.applicationmanagedtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStructHandle;
import com.ibm.team.repository.internal.applicationmanagedtest.ApplicationmanagedtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> This extends AuditableHandleImpl because the ApplicationManagedAuditableStruct extends
 * Auditable <!-- end-user-doc -->
 * 
 */
public class ApplicationManagedAuditableStructHandleImpl extends AuditableHandleImpl implements ApplicationManagedAuditableStructHandle {

    /**
     * Copy of the {@link com.ibm.team.repository.common.model.impl.AuditableImpl#ALL_FLAGS <em>Flags</em>}' attribute.
     * @see com.ibm.team.repository.common.model.impl.AuditableImpl#ALL_FLAGS
     */
    protected int ALL_FLAGS = 0;

    /**
     * This should only be called from the specific factory
     */
    protected ApplicationManagedAuditableStructHandleImpl() {
        super();
    }

    /**
     * Returns the meta object describing this struct.
     */
    protected EClass eStaticClass() {
        // Returning the handle meta class limits instances to the four handle features: state id,
        // item id, origin and immutable. The struct's Text attribute is not among them, so a
        // handle never exposes it.
        return ApplicationmanagedtestPackage.Literals.APPLICATION_MANAGED_AUDITABLE_STRUCT_HANDLE;
    }

} // ApplicationManagedAuditableStructHandleImpl
