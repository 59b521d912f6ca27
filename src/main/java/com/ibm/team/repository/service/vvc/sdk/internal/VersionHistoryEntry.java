/*
 * Value holder for one version-history entry: version and creator strings, creation time and
 * optional change set info, all assigned only in the constructor.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;

import java.sql.Timestamp;

public class VersionHistoryEntry implements IVersionHistoryEntry {
	
	private String version;
	private String creator;
	private Timestamp creationTime;
	private ChangeSetInfo changeSetInfo;
	public VersionHistoryEntry(String version, String creator, Timestamp creationTime, ChangeSetInfo changeSetInfo) {
		super();
		this.version = version;
		this.creator = creator;
		this.creationTime = creationTime;
		this.changeSetInfo = changeSetInfo;
	}
	public String getVersion() {
		return version;
	}
	public String getCreator() {
		return creator;
	}
	public Timestamp getCreationTime() {
		return creationTime;
	}
	/**
	 * Yields null when no ChangeSetInfo was given, instead of throwing.
	 */
	public String getChangeSetId() {
		return changeSetInfo == null ? null : changeSetInfo.getChangeSetId();
	}
	public ChangeSetInfo getChangeSetInfo() {
		return changeSetInfo;
	}	

}
