/*
 * Concrete handle object for an item container. It keeps no state of its own and reports
 * ITEM_CONTAINER_HANDLE as its static EClass, so reflective EMF access to it uses that class's
 * metadata.
 */
package com.ibm.team.containers.common.internal.impl;

import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.containers.common.internal.ItemContainerHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Item Container Handle</b></em>'.
 */
public class ItemContainerHandleImpl extends SimpleItemHandleImpl implements
		ItemContainerHandle {
	protected int ALL_FLAGS = 0;

	protected ItemContainerHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ContainersPackage.Literals.ITEM_CONTAINER_HANDLE;
	}

} //ItemContainerHandleImpl
