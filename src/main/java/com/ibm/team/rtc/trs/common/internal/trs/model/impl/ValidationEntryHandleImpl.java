/*
 * Names the EMF class of a handle that points to a validation entry; all handle behaviour comes
 * from SimpleItemHandleImpl, and instances are made by TrsFactoryImpl, including in
 * getValidationEntry.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;

import org.eclipse.emf.ecore.EClass;

public class ValidationEntryHandleImpl extends SimpleItemHandleImpl implements ValidationEntryHandle {

	protected int ALL_FLAGS = 0;

	protected ValidationEntryHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TrsPackage.Literals.VALIDATION_ENTRY_HANDLE;
	}

}
