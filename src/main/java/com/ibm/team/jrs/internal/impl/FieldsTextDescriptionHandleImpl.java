package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Fields Text Description Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class FieldsTextDescriptionHandleImpl extends SimpleItemHandleImpl implements FieldsTextDescriptionHandle {
//	 Scratch space used for storing flags
     protected int ALL_FLAGS =0;
    
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected FieldsTextDescriptionHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return JrsPackage.Literals.FIELDS_TEXT_DESCRIPTION_HANDLE;
	}

} //FieldsTextDescriptionHandleImpl
