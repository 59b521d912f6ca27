/*
 * Query model for a log entry structure that exposes a date-time field, time, and a contributor
 * reference, owner. initProperties creates and registers time, owner is created on first use, and
 * getReference maps the name owner to that accessor before deferring to the superclass.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseNewLogEntryForTestingMigrationQueryModel;

import java.util.List;
import java.util.Map;

public class NewLogEntryForTestingMigrationQueryModelImpl extends HelperQueryModelImpl implements BaseNewLogEntryForTestingMigrationQueryModel.ManyNewLogEntryForTestingMigrationQueryModel, BaseNewLogEntryForTestingMigrationQueryModel.NewLogEntryForTestingMigrationQueryModel {
	
	public NewLogEntryForTestingMigrationQueryModelImpl(IQueryPath anExtent, String aField) {
		
		super(anExtent, aField);
	}

	/**
	 * Null until initProperties assigns it.
	 */
	private DateTimeField time;
	public DateTimeField time() {
		return time;
	}
	
	private ContributorQueryModelImpl owner;
	/**
	 * Built once under the lock and never marked multi-valued, unlike the collection references in
	 * the Log model.
	 */
	public ContributorQueryModelImpl owner() {
		synchronized (this) {
			if (owner == null)
				owner = new ContributorQueryModelImpl(_implementation,"owner"); //$NON-NLS-1$
		}	
		return owner;
	} 
	/**
	 * time is registered under the same name in both the field list and the field map, while owner
	 * goes only into the reference list.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		time = new DateTimeField(_implementation, "time"); //$NON-NLS-1$
		allFieldNames.add("time"); //$NON-NLS-1$
		allFields.put("time", time); //$NON-NLS-1$
		
		allReferenceNames.add("owner"); //$NON-NLS-1$
	}
	
	protected AbstractQueryPathModel getReference(String name) {
	
		if ("owner".equals(name)) { //$NON-NLS-1$
			return owner();
		}
	
		
		return super.getReference(name);
	}	
}
