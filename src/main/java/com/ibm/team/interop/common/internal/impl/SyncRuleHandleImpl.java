/*
 * Serializable handle type that adds no features of its own and only reports SYNC_RULE_HANDLE as
 * its EMF class.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.SyncRuleHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import java.io.Serializable;

import org.eclipse.emf.ecore.EClass;

public class SyncRuleHandleImpl extends AuditableHandleImpl implements SyncRuleHandle, Serializable {
	protected int ALL_FLAGS = 0;

	protected SyncRuleHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InteropPackage.Literals.SYNC_RULE_HANDLE;
	}

	/**
	 * Fixed stream ID keeps the serialized form's class identity stable when this class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 3190643429146736648L;

} //SyncRuleHandleImpl
