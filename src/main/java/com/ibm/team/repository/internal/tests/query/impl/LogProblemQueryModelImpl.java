/*
 * Builds the query model for the LogProblem item type on top of the auditable model. It has three
 * eager fields: an enum problemstate, a string summary and an integer severity. It also has six
 * lazily built references: teamResponsible, duplicateOf, reports, emergencyContacts, attachments
 * and interestedParties. initProperties creates the fields and records only the names of the
 * references. Each reference accessor builds its sub-model once, holding the lock on this.
 * getReference joins names to accessors, so adding a reference takes a field, an accessor, a name
 * in initProperties and a branch in getReference.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogProblemQueryModel;

import java.util.List;
import java.util.Map;

public class LogProblemQueryModelImpl extends AuditableQueryModelImpl implements BaseLogProblemQueryModel.ManyLogProblemQueryModel, BaseLogProblemQueryModel.LogProblemQueryModel
{
    /**
     * problemstate, summary and severity are set in initProperties. The other six fields start as
     * null and are filled by their accessors.
     */
    private EnumField problemstate;
    private TeamQueryModelImpl teamResponsible;
    private LogProblemQueryModelImpl duplicateOf;
    private LogReportQueryModelImpl reports;
    private StringField summary;
    private NumericField severity;
    private ContributorQueryModelImpl emergencyContacts;
    private LogAttachmentQueryModelImpl attachments;
    private ContributorQueryModelImpl interestedParties;

    public LogProblemQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        this._implementation.setItemType("LogProblem", "com.ibm.team.repository.tests");
    }

    public EnumField problemstate()
    {
        return this.problemstate;
    }

    public TeamQueryModelImpl teamResponsible()
    {
        synchronized (this)
        {
            if (this.teamResponsible == null)
            {
                this.teamResponsible = new TeamQueryModelImpl(this._implementation, "teamResponsible");
            }
            return this.teamResponsible;
        }
    }

    /**
     * duplicateOf points back to the same type. Building it only on request stops a LogProblem
     * model from constructing an endless chain of nested problem models.
     */
    public LogProblemQueryModelImpl duplicateOf()
    {
        synchronized (this)
        {
            if (this.duplicateOf == null)
            {
                // No setSingleValueRef call is made here, so duplicateOf, like teamResponsible,
                // keeps the setting the constructor leaves.
                this.duplicateOf = new LogProblemQueryModelImpl(this._implementation, "duplicateOf");
            }
            return this.duplicateOf;
        }
    }

    public LogReportQueryModelImpl reports()
    {
        synchronized (this)
        {
            if (this.reports == null)
            {
                this.reports = new LogReportQueryModelImpl(this._implementation, "reports");
                // reports, emergencyContacts, attachments and interestedParties each get
                // setSingleValueRef(false) right after they are created.
                getImplementation(this.reports).setSingleValueRef(false);
            }
            return this.reports;
        }
    }

    public StringField summary()
    {
        return this.summary;
    }

    public NumericField severity()
    {
        return this.severity;
    }

    public ContributorQueryModelImpl emergencyContacts()
    {
        synchronized (this)
        {
            if (this.emergencyContacts == null)
            {
                this.emergencyContacts = new ContributorQueryModelImpl(this._implementation, "emergencyContacts");
                getImplementation(this.emergencyContacts).setSingleValueRef(false);
            }
            return this.emergencyContacts;
        }
    }

    public LogAttachmentQueryModelImpl attachments()
    {
        synchronized (this)
        {
            if (this.attachments == null)
            {
                this.attachments = new LogAttachmentQueryModelImpl(this._implementation, "attachments");
                getImplementation(this.attachments).setSingleValueRef(false);
            }
            return this.attachments;
        }
    }

    /**
     * Both emergencyContacts and interestedParties use the contributor model. Each lives in its
     * own field under its own path name, so the two references do not share an instance.
     */
    public ContributorQueryModelImpl interestedParties()
    {
        synchronized (this)
        {
            if (this.interestedParties == null)
            {
                this.interestedParties = new ContributorQueryModelImpl(this._implementation, "interestedParties");
                getImplementation(this.interestedParties).setSingleValueRef(false);
            }
            return this.interestedParties;
        }
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        // The superclass properties are registered first. The names added below then follow in
        // declaration order: three field names in allFieldNames and six reference names in
        // allReferenceNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // problemstate is created as an EnumField with no value type argument, unlike severity.
        this.problemstate = new EnumField(this._implementation, "problemstate");
        allFieldNames.add("problemstate");
        allFields.put("problemstate", this.problemstate);

        allReferenceNames.add("teamResponsible");

        allReferenceNames.add("duplicateOf");

        allReferenceNames.add("reports");

        this.summary = new StringField(this._implementation, "summary");
        allFieldNames.add("summary");
        allFields.put("summary", this.summary);

        // severity, like priority in the contribution model, records java.lang.Integer as its
        // numeric value type.
        this.severity = new NumericField(this._implementation, "severity", Integer.class.getName());
        allFieldNames.add("severity");
        allFields.put("severity", this.severity);

        allReferenceNames.add("emergencyContacts");

        allReferenceNames.add("attachments");

        allReferenceNames.add("interestedParties");
    }

    /**
     * Tries each of the six reference names in turn and returns the lazily built sub-model for the
     * first match. For example, "attachments" reaches the fifth check and returns attachments().
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("teamResponsible".equals(name))
        {
            return teamResponsible();
        }
        if ("duplicateOf".equals(name))
        {
            return duplicateOf();
        }
        if ("reports".equals(name))
        {
            return reports();
        }
        if ("emergencyContacts".equals(name))
        {
            return emergencyContacts();
        }
        if ("attachments".equals(name))
        {
            return attachments();
        }
        if ("interestedParties".equals(name))
        {
            return interestedParties();
        }
        // Names this class does not handle, including the field names such as "summary", are
        // passed to the auditable superclass.
        return super.getReference(name);
    }
}
