/*
 * Implements the validity context query model for both many and single use. The constructor tags
 * the path with the ValidityContext item type, and initProperties adds the one name field to the
 * caller's name list and field map.
 */
package com.ibm.team.repository.service.internal.validitymodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityContextQueryModel;

import java.util.List;
import java.util.Map;

public class ValidityContextQueryModelImpl extends SimpleItemQueryModelImpl implements BaseValidityContextQueryModel.ManyValidityContextQueryModel, BaseValidityContextQueryModel.ValidityContextQueryModel {
    public ValidityContextQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ValidityContext", "com.ibm.team.validity");
    }
    private StringField name;
    public StringField name() { return name; }
    /**
     * Super runs first so inherited entries come before name; nothing is added to
     * allReferenceNames because this type declares no references.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
    }
}
