package com.ibm.team.enterprise.aix.metadata.collection.client;

import com.ibm.team.enterprise.metadata.client.collection.IMetadataCollectionClient;

/**
 * Interface for the client for metadata collection.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Clients should use the {@link ClientFactory} to obtain instances
 *              if this interface to use in their code.
 */
public interface IAIXMetadataCollectionClient extends IMetadataCollectionClient {
}
