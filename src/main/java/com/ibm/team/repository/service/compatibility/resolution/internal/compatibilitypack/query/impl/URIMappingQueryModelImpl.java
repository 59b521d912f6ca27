/*
 * Implements both URIMapping query model variants in one class over the auditable query model. The
 * uri and eTag string fields are built and registered in initProperties. The item reference is
 * only listed there, and item() creates it on first use, either when called directly or when
 * getReference is asked for it by name.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.query.BaseURIMappingQueryModel;

public class URIMappingQueryModelImpl
    extends AuditableQueryModelImpl implements BaseURIMappingQueryModel.ManyURIMappingQueryModel, BaseURIMappingQueryModel.URIMappingQueryModel {
    
    public URIMappingQueryModelImpl(IQueryPath anExtent, String aField){
        super(anExtent, aField);
        // Sets the item type this model queries on the shared _implementation path.
        _implementation.setItemType("URIMapping", "com.ibm.team.compatibilitypack");
    }
    
    private StringField uri;
    
    /**
     * Null until initProperties has assigned it; the same holds for eTag.
     */
    public StringField uri() {
        return this.uri;
    }
    
    private StringField eTag;
    
    public StringField eTag() {
        return this.eTag;
    }
    
    private ItemHandleQueryModelImpl item;
    
    public ItemHandleQueryModelImpl item() {
        // Locking on this makes concurrent first callers share one instance rather than each
        // building its own.
        synchronized(this) {
            if (this.item == null) {
                this.item = new ItemHandleQueryModelImpl(_implementation, "item");
            }
            return this.item;
        }
    }
    
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields){
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.uri = new StringField(_implementation, "uri");
        allFieldNames.add("uri");
        allFields.put("uri",  this.uri);
        this.eTag = new StringField(_implementation, "eTag");
        allFieldNames.add("eTag");
        allFields.put("eTag",  this.eTag);
        // Only the name is recorded; the model itself comes lazily from item() via getReference.
        allReferenceNames.add("item");
    }
    
    protected AbstractQueryPathModel getReference(String name) {
        if ("item".equals(name)) {
            return item();
        }
        return super.getReference(name);
    }
    
}
