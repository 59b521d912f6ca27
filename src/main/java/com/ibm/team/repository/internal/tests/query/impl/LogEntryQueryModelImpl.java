/*
 * Builds the query model for a log entry, with a date-time field time and a reference who to a
 * contributor. The time field is built eagerly in initProperties. For who, only the reference name
 * is registered there, and the contributor model is created on first use by who(). getReference
 * maps the name "who" to that accessor and passes any other name to the superclass.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogEntryQueryModel;

import java.util.List;
import java.util.Map;

public class LogEntryQueryModelImpl extends HelperQueryModelImpl implements BaseLogEntryQueryModel.ManyLogEntryQueryModel, BaseLogEntryQueryModel.LogEntryQueryModel
{
    private DateTimeField time;
    private ContributorQueryModelImpl who;

    public LogEntryQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public DateTimeField time()
    {
        return this.time;
    }

    /**
     * Creates the contributor sub-model the first time it is asked for and returns the same
     * instance afterwards. Holding the lock on this means two threads calling at once still share
     * a single instance.
     */
    public ContributorQueryModelImpl who()
    {
        synchronized (this)
        {
            if (this.who == null)
            {
                this.who = new ContributorQueryModelImpl(this._implementation, "who");
            }
            return this.who;
        }
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        this.time = new DateTimeField(this._implementation, "time");
        allFieldNames.add("time");
        allFields.put("time", this.time);

        // Only the name is recorded here. The reference model itself is built by who() when the
        // reference is first requested.
        allReferenceNames.add("who");
    }

    /**
     * Resolves a reference by name. For example, "who" returns who(), creating it if needed, while
     * an unknown name such as "owner" falls through to super.getReference.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("who".equals(name))
        {
            return who();
        }
        return super.getReference(name);
    }
}
