package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Deliver Session Version Info Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class DeliverSessionVersionInfoHandleImpl extends SimpleItemHandleImpl implements DeliverSessionVersionInfoHandle {
	/**
	 * The cached bitmap of initialized attribute flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
    protected int ALL_FLAGS1 = 0;

	protected DeliverSessionVersionInfoHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.DELIVER_SESSION_VERSION_INFO_HANDLE;
	}

} //DeliverSessionVersionInfoHandleImpl
