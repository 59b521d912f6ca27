package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.FakeProjectHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Fake Project Handle</b></em>'. <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Fake Project Handle</b></em>'. <!-- end-user-doc -->
 * <p>
 * </p>
 * 
 * @generated
 */
public class FakeProjectHandleImpl extends SimpleItemHandleImpl implements FakeProjectHandle {
    /**
     * An accessor mask for all changeable single-valued attributes and features having
     * class proxies. <!-- begin-user-doc --> <!-- end-user-doc -->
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
    protected FakeProjectHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.FAKE_PROJECT_HANDLE;
    }

} // FakeProjectHandleImpl
