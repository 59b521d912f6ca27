/*
 * Handle for file source code data whose only own behavior is naming its EClass from ScdPackage;
 * all other handle behavior comes from SimpleItemHandleImpl.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.FileSourceCodeDataHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class FileSourceCodeDataHandleImpl extends SimpleItemHandleImpl implements FileSourceCodeDataHandle {
	protected int ALL_FLAGS = 0;

	protected FileSourceCodeDataHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.FILE_SOURCE_CODE_DATA_HANDLE;
	}

}
