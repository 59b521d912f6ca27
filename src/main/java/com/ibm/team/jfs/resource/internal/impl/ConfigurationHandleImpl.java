package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ConfigurationHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Configuration Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ConfigurationHandleImpl extends SimpleItemHandleImpl implements ConfigurationHandle {
	protected int ALL_FLAGS = 0;

	protected ConfigurationHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.CONFIGURATION_HANDLE;
	}

} //ConfigurationHandleImpl
