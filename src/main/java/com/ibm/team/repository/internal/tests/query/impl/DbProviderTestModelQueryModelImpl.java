/*
 * Implements the database provider test model query over an auditable item with four string
 * fields. In initProperties each field goes through the same three steps: build a StringField
 * bound to _implementation under its name, append that name to allFieldNames, and store the field
 * in allFields under the same key. The accessors only read these fields, so they stay null until
 * initProperties has run.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseDbProviderTestModelQueryModel;

import java.util.List;
import java.util.Map;

public class DbProviderTestModelQueryModelImpl extends AuditableQueryModelImpl implements BaseDbProviderTestModelQueryModel.ManyDbProviderTestModelQueryModel, BaseDbProviderTestModelQueryModel.DbProviderTestModelQueryModel {
    private StringField testAddColumn;
    
    private StringField queryable;
    
    private StringField queryableUnique;
    
    private StringField makeNullable;
    
    public DbProviderTestModelQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the implementation with this model's item type name.
        _implementation.setItemType("DbProviderTestModel", "com.ibm.team.repository.tests");
    }
    
    public StringField testAddColumn() {
        return testAddColumn;
    }
    
    public StringField queryable() {
        return queryable;
    }
    
    public StringField queryableUnique() {
        return queryableUnique;
    }
    
    public StringField makeNullable() {
        return makeNullable;
    }
    
    /**
     * After super, the four names are appended in the order testAddColumn, queryable,
     * queryableUnique, makeNullable; if the inherited list holds n names, these end up at
     * positions n through n+3.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        testAddColumn = new StringField(_implementation, "testAddColumn");
        allFieldNames.add("testAddColumn");
        allFields.put("testAddColumn", testAddColumn);
        queryable = new StringField(_implementation, "queryable");
        allFieldNames.add("queryable");
        allFields.put("queryable", queryable);
        queryableUnique = new StringField(_implementation, "queryableUnique");
        allFieldNames.add("queryableUnique");
        allFields.put("queryableUnique", queryableUnique);
        makeNullable = new StringField(_implementation, "makeNullable");
        allFieldNames.add("makeNullable");
        allFields.put("makeNullable", makeNullable);
    }
}
