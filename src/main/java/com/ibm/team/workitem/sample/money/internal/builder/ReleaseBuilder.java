/*
 * Fluent builder for a release deliverable in one project area. The setters record the name,
 * description, archive flag, creation date and sequence value. doBuild creates the deliverable,
 * applies the settings that were given, saves it and returns a freshly resolved full copy. Unlike
 * category building, there is no lookup of an existing deliverable, so each build creates a new
 * one.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReleaseBuilder extends AbstractItemBuilder<IDeliverable> {
	
	public static ReleaseBuilder create(IPredefinedSampleContext context, Project constant) throws TeamRepositoryException {
		return create(context, context.getArtifact(constant));
	}
	
	public static ReleaseBuilder create(IPredefinedSampleContext context, IProjectArea projectArea) {
		return new ReleaseBuilder(context, projectArea);
	}
	
	private IProjectAreaHandle fProjectArea;
	
	private String fName = null;
	private String fDescription = null;
	private boolean fArchived = false;
	private Timestamp fCreationDate = null;
	/**
	 * Boxed so that null can mean not set; only a non-null value is written to the deliverable.
	 */
	private Integer fSequenceValue = null;

	public ReleaseBuilder(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		super(context);
		fProjectArea = projectArea;
	}
	
	public ReleaseBuilder name(String name) {
		fName = name;
		return this;
	}
	
	public ReleaseBuilder description(String description) {
		fDescription = description;
		return this;
	}
	
	public ReleaseBuilder archived() {
		fArchived = true;
		return this;
	}
	
	public ReleaseBuilder creationDate(Timestamp creationDate) {
		fCreationDate = creationDate;
		return this;
	}
	
	/**
	 * The month is zero-based as in Calendar, so 0 is January. Only year, month and day are set,
	 * so hour, minute, second and millisecond keep the current GMT time of day.
	 */
	public ReleaseBuilder creationDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.set(year, month, day);
		return creationDate(new Timestamp(calendar.getTimeInMillis()));
	}
	
	public ReleaseBuilder sequenceValue(int sequenceValue) {
		fSequenceValue = sequenceValue;
		return this;
	}

	/**
	 * ReleaseBuilder never sets a predefined descriptor itself, so build only notifies listeners
	 * about the result.
	 */
	@Override
	protected IDeliverable doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableCommon auditableCommon = (IAuditableCommon)getContext().getService(IAuditableServer.class);
		IWorkItemCommon workItemCommon = (IWorkItemCommon)getContext().getService(IWorkItemServer.class);
		IDeliverable deliverable = workItemCommon.createDeliverable(fProjectArea, fName, monitor);
		deliverable.setArchived(fArchived);
		if (fDescription != null)
			deliverable.setHTMLDescription(XMLString.createFromPlainText(fDescription));
		if (fCreationDate != null)
			deliverable.setCreationDate(fCreationDate);
		if (fSequenceValue != null)
			((Deliverable)deliverable).setSequenceValue(fSequenceValue);
		workItemCommon.saveDeliverable(deliverable, monitor);
		// Re-resolving after the save returns the stored state with the full profile rather than
		// the working copy that was edited.
		return (IDeliverable) auditableCommon.resolveAuditable(deliverable, IDeliverable.FULL_PROFILE, monitor);
	}
			
}
