package com.ibm.team.enterprise.ibmi.metadata.collection.client;

import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostMemberBrief;
import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for the client for metadata collection.
 * 
 * @noimplement This interface is not intended to be implemented by clients. Clients
 *              should use the {@link ClientFactory} to obtain instances
 *              if this interface to use in their code.
 */
public interface IIBMiMetadataCollectionClient extends IMetadataCollectionClient {
	
	/**
	 * getFileDependencyMetadata() method will do a transitive closure on the source member's dependencies.
	 * 
	 * @param repoURI 				- The URI of the repository
	 * @param stream 				- Get the dependencies from this stream
	 * @param componentUUID 		- Get the dependencies from this component specified by UUID
	 * @param projectUUID 			- Get the dependencies from this project specified by UUID
	 * @param sourceMember 			- The member object which will be used to find dependencies
	 * @param monitor 				- The progress monitor
	 * @return List<ISeriesAbstractFilterString> 	- A list of filter strings for all member dependencies
	 * @throws TeamRepositoryException
	 */
	public List<ISeriesAbstractFilterString> getFileDependencyMetadata(String repoURI, String stream,
			String componentUUID, String projectUUID, IISeriesHostMemberBrief sourceMember, IProgressMonitor monitor)
			throws TeamRepositoryException;
	
	/**
	 * getDirectDependencyMetadata() method will do a query on the source member dependencies. 
	 * But does not perform a transitive closure on the source member dependencies.
	 * @param sourceURI 			- The URI of the repository
	 * @param stream 				- Get the dependencies from this stream
	 * @param componentUUID 		- Get the dependencies from this component specified by UUID
	 * @param projectUUID 			- Get the dependencies from this project specified by UUID
	 * @param sourceMember 			- The member object which will be used to find dependencies
	 * @param monitor 				- The progress monitor
	 * @return List<ISeriesAbstractFilterString> 	- A list of filter strings for all direct member dependencies
	 * @throws TeamRepositoryException
	 */
	public List<ISeriesAbstractFilterString> getDirectDependencyMetadata(String sourceURI, String stream,
			String componentUUID, String projectUUID, IISeriesHostMemberBrief sourceMember, IProgressMonitor monitor)
			throws TeamRepositoryException;

}
