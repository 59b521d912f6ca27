/*
 * A handle type for dependencies that adds nothing to SimpleItemHandleImpl beyond naming
 * DEPENDENCY_HANDLE from ScdPackage as the EMF class it reports.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.DependencyHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class DependencyHandleImpl extends SimpleItemHandleImpl   implements DependencyHandle
{
	protected int ALL_FLAGS = 0;

	protected DependencyHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.DEPENDENCY_HANDLE;
	}

}
