/*
 * Declares an activity backed by a change set: its source, its changes (all or per folder), linked
 * work items and OSLC links, author and time, and error reporting.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Date;
import java.util.List;

public interface IRemoteActivity {

	public enum ErrorType{NONE, HIDDEN, UNRESOLVED}
	
	IActivitySource getActivitySource();

	IChangeSetHandle getChangeSetHandle();

	IChangeSet getChangeSet();
	
	List getChanges();
	
	List<IFileSystemWorkItem> getWorkItems();
	
	List<OslcLinkWrapper> getOslcLinks();

	ISourceChangeSet getSourceChangeSet();

	ISourceChangeSet getOriginalSourceChangeSet();

	IContributor getModifiedBy();

	Date getModified();

	List getFolders();

	/**
	 * Per-folder counterpart of the no-argument getChanges.
	 */
	List getChanges(IActivityFolder folder);

	boolean errorChanges();

	/**
	 * Gives the error kind as an enum, alongside the boolean from errorChanges.
	 */
	ErrorType errorType();

}
