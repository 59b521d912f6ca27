/*
 * Implements the validity profile query model on the auditable base for both many and single use.
 * The constructor tags the path with the ValidityProfile item type. initProperties then creates
 * the name and description string fields and adds each to the caller's name list and field map.
 */
package com.ibm.team.repository.service.internal.validitymodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityProfileQueryModel;

import java.util.List;
import java.util.Map;

public class ValidityProfileQueryModelImpl extends AuditableQueryModelImpl implements BaseValidityProfileQueryModel.ManyValidityProfileQueryModel, BaseValidityProfileQueryModel.ValidityProfileQueryModel {
    public ValidityProfileQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ValidityProfile", "com.ibm.team.validity");
    }
    private StringField name;
    public StringField name() { return name; }
    private StringField description;
    public StringField description() { return description; }
    /**
     * Super runs first so inherited auditable entries come before name and description, and no
     * references are added. The getters such as name() return null until this method has run.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        description = new StringField(_implementation, "description");
        allFieldNames.add("description");
        allFields.put("description", description);
    }
}
