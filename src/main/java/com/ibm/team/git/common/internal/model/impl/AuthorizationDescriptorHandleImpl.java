package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.AuthorizationDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Authorization Descriptor Handle</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class AuthorizationDescriptorHandleImpl extends SimpleItemHandleImpl implements AuthorizationDescriptorHandle {
    /**
     * The bit field holding the flags of this class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected AuthorizationDescriptorHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return GitPackage.Literals.AUTHORIZATION_DESCRIPTOR_HANDLE;
    }

} //AuthorizationDescriptorHandleImpl
