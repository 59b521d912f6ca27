package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.PartyDetailsHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Party Details Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class PartyDetailsHandleImpl extends AuditableHandleImpl implements PartyDetailsHandle {
    /**
     * All Flags
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    protected PartyDetailsHandleImpl() {
    }

    /**
     * <!-- begin-user-doc -->
     * This method must be overriden in subclasses
     * to avoid any initialization/memory overhead
     * when instantiating the class.
     * The code above is often is used to avoid this,
     * but EMF supports multiple inheritance and you
     * must assume that someone else may make this call.
     * <!-- end-user-doc -->
     * @return the meta object for this class
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY_DETAILS_HANDLE;
    }

} //PartyDetailsHandleImpl
