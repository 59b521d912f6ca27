package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.CompilePackageHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a compile package.
 */
public class CompilePackageHandleImpl extends AuditableHandleImpl implements CompilePackageHandle {
	protected CompilePackageHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMPILE_PACKAGE_HANDLE;
	}
}
