/*
 * Builds and saves a release, represented as a deliverable, in a project area through a fluent
 * API. Callers chain setters such as name, description and creation date. doBuild, reached through
 * the base builder, creates the deliverable, applies only the optional values that were set, saves
 * it and reloads it in full.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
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

	/**
	 * Builder inputs: fields still null when doBuild runs leave the deliverable's defaults in
	 * place, except the name, which is always passed.
	 */
	private IProjectAreaHandle fProjectArea;
	private String fName= null;
	private String fDescription= null;
	private boolean fArchived= false;
	private Timestamp fCreationDate= null;
	private Integer fSequenceValue= null;
	
	public static ReleaseBuilder create(IPredefinedSampleContext context, Project projectArea) throws TeamRepositoryException {
		// Looks the project area up in the context, then delegates to the overload that takes the
		// resolved area.
		return create(context, (IProjectArea)context.getArtifact((IArtifactIdentifier)projectArea));
	}
	
	public static ReleaseBuilder create(IPredefinedSampleContext context, IProjectArea projectArea) {
		return new ReleaseBuilder(context, projectArea);
	}
	
	public ReleaseBuilder(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		super(context);
		fProjectArea= projectArea;
	}
	
	public ReleaseBuilder name(String name) {
		fName= name;
		return this;
	}
	
	public ReleaseBuilder description(String description) {
		fDescription= description;
		return this;
	}
	
	public ReleaseBuilder archived() {
		fArchived= true;
		return this;
	}
	
	public ReleaseBuilder creationDate(Timestamp creationDate) {
		fCreationDate= creationDate;
		return this;
	}
	
	public ReleaseBuilder creationDate(int year, int month, int day) {
		// Starts from the current instant in GMT; set replaces only year, month and day, so the
		// time of day is kept, and the month is zero-based, so 0 is January and 11 is December.
		final Calendar calendar= Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		calendar.set(year, month, day);
		return creationDate(new Timestamp(calendar.getTimeInMillis()));
	}
	
	public ReleaseBuilder sequenceValue(int sequenceValue) {
		fSequenceValue= sequenceValue;
		return this;
	}

	@Override
	protected IDeliverable doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// Server service interfaces are requested but used through their common counterparts.
		final IAuditableCommon auditableCommon= (IAuditableCommon)getContext().getService(IAuditableServer.class);
		final IWorkItemCommon workItemCommon= (IWorkItemCommon)getContext().getService(IWorkItemServer.class);
		
		// The name is passed even when null, and archived is always applied, defaulting to false.
		IDeliverable deliverable= workItemCommon.createDeliverable(fProjectArea, fName, monitor);
		deliverable.setArchived(fArchived);
		if (fDescription != null) {
			// The description is wrapped as plain text, so it is not interpreted as markup.
			deliverable.setHTMLDescription(XMLString.createFromPlainText(fDescription));
		}
		if (fCreationDate != null) {
			deliverable.setCreationDate(fCreationDate);
		}
		// The sequence value setter is reached through the internal Deliverable class, so this
		// cast relies on the created object being that implementation.
		if (fSequenceValue != null) {
			((Deliverable)deliverable).setSequenceValue(fSequenceValue);
		}
		workItemCommon.saveDeliverable(deliverable, monitor);
		// Re-reads the saved deliverable with the full profile, so the caller gets the stored
		// state rather than the working copy.
		deliverable= (IDeliverable)auditableCommon.resolveAuditable(deliverable, IDeliverable.FULL_PROFILE, monitor);
		
		return deliverable;
	}
}
