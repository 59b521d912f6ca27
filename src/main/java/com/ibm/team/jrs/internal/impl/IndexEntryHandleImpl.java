package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.IndexEntryHandle;
import com.ibm.team.jrs.internal.JrsPackage;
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
     * Bit flags recording which features of this class have been set.
     * 
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * Empty Constructor.
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    protected IndexEntryHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return <em>EClass</em> for this object.
     * @generated
     */
    protected EClass eStaticClass() {
        return JrsPackage.Literals.INDEX_ENTRY_HANDLE;
    }

} // IndexEntryHandleImpl
