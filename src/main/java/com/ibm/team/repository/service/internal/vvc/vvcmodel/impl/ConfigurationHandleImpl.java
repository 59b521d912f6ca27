/*
 * Handle type for configurations, built on the simple-item handle base with no attributes of its
 * own; EMF reflection resolves its features through the CONFIGURATION_HANDLE metaclass, and
 * ALL_FLAGS stays 0 because no bits are defined here.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Configuration Handle</b></em>'.
 */
public class ConfigurationHandleImpl
	extends SimpleItemHandleImpl
	implements ConfigurationHandle
{

	@SuppressWarnings("hiding")
	protected int ALL_FLAGS = 0;

	protected ConfigurationHandleImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return VvcmodelPackage.Literals.CONFIGURATION_HANDLE;
	}

} // ConfigurationHandleImpl
