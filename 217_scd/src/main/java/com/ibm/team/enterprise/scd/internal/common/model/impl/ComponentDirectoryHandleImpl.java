/*
 * A handle type for component directories that adds nothing to SimpleItemHandleImpl except
 * reporting COMPONENT_DIRECTORY_HANDLE from ScdPackage as its EMF class.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ComponentDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ComponentDirectoryHandleImpl extends SimpleItemHandleImpl  implements ComponentDirectoryHandle
{
	protected int ALL_FLAGS = 0;

	protected ComponentDirectoryHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.COMPONENT_DIRECTORY_HANDLE;
	}

}
