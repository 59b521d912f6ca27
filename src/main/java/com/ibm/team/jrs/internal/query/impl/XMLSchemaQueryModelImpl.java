/*
 * Describes a queryable XMLSchema item built on the simple item model, exposing namespace and
 * uriFriendlyNamespace as string fields. The constructor sets the item type after the base is
 * initialized. initProperties creates the two fields and registers them by name. The accessors
 * return these instances, which are null before initProperties runs.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseXMLSchemaQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class XMLSchemaQueryModelImpl extends SimpleItemQueryModelImpl implements BaseXMLSchemaQueryModel.ManyXMLSchemaQueryModel,
                                                                                 BaseXMLSchemaQueryModel.XMLSchemaQueryModel {
	private StringField namespace;
	
	private StringField uriFriendlyNamespace;
	
    public XMLSchemaQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // The item type is set after super returns, so the path is bound to items of type
        // XMLSchema in the com.ibm.team.jrs namespace.
        _implementation.setItemType("XMLSchema", "com.ibm.team.jrs"); 
    }
    
    public StringField namespace() 
    {
        return this.namespace;
    }
    
    public StringField uriFriendlyNamespace() 
    {
        return this.uriFriendlyNamespace;
    }
    
    /**
     * Inherited simple-item properties are registered first by super. The two string fields are
     * then appended to allFieldNames and put into allFields under their constructor names.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.namespace = new StringField(_implementation, "namespace");
        allFieldNames.add("namespace");
        allFields.put("namespace", namespace);
        
        this.uriFriendlyNamespace = new StringField(_implementation, "uriFriendlyNamespace");
        allFieldNames.add("uriFriendlyNamespace");
        allFields.put("uriFriendlyNamespace", uriFriendlyNamespace);
        
    }
}
