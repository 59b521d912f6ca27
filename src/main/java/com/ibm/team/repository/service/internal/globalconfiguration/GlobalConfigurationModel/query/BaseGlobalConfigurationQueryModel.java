/*
 * Declares a query model for global configuration items that adds two string fields, etag and
 * configurationURI, to the simple-item query fields. A single-item variant and a many-item variant
 * share these accessors, and a shared root instance serves as the starting point for queries.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.impl.GlobalConfigurationQueryModelImpl;

public interface BaseGlobalConfigurationQueryModel 
    extends BaseSimpleItemQueryModel
{

    
    public IStringField etag();

    public IStringField configurationURI();

    
    public static interface GlobalConfigurationQueryModel 
        extends BaseGlobalConfigurationQueryModel , ISingleItemQueryModel
    {
    	/**
    	 * Built with a null extent and a null field name, making it the top of a query path rather
    	 * than a reference reached from another item.
    	 */
    	public static GlobalConfigurationQueryModel ROOT = new GlobalConfigurationQueryModelImpl( null, null );
    }
    
    /**
     * Adds no members of its own; it only pairs the shared fields with the many-item query
     * behaviour.
     */
    public static interface ManyGlobalConfigurationQueryModel
        extends BaseGlobalConfigurationQueryModel , IManyItemQueryModel
    {
    }

}
