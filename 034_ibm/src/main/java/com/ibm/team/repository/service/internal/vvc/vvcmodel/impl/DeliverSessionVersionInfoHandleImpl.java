package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Deliver Session Version Info Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class DeliverSessionVersionInfoHandleImpl extends SimpleItemHandleImpl implements DeliverSessionVersionInfoHandle 
{
	/**
	 * <!-- begin-user-doc -->
	 * Bit-flags to keep track of settings of features that have a default
	 * value and to indicate if a feature has been set.
	 * <!-- end-user-doc-->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DeliverSessionVersionInfoHandleImpl() 
	{
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() 
	{
		return VvcmodelPackage.Literals.DELIVER_SESSION_VERSION_INFO_HANDLE;
	}

} //DeliverSessionVersionInfoHandleImpl
