/*
 * Implements the auditable test query model by adding one string field, data, to the inherited
 * properties. The constructor tags the path implementation with an item type. initProperties
 * creates the field and registers it in both the ordered name list and the name-to-field map,
 * after the superclass has registered its own.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseConfigurationAwareTestAuditableQueryModel;

import java.util.List;
import java.util.Map;

public class ConfigurationAwareTestAuditableQueryModelImpl extends AuditableQueryModelImpl implements BaseConfigurationAwareTestAuditableQueryModel.ManyConfigurationAwareTestAuditableQueryModel, BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel {
    private StringField data;
    
    public ConfigurationAwareTestAuditableQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ConfigurationAwareTestAuditable", "com.ibm.team.repository.tests");
    }
    
    /**
     * Returns null until initProperties has assigned the field.
     */
    public StringField data() {
        return data;
    }
    
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        data = new StringField(_implementation, "data");
        allFieldNames.add("data");
        allFields.put("data", data);
    }
}
