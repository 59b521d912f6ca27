/*
 * Builds the query model for a log contributor on top of the party model, adding emailAddress and
 * userId string fields. The constructor tags the item type, and initProperties appends the two
 * fields after whatever the party superclass registers. The getters return null until
 * initProperties has run.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel;

import java.util.List;
import java.util.Map;

public class LogContributorQueryModelImpl extends PartyQueryModelImpl implements BaseLogContributorQueryModel.ManyLogContributorQueryModel, BaseLogContributorQueryModel.LogContributorQueryModel
{
    private StringField emailAddress;
    private StringField userId;

    public LogContributorQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // This runs after super(...) returns, so the type name and namespace set here are applied
        // after anything the party constructor sets on the same implementation.
        this._implementation.setItemType("LogContributor", "com.ibm.team.repository.tests");
    }

    public StringField emailAddress()
    {
        return this.emailAddress;
    }

    public StringField userId()
    {
        return this.userId;
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // The fields are appended after the superclass call, so the inherited party names come
        // first in allFieldNames.
        this.emailAddress = new StringField(this._implementation, "emailAddress");
        allFieldNames.add("emailAddress");
        allFields.put("emailAddress", this.emailAddress);

        this.userId = new StringField(this._implementation, "userId");
        allFieldNames.add("userId");
        allFields.put("userId", this.userId);
    }
}
