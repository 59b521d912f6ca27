package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle for a routed item. It declares no features of its own, so only the EClass below sets it
 * apart from the base handle.
 */
public class RoutedItemHandleImpl extends SimpleItemHandleImpl implements
		RoutedItemHandle {
	/**
	 * All the flags indicating the status of simple attributes and embedded
	 * items
	 * 
	 */
	protected int ALL_FLAGS = 0;

	protected RoutedItemHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.ROUTED_ITEM_HANDLE;
	}

} // RoutedItemHandleImpl
