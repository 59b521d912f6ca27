package com.ibm.team.repository.internal.tests.stateextensionstest.impl;

import com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensionsHandle;
import com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Child With State Extensions Handle</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * 
 * @generated
 */
public class ChildWithStateExtensionsHandleImpl extends ParentWithoutStateExtensionsHandleImpl
    implements ChildWithStateExtensionsHandle {
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ChildWithStateExtensionsHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return StateextensionstestPackage.Literals.CHILD_WITH_STATE_EXTENSIONS_HANDLE;
    }

} // ChildWithStateExtensionsHandleImpl
