/*
 * Builds the query model for a task within a log event. It has a single string field, description,
 * which initProperties creates and registers, and the getter returns null until that has happened.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogEventTaskQueryModel;

import java.util.List;
import java.util.Map;

public class LogEventTaskQueryModelImpl extends HelperQueryModelImpl implements BaseLogEventTaskQueryModel.ManyLogEventTaskQueryModel, BaseLogEventTaskQueryModel.LogEventTaskQueryModel
{
    private StringField description;

    public LogEventTaskQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public StringField description()
    {
        return this.description;
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // Registering under "description" in both the list and the map keeps lookups by name
        // consistent with the order of field names.
        this.description = new StringField(this._implementation, "description");
        allFieldNames.add("description");
        allFields.put("description", this.description);
    }
}
