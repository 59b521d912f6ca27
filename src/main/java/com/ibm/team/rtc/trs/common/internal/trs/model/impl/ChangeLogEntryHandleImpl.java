/*
 * Handle type for change log entries: an otherwise empty SimpleItemHandleImpl subclass whose only
 * behaviour is reporting CHANGE_LOG_ENTRY_HANDLE as its EMF static class.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.ecore.EClass;

public class ChangeLogEntryHandleImpl extends SimpleItemHandleImpl implements ChangeLogEntryHandle {

	protected int ALL_FLAGS = 0;

	protected ChangeLogEntryHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TrsPackage.Literals.CHANGE_LOG_ENTRY_HANDLE;
	}

} //ChangeLogEntryHandleImpl
