/*
 * One URL-mapping event from a rename feed: its id, its source-to-target URI pairs, a modification
 * time and a rename status.
 */
package com.ibm.team.jis.lqe.maintenance.rename;

import java.util.List;

public interface IURIMappingEvent {

	public enum RenameStatus {
		COMPLETED,
		ERROR,
		IN_PROGRESS,
		NOT_STARTED,
		VALIDATION,
		READ_ONLY
	}
	public String getMappingEventId();
	public List<IURIPair> getUrlMappings();
	public long getMappingEventModificationTime() ;
	public RenameStatus getRenameStatus();
}
