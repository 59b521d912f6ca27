package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.VersionHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Version Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class VersionHandleImpl extends SimpleItemHandleImpl implements VersionHandle {
	/**
	 * All of the {@link Boolean} flags for this {@link EClass}. 
	 * This contains the flags for each of the {@link EClass}' and its ancestors' features.
	 * See {@link #eIsSet}, {@link #eSet}, and {@link #eUnset}.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	protected VersionHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc
	 * <!-- end-user-doc
	 * @generated
	 */
	@Override
    protected EClass eStaticClass() {
		return ResourcePackage.Literals.VERSION_HANDLE;
	}

} //VersionHandleImpl
