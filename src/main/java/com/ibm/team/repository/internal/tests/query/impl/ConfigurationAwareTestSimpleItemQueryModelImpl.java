/*
 * Implements the simple item test query model with one string field, data; it matches the
 * auditable variant line for line except for the superclass it extends and the type name passed to
 * setItemType.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestSimpleItemQueryModel;

import java.util.List;
import java.util.Map;

public class ConfigurationAwareTestSimpleItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseConfigurationAwareTestSimpleItemQueryModel.ManyConfigurationAwareTestSimpleItemQueryModel, BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel {
    private StringField data;
    
    public ConfigurationAwareTestSimpleItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ConfigurationAwareTestSimpleItem", "com.ibm.team.repository.tests");
    }
    
    public StringField data() {
        return data;
    }
    
    /**
     * Calls super first so inherited names come before data in allFieldNames; the list and map
     * must stay in step, with each name in the list also a key in the map.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        data = new StringField(_implementation, "data");
        allFieldNames.add("data");
        allFields.put("data", data);
    }
}
