package com.ibm.team.tpt.internal.common.Impex.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle;

import org.eclipse.emf.ecore.EClass;

public class ImportRequestHandleImpl extends SimpleItemHandleImpl implements ImportRequestHandle {
	protected int ALL_FLAGS = 0;

	protected ImportRequestHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ImpexPackage.Literals.IMPORT_REQUEST_HANDLE;
	}

} //ImportRequestHandleImpl
