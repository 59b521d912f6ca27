package com.ibm.team.repository.internal.tests.stateextensionstest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensionsHandle;
import com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Parent Without State Extensions Handle</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * 
 * @generated
 */
public class ParentWithoutStateExtensionsHandleImpl extends AuditableHandleImpl
    implements ParentWithoutStateExtensionsHandle {
    /**
     * The flag representing which bits are set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ParentWithoutStateExtensionsHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return StateextensionstestPackage.Literals.PARENT_WITHOUT_STATE_EXTENSIONS_HANDLE;
    }

} // ParentWithoutStateExtensionsHandleImpl
