package com.ibm.team.jfs.app.util.urlmapping;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.util.List;

/**
 * One URL mapping event of a server rename, as the mapping feed gives it: its id and the URL
 * pairs it maps.
 */
public interface IURLMappingEvent {

	/**
	 * How far the rename of a mapping event has come.
	 */
	public enum RenameStatus {
		COMPLETED,
		ERROR,
		IN_PROGRESS,
		NOT_STARTED,
		VALIDATION,
		READ_ONLY
	}

	public String getMappingEventId();

	public List<URIPair> getUrlMappings();
}
