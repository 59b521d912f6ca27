/*
 * Declares no features of its own: it reports RESOURCE_HANDLE from the package literals as its EMF
 * class and inherits all other behaviour from AuditableHandleImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.ResourceHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ResourceHandleImpl extends AuditableHandleImpl implements ResourceHandle {
	protected int ALL_FLAGS = 0;

	protected ResourceHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return JrsPackage.Literals.RESOURCE_HANDLE;
	}

}
