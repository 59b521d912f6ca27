/*
 * Minimal EMF handle type for a deliver session item: its behaviour comes from
 * SimpleItemHandleImpl, and this subclass only ties instances to the DELIVER_SESSION_HANDLE EClass
 * through eStaticClass.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

public class DeliverSessionHandleImpl extends SimpleItemHandleImpl implements DeliverSessionHandle {

	protected DeliverSessionHandleImpl() {
		super();
	}

	protected int ALL_FLAGS = 0;

	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.DELIVER_SESSION_HANDLE;
	}

} //DeliverSessionHandleImpl
