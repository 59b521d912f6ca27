package com.ibm.team.enterprise.rdf.query.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A client that can be used to execute SPARQL queries using the Dependency Query Service
 * Use executeDependenciesMetadataQuery to get metadata information for Dependencies
 * Use executeImpactsQuery to get metadata information for Impacts
 * Use executeFileDependencyDataQuery to get Dependency data information for the input file
 * Use executeLogicalDependenciesQuery to get logical name along with their dependencies
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 */
public interface IDependencyQueryClient {

	/**
	 * Executes SPARQL query for the streamId and returns results in JSON format
	 * @param streamId The id of stream
	 * @param progressMonitor
	 * @return The results of SPARQL query in JSON
	 */
	public String executeDependenciesMetadataQuery(UUID streamId, String logicalName, String fileType, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Executes SPARQL query for the streamId and returns results in JSON format
	 * @param streamId The id of stream
	 * @param progressMonitor
	 * @return The results of SPARQL query in JSON
	 */
	public String executeImpactsQuery(UUID streamId, String logicalName, String fileType, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Executes SELECT SPARQL query for the input streamId and fileUUID and returns results in JSON format
	 * @param streamId 
	 * @param fileId 
	 * @param progressMonitor
	 * @return The results of SPARQL query in JSON
	 */
	public String executeFileDependencyDataQuery(UUID streamId, UUID fileId, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Executes SELECT SPARQL query for the input streamId and fileUUID and returns logical name along with all the dependencies of the given file
	 * @param streamId 
	 * @param fileId
	 * @param progressMonitor
	 * @return The results of SPARQL query in JSON
	 */
	public String executeLogicalDependenciesQuery(UUID streamId, UUID fileId, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
}
