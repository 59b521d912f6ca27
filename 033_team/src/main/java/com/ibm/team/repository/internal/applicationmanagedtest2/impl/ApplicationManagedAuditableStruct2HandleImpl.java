/*
 * Concrete handle class for the auditable struct item; it keeps no state beyond its superclass and
 * only tells EMF reflection which metaclass it belongs to.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedAuditableStruct2Handle;
import com.ibm.team.repository.internal.applicationmanagedtest2.Applicationmanagedtest2Package;

import org.eclipse.emf.ecore.EClass;

public class ApplicationManagedAuditableStruct2HandleImpl extends AuditableHandleImpl implements ApplicationManagedAuditableStruct2Handle {
	protected int ALL_FLAGS;
	protected ApplicationManagedAuditableStruct2HandleImpl() {
		super();

	}

	@Override
	protected EClass eStaticClass() {
		// Read from the Literals interface, which takes it from the package singleton, so the
		// package must be initialized first.
		return Applicationmanagedtest2Package.Literals.APPLICATION_MANAGED_AUDITABLE_STRUCT2_HANDLE;
	}
}
