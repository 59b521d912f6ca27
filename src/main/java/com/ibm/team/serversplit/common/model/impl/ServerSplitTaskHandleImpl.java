package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Server Split Task Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ServerSplitTaskHandleImpl extends SimpleItemHandleImpl implements
		ServerSplitTaskHandle {
	/**
	 * Bit flags for generated feature state.
	 * <!-- begin-user-doc --> <!-- end-user-doc--> 
	 * @generated
	 * @ordered
	 */
		protected int ALL_FLAGS = 0;

	protected ServerSplitTaskHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.SERVER_SPLIT_TASK_HANDLE;
	}

} //ServerSplitTaskHandleImpl
