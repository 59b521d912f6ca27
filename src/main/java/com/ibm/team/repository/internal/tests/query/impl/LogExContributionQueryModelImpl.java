/*
 * Builds the query model for the LogExContribution item type on top of the auditable model. It
 * adds a numeric priority field and two references: owningTeam, to a team model, and children, a
 * many-valued reference back to this same type. The priority field is created in initProperties,
 * while both reference models are created on first access under a lock on this. getReference
 * connects the registered reference names to those accessors.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogExContributionQueryModel;

import java.util.List;
import java.util.Map;

public class LogExContributionQueryModelImpl extends AuditableQueryModelImpl implements BaseLogExContributionQueryModel.ManyLogExContributionQueryModel, BaseLogExContributionQueryModel.LogExContributionQueryModel
{
    private NumericField priority;
    private TeamQueryModelImpl owningTeam;
    private LogExContributionQueryModelImpl children;

    public LogExContributionQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // Applies the LogExContribution type name and namespace to the shared implementation after
        // the auditable superclass constructor has run.
        this._implementation.setItemType("LogExContribution", "com.ibm.team.repository.tests");
    }

    public NumericField priority()
    {
        return this.priority;
    }

    public TeamQueryModelImpl owningTeam()
    {
        synchronized (this)
        {
            if (this.owningTeam == null)
            {
                this.owningTeam = new TeamQueryModelImpl(this._implementation, "owningTeam");
            }
            return this.owningTeam;
        }
    }

    /**
     * children has the same type as this class, so creating it lazily matters. If it were built in
     * the constructor, each new instance would build another without end. Here a chain such as
     * children().children() grows only one level per call.
     */
    public LogExContributionQueryModelImpl children()
    {
        synchronized (this)
        {
            if (this.children == null)
            {
                this.children = new LogExContributionQueryModelImpl(this._implementation, "children");
                // Flags children as many-valued. owningTeam is not given this call.
                getImplementation(this.children).setSingleValueRef(false);
            }
            return this.children;
        }
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // The numeric field records its value type by class name, which here is java.lang.Integer.
        this.priority = new NumericField(this._implementation, "priority", Integer.class.getName());
        allFieldNames.add("priority");
        allFields.put("priority", this.priority);

        allReferenceNames.add("owningTeam");

        allReferenceNames.add("children");
    }

    /**
     * Resolves "owningTeam" and "children" through their lazy accessors. Any other name goes to
     * the auditable superclass.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("owningTeam".equals(name))
        {
            return owningTeam();
        }
        if ("children".equals(name))
        {
            return children();
        }
        return super.getReference(name);
    }
}
