/*
 * Query model for a data set, built as a helper model reached from another model under a field
 * name, with two string query fields, snapshot and table. Both fields are created in
 * initProperties, registered by name in the list and map passed in, and then returned as they are
 * by their accessors.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class DataSetQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseDataSetQueryModel.ManyDataSetQueryModel, com.ibm.team.reports.common.internal.query.BaseDataSetQueryModel.DataSetQueryModel, com.ibm.team.reports.common.query.IBaseDataSetQueryModel.IManyDataSetQueryModel, com.ibm.team.reports.common.query.IBaseDataSetQueryModel.IDataSetQueryModel {

    public DataSetQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
    }

    private com.ibm.team.repository.common.internal.querypath.StringField snapshot;

    /**
     * Returns null until initProperties has run, because the field is assigned nowhere else; the
     * same holds for table().
     */
    public com.ibm.team.repository.common.internal.querypath.StringField snapshot() {
        return snapshot;
    }

    private com.ibm.team.repository.common.internal.querypath.StringField table;

    public com.ibm.team.repository.common.internal.querypath.StringField table() {
        return table;
    }

    /**
     * Calls super first so inherited properties are registered before these; each StringField is
     * bound to _implementation under the same string used as its list entry and map key.
     */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        snapshot = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "snapshot");
        allFieldNames.add("snapshot");
        allFields.put("snapshot", snapshot);
        table = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "table");
        allFieldNames.add("table");
        allFields.put("table", table);
    }
}
