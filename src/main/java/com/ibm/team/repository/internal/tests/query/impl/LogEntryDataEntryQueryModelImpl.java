/*
 * Builds the query model for a key/value data entry of a log entry. It exposes two string fields,
 * key and value, which initProperties creates on the shared path and registers by name. Until that
 * method runs, both getters return null.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogEntryDataEntryQueryModel;

import java.util.List;
import java.util.Map;

public class LogEntryDataEntryQueryModelImpl extends HelperQueryModelImpl implements BaseLogEntryDataEntryQueryModel.ManyLogEntryDataEntryQueryModel, BaseLogEntryDataEntryQueryModel.LogEntryDataEntryQueryModel
{
    private StringField key;
    private StringField value;

    public LogEntryDataEntryQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public StringField key()
    {
        return this.key;
    }

    public StringField value()
    {
        return this.value;
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        // The superclass registers its own properties first. Only then are key and value appended,
        // each under a name identical to the one given to its StringField.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        this.key = new StringField(this._implementation, "key");
        allFieldNames.add("key");
        allFields.put("key", this.key);

        this.value = new StringField(this._implementation, "value");
        allFieldNames.add("value");
        allFields.put("value", this.value);
    }
}
