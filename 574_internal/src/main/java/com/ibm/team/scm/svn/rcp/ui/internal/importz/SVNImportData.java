/*
 * Holds the settings for one SVN import on top of what ImportData carries: the repository
 * connection, the SVN-to-component path mapping, a revision range and a default user name. The
 * repository is fixed at construction, while the mapping, the revisions and the user can be
 * replaced through setters.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.scm.client.importz.spi.ImportData;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;

/**
 * Import data specific to imports from SVN.
 */
public class SVNImportData extends ImportData {

	/**
	 * Default for earliestRevision, which keeps the value -1 until setEarliestRevision is called.
	 */
	public static final long IMPORT_COMPLETE_HISTORY = -1;

	private final SVNRepositoryInfo repository;
	private ISVN2ComponentPathMapping mapping;
	private long earliestRevision = IMPORT_COMPLETE_HISTORY;
	/**
	 * Also starts at -1, the same value as IMPORT_COMPLETE_HISTORY, and keeps it until
	 * setLatestRevision is called.
	 */
	private long latestRevision = -1;
	private String defaultUser;

	public SVNImportData(SVNRepositoryInfo repository, ISVN2ComponentPathMapping mapping, String defaultUser) {
		this.repository = repository;
		this.mapping = mapping;
		this.defaultUser = defaultUser;
	}

	public SVNRepositoryInfo getRepository() {
		return repository;
	}

	public ISVN2ComponentPathMapping getMapping() {
		return mapping;
	}

	public void setMapping(ISVN2ComponentPathMapping newMapping) {
		this.mapping = newMapping;
	}

	public long getEarliestRevision() {
		return earliestRevision;
	}

	public void setEarliestRevision(long earliestRevision) {
		this.earliestRevision = earliestRevision;
	}

	public long getLatestRevision() {
		return latestRevision;
	}

	public void setLatestRevision(long latestRevision) {
		this.latestRevision = latestRevision;
	}

	public String getDefaultUser() {
		return defaultUser;
	}

	public void setDefaultUser(String defaultUser) {
		this.defaultUser = defaultUser;
	}
}
