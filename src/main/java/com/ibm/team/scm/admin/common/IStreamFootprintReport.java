package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.UUID;

import java.util.Collection;

/**
 * Describes the footprint of the components in a single stream.
 */
public interface IStreamFootprintReport {

	public abstract UUID getStreamId();
	
	/**
	 * A raw Collection holding per-component footprints for this stream, so each element must be
	 * cast.
	 */
	public abstract Collection getComponentReports();

}
