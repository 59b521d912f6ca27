/*
 * Concrete handle for the root item. It adds no state or features of its own and only reports its
 * EMF class through eStaticClass, so every feature it has comes from AuditableHandleImpl.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

import org.eclipse.emf.ecore.EClass;

public class NestedHelperListsHandleImpl extends AuditableHandleImpl implements
		NestedHelperListsHandle {

	private static final long serialVersionUID = 1L;

	protected int ALL_FLAGS = 0;

	protected NestedHelperListsHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return NestedhelperlistsPackage.Literals.NESTED_HELPER_LISTS_HANDLE;
	}
}
