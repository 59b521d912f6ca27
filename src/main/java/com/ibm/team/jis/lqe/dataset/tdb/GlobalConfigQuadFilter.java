package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;

import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

/**
 * A quad filter that filters data graph nodes that aren't part of the provided
 * global configuration.
 *
 * Graphs that are not versioned resources are allowed through.
 *
 */
public class GlobalConfigQuadFilter
    implements Filter<Tuple<NodeId>>
{

    private final IConfigurationHelper configHelper;
    private final Set<NodeId>          selectedResources;

    /**
     * Creates a global configuration based quad filter
     *
     * @param globalConfigUri
     * @param configHelper
     */
    public GlobalConfigQuadFilter(String globalConfigUri, IConfigurationHelper configHelper)
    {
        this.configHelper = configHelper;
        // The selected set is resolved once per filter instance, so each accept is a set lookup
        // plus, when that misses, a versioned-resource check.
        selectedResources = configHelper.getSelectedResources(globalConfigUri);
    }

    @Override
    public boolean accept(Tuple<NodeId> item)
    {
        //the quads are format: (graph, subject, predicate, object)
        //item is the tuple, therefore the first element is the graph.
        final NodeId graphNode = item.get(0);
        // A quad is rejected only when its graph is both outside the selection and versioned, so
        // unversioned graphs always pass.
        if ( !selectedResources.contains(graphNode) && configHelper.isVersionedResource(graphNode) )
        {
            return false;
        }

        return true;
    }
}
