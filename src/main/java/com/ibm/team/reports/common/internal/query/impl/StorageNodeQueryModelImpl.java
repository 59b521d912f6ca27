/*
 * Query model for StorageNode items with three string fields, type, key and subKey, and no
 * references of its own. All three are created in initProperties, each bound to _implementation
 * under its name, appended to allFieldNames and put into allFields, and their accessors return
 * them unchanged.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class StorageNodeQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseStorageNodeQueryModel.ManyStorageNodeQueryModel, com.ibm.team.reports.common.internal.query.BaseStorageNodeQueryModel.StorageNodeQueryModel, com.ibm.team.reports.common.query.IBaseStorageNodeQueryModel.IManyStorageNodeQueryModel, com.ibm.team.reports.common.query.IBaseStorageNodeQueryModel.IStorageNodeQueryModel {

    public StorageNodeQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
        _implementation.setItemType("StorageNode", "com.ibm.team.reports");
    }

    private com.ibm.team.repository.common.internal.querypath.StringField type;

    /**
     * Like key() and subKey(), returns null if called before initProperties, as the fields are
     * assigned nowhere else.
     */
    public com.ibm.team.repository.common.internal.querypath.StringField type() {
        return type;
    }

    private com.ibm.team.repository.common.internal.querypath.StringField key;

    public com.ibm.team.repository.common.internal.querypath.StringField key() {
        return key;
    }

    private com.ibm.team.repository.common.internal.querypath.StringField subKey;

    public com.ibm.team.repository.common.internal.querypath.StringField subKey() {
        return subKey;
    }

    /**
     * Calls super first so inherited fields precede these in allFieldNames; this class then
     * appends type, key and subKey in that order, with map keys equal to the names. getReference
     * is not overridden, so every reference lookup goes to the superclass.
     */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        type = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "type");
        allFieldNames.add("type");
        allFields.put("type", type);
        key = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "key");
        allFieldNames.add("key");
        allFields.put("key", key);
        subKey = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "subKey");
        allFieldNames.add("subKey");
        allFields.put("subKey", subKey);
    }
}
