/*
 * Handle implementation for TestAuditableRenamed items. It adds no features of its own and differs
 * from AuditableHandleImpl only in reporting TEST_AUDITABLE_RENAMED_HANDLE as its static EMF
 * class.
 */
package com.ibm.team.repository.internal.migrationtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.migrationtest.MigrationtestPackage;
import com.ibm.team.repository.internal.migrationtest.TestAuditableRenamedHandle;

import org.eclipse.emf.ecore.EClass;

public class TestAuditableRenamedHandleImpl extends AuditableHandleImpl implements TestAuditableRenamedHandle {

	protected  int ALL_FLAGS = 0;

	protected TestAuditableRenamedHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return MigrationtestPackage.Literals.TEST_AUDITABLE_RENAMED_HANDLE;
	}

} //TestAuditableRenamedHandleImpl
