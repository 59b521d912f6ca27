package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Default Text Description Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class DefaultTextDescriptionHandleImpl extends SimpleItemHandleImpl implements DefaultTextDescriptionHandle {
	protected int ALL_FLAGS = 0;

	protected DefaultTextDescriptionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.DEFAULT_TEXT_DESCRIPTION_HANDLE;
	}

} //DefaultTextDescriptionHandleImpl
