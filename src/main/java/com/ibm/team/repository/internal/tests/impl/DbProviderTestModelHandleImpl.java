/*
 * Gives the DB provider test model's handle type a concrete EMF class that declares no features,
 * reports DB_PROVIDER_TEST_MODEL_HANDLE as its EClass and inherits the rest from
 * AuditableHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.DbProviderTestModelHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class DbProviderTestModelHandleImpl extends AuditableHandleImpl implements DbProviderTestModelHandle {
    protected int ALL_FLAGS = 0;
    
    protected DbProviderTestModelHandleImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.DB_PROVIDER_TEST_MODEL_HANDLE;
    }
}
