/*
 * Model class for a routed project area handle that declares no features of its own; eStaticClass
 * only tells EMF which ServersplitPackage class describes it, and all other behaviour comes from
 * SimpleItemHandleImpl.
 */
package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EClass;

public class RoutedProjectAreaHandleImpl extends SimpleItemHandleImpl implements
		RoutedProjectAreaHandle {
	/**
	 * All the flags indicating the status of simple attributes and embedded
	 * items
	 * 
	 */
	protected int ALL_FLAGS = 0;

	protected RoutedProjectAreaHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.ROUTED_PROJECT_AREA_HANDLE;
	}

} // RoutedProjectAreaHandleImpl
