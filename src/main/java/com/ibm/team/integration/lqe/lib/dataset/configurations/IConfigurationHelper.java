package com.ibm.team.integration.lqe.lib.dataset.configurations;

import com.hp.hpl.jena.tdb.store.NodeId;

import java.util.Set;

public interface IConfigurationHelper {

    /**
     * Lookups take TDB NodeIds, while configurations are named by URI string.
     */
    boolean isVersionedResource(NodeId resourceUri);

    Set<NodeId> getSelectedResources(String configUri);

    /**
     * @return does the indexing contain any configuration uris
     */
    boolean containsAnyConfiguration();

    /**
     * @return does the indexing contain the given config uri
     */
    boolean containsConfiguration(String configUri);

    /**
     * The caches can be rebuilt with repopulateCaches without a close and open.
     */
    void close();

    void repopulateCaches();

    void open();
}
