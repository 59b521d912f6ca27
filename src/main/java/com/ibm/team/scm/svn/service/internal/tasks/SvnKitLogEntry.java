/*
 * Adapts an SVNKit log entry to SvnLogEntry. It pairs the entry with the repository URL it was
 * read from; comment and revision come from the wrapped entry.
 */
package com.ibm.team.scm.svn.service.internal.tasks;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;

import org.tmatesoft.svn.core.SVNLogEntry;

public class SvnKitLogEntry extends SvnLogEntry {

	private final SVNLogEntry logEntry;
	private final String url;

	public SvnKitLogEntry(String url, SVNLogEntry logEntry) {
		super();
		this.url = url;
		this.logEntry = logEntry;
	}

	/**
	 * Always returns null, so callers receive no bugtraq properties from this type.
	 */
	public SvnBugtraqProperties getBugtraqProperties() throws TeamRepositoryException {
		// TODO: how to extract the bugtraq properties
		return null;
	}

	public String getComment() {
		// The log message is the text scanned for work item numbers.
		return logEntry.getMessage();
	}

	public String getRepositoryUrl() {
		return url;
	}

	public long getRevision() {
		return logEntry.getRevision();
	}

}
