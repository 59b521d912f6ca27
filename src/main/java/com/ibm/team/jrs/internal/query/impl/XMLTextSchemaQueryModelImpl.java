/*
 * Describes a queryable XMLTextSchema item built on the simple item model, adding a single uri
 * string field. The constructor sets the item type once the base has been built. initProperties
 * creates uri and registers it in the caller's name list and field map.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseXMLTextSchemaQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class XMLTextSchemaQueryModelImpl extends SimpleItemQueryModelImpl implements BaseXMLTextSchemaQueryModel.ManyXMLTextSchemaQueryModel,
                                                                                 BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel {
	private StringField uri;
	
    public XMLTextSchemaQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Binds this path to the XMLTextSchema item type in the com.ibm.team.jrs namespace, after
        // super has set up _implementation.
        _implementation.setItemType("XMLTextSchema", "com.ibm.team.jrs"); 
    }
    
    public StringField uri() 
    {
        return this.uri;
    }
    
    /**
     * Calls super first, then registers uri under the same name in both allFieldNames and
     * allFields.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.uri = new StringField(_implementation, "uri");
        allFieldNames.add("uri");
        allFields.put("uri", uri);
        
    }
}
