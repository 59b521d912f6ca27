package com.ibm.team.jis.lqe.maintenance.rename;

import java.util.List;

/**
 * Fields are final, but the list of pairs is held by reference and not copied. readMappingFeed
 * adds pairs to it after construction.
 */
public class URIMappingEvent implements IURIMappingEvent {
	
	private final String mappingEventId;
	
	private final List<IURIPair> urlMappings;

	/**
	 * The time stamp that stores the mapping event modification time, taken
	 * from the updated value specified in the mapping feed. 
	 */
	private final long mappingEventModificationTime;
	
	/** 
	 * The rename status of the Rename Mapping.
	 */
	private final RenameStatus renameStatus;
	
	/**
	 * 
	 * @param mappingEventId mappingEventId (id value specified in the mapping feed)
	 * @param urlMappings urlMappings (Renaming list source -> target)
	 * @param mappingEventModificationTime mappingEventModificationTime (updated timestamp specified in the mapping feed)
	 * @param renameStatus renameStatus (Enum value for rename status)
	 */
	public URIMappingEvent(String mappingEventId, List<IURIPair> urlMappings, long mappingEventModificationTime, RenameStatus renameStatus) {
		if (mappingEventId == null) {
			throw new IllegalArgumentException("mappingEventId can not be null");
		}
		
		if (urlMappings == null) {
			throw new IllegalArgumentException("urlMappings can not be null");
		}
		
		// Only exactly zero is rejected, and negative times are accepted.
		if (mappingEventModificationTime == 0) {
			throw new IllegalArgumentException("mappingEventModificationTime can not be zero");
		}

		this.mappingEventId = mappingEventId;
		this.urlMappings = urlMappings;
		this.mappingEventModificationTime = mappingEventModificationTime;
		// A null status is stored as COMPLETED, so getRenameStatus never returns null.
		this.renameStatus = (renameStatus == null) ?  RenameStatus.COMPLETED : renameStatus;
	}
	
	@Override
	public RenameStatus getRenameStatus() {
		return renameStatus;
	}

	@Override	
	public String getMappingEventId() {
		return mappingEventId;
	}

	@Override
	public List<IURIPair> getUrlMappings() {
		return urlMappings;
	}
	
	@Override
	public long getMappingEventModificationTime() {
		return mappingEventModificationTime;
	}
	
	

}
