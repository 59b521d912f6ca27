/*
 * Query model for a log report helper structure. It exposes the text fields symptoms and response
 * and the date-time field date as query fields, and the reporter, standard tags and interested
 * teams as nested query models. initProperties creates and registers the scalar fields, while the
 * reference models are created on first use and looked up by name in getReference. Unlike the Log
 * model, the constructor sets no item type.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogReportQueryModel;

import java.util.List;
import java.util.Map;

public class LogReportQueryModelImpl extends HelperQueryModelImpl implements BaseLogReportQueryModel.ManyLogReportQueryModel, BaseLogReportQueryModel.LogReportQueryModel {
	
	/**
	 * Only passes the parent path and feature name to the helper base model.
	 */
	public LogReportQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
	}

	private ContributorQueryModelImpl reporter;
	/**
	 * Built once under the lock. Unlike standardTags() and interestedTeams(), it does not call
	 * setSingleValueRef(false), so it is the one reference here not flagged as a collection.
	 */
	public ContributorQueryModelImpl reporter() {
		synchronized (this) {
			if (reporter == null)
				reporter = new ContributorQueryModelImpl(_implementation,"reporter"); //$NON-NLS-1$
		}	
		return reporter;
	} 
	/**
	 * symptoms, date and response are all null until initProperties assigns them.
	 */
	private StringField symptoms;
	public StringField symptoms() {
		return symptoms;
	}
	
	private DateTimeField date;
	public DateTimeField date() {
		return date;
	}
	
	private StringField response;
	public StringField response() {
		return response;
	}
	
	private LogTagQueryModelImpl standardTags;
	/**
	 * Lazily created once and marked multi-valued, so a path through it ranges over every tag of
	 * the report.
	 */
	public LogTagQueryModelImpl standardTags() {
		synchronized (this) {
			if (standardTags == null) {
				standardTags = new LogTagQueryModelImpl(_implementation,"standardTags"); //$NON-NLS-1$
				getImplementation(standardTags).setSingleValueRef(false);
				}
		}	
		return standardTags;
	} 
	
	private TeamQueryModelImpl interestedTeams;
	public TeamQueryModelImpl interestedTeams() {
		synchronized (this) {
			if (interestedTeams == null) {
				interestedTeams = new TeamQueryModelImpl(_implementation,"interestedTeams"); //$NON-NLS-1$
				getImplementation(interestedTeams).setSingleValueRef(false);
				}
		}	
		return interestedTeams;
	} 
	/**
	 * After super, names are added in the order reporter, symptoms, date, response, standardTags,
	 * interestedTeams. Each scalar field goes into both allFieldNames and allFields, and each
	 * reference goes only into allReferenceNames.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		allReferenceNames.add("reporter"); //$NON-NLS-1$

		symptoms = new StringField(_implementation, "symptoms"); //$NON-NLS-1$
		allFieldNames.add("symptoms"); //$NON-NLS-1$
		allFields.put("symptoms", symptoms); //$NON-NLS-1$
		
		date = new DateTimeField(_implementation, "date"); //$NON-NLS-1$
		allFieldNames.add("date"); //$NON-NLS-1$
		allFields.put("date", date); //$NON-NLS-1$
		
		response = new StringField(_implementation, "response"); //$NON-NLS-1$
		allFieldNames.add("response"); //$NON-NLS-1$
		allFields.put("response", response); //$NON-NLS-1$
		
		allReferenceNames.add("standardTags"); //$NON-NLS-1$
		allReferenceNames.add("interestedTeams"); //$NON-NLS-1$
	}
	
	/**
	 * Resolves the three reference names declared in initProperties to their lazy accessors, and
	 * hands any other name to super.getReference.
	 */
	protected AbstractQueryPathModel getReference(String name) {
	
		if ("reporter".equals(name)) { //$NON-NLS-1$
			return reporter();
		}
		if ("standardTags".equals(name)) { //$NON-NLS-1$
			return standardTags();
		}
		if ("interestedTeams".equals(name)) { //$NON-NLS-1$
			return interestedTeams();
		}
	
		
		return super.getReference(name);
	}	
}
