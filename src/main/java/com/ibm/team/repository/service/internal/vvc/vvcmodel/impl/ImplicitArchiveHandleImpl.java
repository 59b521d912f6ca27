package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ImplicitArchiveHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Implicit Archive Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ImplicitArchiveHandleImpl extends SimpleItemHandleImpl implements ImplicitArchiveHandle {
	/**
	 * The cached bitmap of initialized attribute flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
    protected int ALL_FLAGS = 0;

	protected ImplicitArchiveHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.IMPLICIT_ARCHIVE_HANDLE;
	}

} //ImplicitArchiveHandleImpl
