/*
 * Query model for a helper holding one string value: initProperties creates the value field and
 * registers it by name in both the name list and the field map, and value() returns that field.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseStringHelperQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class StringHelperQueryModelImpl extends HelperQueryModelImpl
	implements BaseStringHelperQueryModel.ManyStringHelperQueryModel, BaseStringHelperQueryModel.StringHelperQueryModel
{
    public StringHelperQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    /**
     * Returns null until initProperties has assigned the field.
     */
    public StringField value()
    {
        return value;
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        value = new StringField(_implementation, "value");
		// Uses the same key for the list entry and the map entry, so lookups by name find this
		// field.
		allFieldNames.add("value");
		allFields.put("value", value);
    }

    private StringField value;
}
