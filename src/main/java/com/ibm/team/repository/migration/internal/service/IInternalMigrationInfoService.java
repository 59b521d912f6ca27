/*
 * Internal service contract that takes repository metadata and a phase string, and returns a
 * handler dispatcher.
 */
package com.ibm.team.repository.migration.internal.service;

import java.util.Map;

public interface IInternalMigrationInfoService {
	
	/**
	 * Raw Map, so key and value types go unchecked.
	 */
	public void setRepositoryMetadata(Map metadata);
	
	public MigrationHandlerDispatcher getMigrationHandlerDispatcher();
	
	public void setPhase(String phase);
	
}
