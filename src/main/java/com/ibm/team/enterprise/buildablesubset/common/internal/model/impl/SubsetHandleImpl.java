/*
 * Gives a subset handle its model type: SUBSET_HANDLE is returned as its static EClass, and all
 * other handle behavior comes from AuditableHandleImpl.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Subset Handle</b></em>'.
 * <!-- end-user-doc -->
 */
public class SubsetHandleImpl extends AuditableHandleImpl implements SubsetHandle {
	/**
     * Bit flags
     */
	protected int ALL_FLAGS = 0;

	protected SubsetHandleImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ModelPackage.Literals.SUBSET_HANDLE;
    }

} //SubsetHandleImpl
