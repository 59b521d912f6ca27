/*
 * Collects a deliverable's name, archived flag, creation date and sequence value, then creates and
 * saves a new deliverable in the project area when it is built. Unlike the category builder, it
 * does not look for an existing deliverable, so each build creates a new one. The result is
 * re-read with the full profile after the save.
 */
package com.ibm.team.workitem.setup.client.builder.internal;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.setup.client.builder.DeliverableBuilder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeliverableBuilderImpl extends DeliverableBuilder {

    private IProjectAreaHandle fProjectArea;
    protected String fName = null;
    protected boolean fArchived = false;
    protected Timestamp fCreationDate = null;
    /**
     * An Integer, not an int, so that null can mean "not set". doBuild applies the value only when
     * it is non-null.
     */
    protected Integer fSequenceValue = null;

    public DeliverableBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea) {
        super(projectSetupContext);
        fProjectArea = projectArea;
    }

    /** {@InheritDoc} */
    @Override
    public DeliverableBuilder predefined(IPredefinedArtifact<IDeliverable> artifact) {
        setPredefined(artifact);
        return name(artifact.getName());
    }

    /** {@InheritDoc} */
    @Override
    public DeliverableBuilder name(String name) {
        fName = name;
        return this;
    }

    @Override
    public DeliverableBuilder archived() {
        fArchived = true;
        return this;
    }

    @Override
    public DeliverableBuilder creationDate(Timestamp creationDate) {
        fCreationDate = creationDate;
        return this;
    }

    @Override
    public DeliverableBuilder creationDate(int year, int month, int day) {
        // The calendar uses GMT, and Calendar months are zero-based, so month 0 is January. Only
        // year, month and day are set, so the hour, minute, second and millisecond keep the
        // current time from getInstance.
        java.util.Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(year, month, day);
        return creationDate(new Timestamp(calendar.getTimeInMillis()));
    }

    @Override
    public DeliverableBuilder sequenceValue(int sequenceValue) {
        fSequenceValue = sequenceValue;
        return this;
    }

    /** {@InheritDoc} */
    @Override
    protected IDeliverable doBuild(IProgressMonitor monitor) throws TeamRepositoryException {

        final IAuditableCommon auditableCommon = (IAuditableCommon) getProjectSetupContext().getClientLibrary(IAuditableClient.class);
        IWorkItemCommon workItemCommon = (IWorkItemCommon) getProjectSetupContext().getClientLibrary(IWorkItemClient.class);

        // The deliverable is always newly created in the project area, even if one with the same
        // name already exists.
        IDeliverable deliverable = workItemCommon.createDeliverable(fProjectArea, fName, monitor);
        deliverable.setArchived(fArchived);
        // When no creation date or sequence value is set, the deliverable keeps whatever values
        // createDeliverable gave it.
        if (fCreationDate != null) {
            deliverable.setCreationDate(fCreationDate);
        }
        if (fSequenceValue != null) {
            ((Deliverable) deliverable).setSequenceValue(fSequenceValue);
        }
        workItemCommon.saveDeliverable(deliverable, monitor);
        // The return value is the saved deliverable resolved again with the full profile, not the
        // object that was just built.
        return (IDeliverable) auditableCommon.resolveAuditable(deliverable, IDeliverable.FULL_PROFILE, monitor);
    }
}
