package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;

import org.eclipse.emf.ecore.EClass;

public class GlobalConfigurationHandleImpl extends SimpleItemHandleImpl implements GlobalConfigurationHandle {
	/** @generated */

	protected int ALL_FLAGS = 0;

	/** @generated */
	protected GlobalConfigurationHandleImpl() {
		super();
	}

	/** @generated */
	protected EClass eStaticClass() {
		return GlobalConfigurationModelPackage.Literals.GLOBAL_CONFIGURATION_HANDLE;
	}

}
