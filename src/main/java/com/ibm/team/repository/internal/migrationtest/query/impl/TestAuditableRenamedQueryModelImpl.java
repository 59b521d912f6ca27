package com.ibm.team.repository.internal.migrationtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.migrationtest.query.BaseTestAuditableRenamedQueryModel;

/**
 * Model query implementation of a Auditable.
 * 
 */
public class TestAuditableRenamedQueryModelImpl extends AuditableQueryModelImpl implements BaseTestAuditableRenamedQueryModel.ManyTestAuditableRenamedQueryModel, BaseTestAuditableRenamedQueryModel.TestAuditableRenamedQueryModel  {

    /**
     * Creates a empty query model for the specified <code>anExtent</code> and <code>aField</code> of the enclosing model object.
     * 
     * @param anExtent query path of the enclosing model objects extent
     * @param aField the current field within the enclosing model object 
     */
    public TestAuditableRenamedQueryModelImpl(IQueryPath anExtent, String aField) {
    	// Java requires this call to run first, so the inherited _implementation is used only
    	// after it.
    	super(anExtent, aField);
    				
	
    				// The name string must stay in step with the TestAuditableRenamed model type
    				// in the same namespace.
    				_implementation.setItemType("TestAuditableRenamed", "com.ibm.team.migration.tests")
	;
    	    }
}
