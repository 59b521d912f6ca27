package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Server Split Activity Handle</b></em>'.
 */
public class ServerSplitActivityHandleImpl extends SimpleItemHandleImpl implements ServerSplitActivityHandle {
	/**
	 * All the flags indicating the status of simple attributes and embedded
	 * items
	 * 
	 */
	protected int ALL_FLAGS = 0;

	protected ServerSplitActivityHandleImpl() {
		super();
	}

	/**
	 * This is the only member that differs from the base handle. It ties the handle to its EClass,
	 * and the class adds no features or set bits.
	 */
	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.SERVER_SPLIT_ACTIVITY_HANDLE;
	}

} // ServerSplitActivityHandleImpl
