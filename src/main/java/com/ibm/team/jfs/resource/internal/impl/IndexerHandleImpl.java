package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.IndexerHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Indexer Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class IndexerHandleImpl extends SimpleItemHandleImpl implements IndexerHandle {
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
    protected IndexerHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.INDEXER_HANDLE;
    }

} // IndexerHandleImpl
