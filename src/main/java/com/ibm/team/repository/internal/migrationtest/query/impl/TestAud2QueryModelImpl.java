package com.ibm.team.repository.internal.migrationtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.migrationtest.query.BaseTestAud2QueryModel;

/**
 * Model query implementation of a Auditable.
 * 
 */
public class TestAud2QueryModelImpl extends AuditableQueryModelImpl implements BaseTestAud2QueryModel.ManyTestAud2QueryModel, BaseTestAud2QueryModel.TestAud2QueryModel  {

    /**
     * Creates a empty query model for the specified <code>anExtent</code> and <code>aField</code> of the enclosing model object.
     * 
     * @param anExtent query path of the enclosing model objects extent
     * @param aField the current field within the enclosing model object 
     */
    public TestAud2QueryModelImpl(IQueryPath anExtent, String aField) {
    	super(anExtent, aField);
    				
	
    				// Sets the item type name and namespace that this query model stands for. Both
    				// strings must name the TestAud2 type, or queries built from this model target
    				// another type.
    				_implementation.setItemType("TestAud2", "com.ibm.team.migration.tests")
	;
    	    }
}
