package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.IndexDescriptionHandle;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Index Description Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class IndexDescriptionHandleImpl extends SimpleItemHandleImpl implements IndexDescriptionHandle {
//	 Scratch space used for storing flags
     protected int ALL_FLAGS =0;
    
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected IndexDescriptionHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return JrsPackage.Literals.INDEX_DESCRIPTION_HANDLE;
	}

} //IndexDescriptionHandleImpl
