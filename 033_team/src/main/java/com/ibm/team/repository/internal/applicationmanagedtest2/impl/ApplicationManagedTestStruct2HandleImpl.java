/*
 * Concrete handle class for the test struct item; it adds nothing to its simple item handle
 * superclass except reporting its EMF metaclass.
 */
package com.ibm.team.repository.internal.applicationmanagedtest2.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.applicationmanagedtest2.ApplicationManagedTestStruct2Handle;
import com.ibm.team.repository.internal.applicationmanagedtest2.Applicationmanagedtest2Package;

import org.eclipse.emf.ecore.EClass;

public class ApplicationManagedTestStruct2HandleImpl extends SimpleItemHandleImpl implements ApplicationManagedTestStruct2Handle {

	
	protected int ALL_FLAGS;
	protected ApplicationManagedTestStruct2HandleImpl() {
		super();
		
	}

	@Override
	protected EClass eStaticClass() {
		// This EClass comes from the package singleton through Literals, so its feature count is
		// four.
		return Applicationmanagedtest2Package.Literals.APPLICATION_MANAGED_TEST_STRUCT2_HANDLE;
	}

}
