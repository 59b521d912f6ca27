/*
 * Builds the query model for a log attachment helper, which exposes two string fields, name and
 * description. initProperties first lets the superclass register its properties and then creates
 * both fields on the shared _implementation path. The getters only read what initProperties
 * stored, so they return null until it has run.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogAttachmentQueryModel;

import java.util.List;
import java.util.Map;

public class LogAttachmentQueryModelImpl extends HelperQueryModelImpl implements BaseLogAttachmentQueryModel.ManyLogAttachmentQueryModel, BaseLogAttachmentQueryModel.LogAttachmentQueryModel
{
    private StringField name;
    private StringField description;

    public LogAttachmentQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public StringField name()
    {
        return this.name;
    }

    public StringField description()
    {
        return this.description;
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // Each field is built on the shared _implementation path and then recorded under the same
        // key in both allFieldNames and allFields. The key and the name passed to StringField must
        // match.
        this.name = new StringField(this._implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", this.name);

        this.description = new StringField(this._implementation, "description");
        allFieldNames.add("description");
        allFields.put("description", this.description);
    }
}
