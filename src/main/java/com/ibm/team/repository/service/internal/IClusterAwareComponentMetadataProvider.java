package com.ibm.team.repository.service.internal;

/**
 * Implemented by providers that must be told before their node leaves a cluster.
 */
public interface IClusterAwareComponentMetadataProvider {

	/**
	 * When used in a cluster, about to be removed from the cluster  
	 */
	void disconnect();
}
