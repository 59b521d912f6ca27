/*
 * Implements both the single and many query model variants with one class. The constructor tags
 * the underlying implementation with an item type name and its namespace. initProperties builds
 * one StringField per attribute and records it under the same name in the name list and field map
 * passed in; the accessors return those instances.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;

import java.util.List;
import java.util.Map;

public class GlobalConfigurationQueryModelImpl
    extends SimpleItemQueryModelImpl
    implements BaseGlobalConfigurationQueryModel.ManyGlobalConfigurationQueryModel,BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel
{
    private StringField etag;
    private StringField configurationURI;

    public GlobalConfigurationQueryModelImpl( IQueryPath anExtent, String aField )
    {
        super( anExtent, aField );
        _implementation.setItemType("GlobalConfiguration","com.ibm.team.globalconfiguration");
    }

    /**
     * Returns null until initProperties has assigned the field.
     */
    public StringField etag() 
    {
        return etag;
    }

    public StringField configurationURI() 
    {
        return configurationURI;
    }

    protected void initProperties( List allFieldNames, List allReferenceNames, Map allFields )
    {
        // The superclass registers its own fields first, so the inherited names come before etag
        // and configurationURI in allFieldNames.
        super.initProperties( allFieldNames, allReferenceNames, allFields );
        etag = new StringField( _implementation, "etag" );        
        // The name added here must match the one given to the StringField and the map key, so that
        // a lookup by name finds this field.
        allFieldNames.add("etag");
        allFields.put("etag", etag);
        configurationURI = new StringField( _implementation, "configurationURI" );        
        allFieldNames.add("configurationURI");
        allFields.put("configurationURI", configurationURI);
    }

}
