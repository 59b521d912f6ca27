package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.UUID;

/**
 * Describes the footprint of a component in a stream.
 * 
 */
public interface IComponentEntryFootprintReport {

	public abstract UUID getComponentId();
	
	/**
	 * Counts and sizes are long, so large repositories do not overflow int.
	 */
	public abstract long getNumberOfVersionables();
	
	public abstract long getUncompressedContentSize();
	
	public abstract long getCompressedContentSize();

}
