/*
 * Implements the mapping query model as one class serving both the many-valued and single-valued
 * interfaces. The constructor sets the item type on the path object built by the superclass.
 * initProperties then creates the two string fields and records each under its name in the list
 * and map the caller passes in.
 */
package com.ibm.team.repository.service.internal.validitymodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseContentHashToVersionMappingQueryModel;

import java.util.List;
import java.util.Map;

public class ContentHashToVersionMappingQueryModelImpl extends SimpleItemQueryModelImpl implements BaseContentHashToVersionMappingQueryModel.ManyContentHashToVersionMappingQueryModel, BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel {
    public ContentHashToVersionMappingQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ContentHashToVersionMapping", "com.ibm.team.validity");
    }
    private StringField contentHash;
    /**
     * Returns null until initProperties has assigned the field, and likewise for version().
     */
    public StringField contentHash() { return contentHash; }
    private StringField version;
    public StringField version() { return version; }
    /**
     * Calls super first so inherited fields are added before this type's two. Each name goes into
     * allFieldNames, and the same field object goes into allFields keyed by that name.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        contentHash = new StringField(_implementation, "contentHash");
        allFieldNames.add("contentHash");
        allFields.put("contentHash", contentHash);
        version = new StringField(_implementation, "version");
        allFieldNames.add("version");
        allFields.put("version", version);
    }
}
