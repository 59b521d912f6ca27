package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.IndexEntryHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Index Entry Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class IndexEntryHandleImpl extends SimpleItemHandleImpl implements IndexEntryHandle {
    /**
     * Bit field holding the "is set" flags of the attributes.
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * Constructor
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
	 * @generated NOT
     */
    protected IndexEntryHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.INDEX_ENTRY_HANDLE;
    }

} // IndexEntryHandleImpl
