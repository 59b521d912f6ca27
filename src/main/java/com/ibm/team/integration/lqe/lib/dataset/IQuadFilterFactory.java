/*
 * Declares a factory that builds a Jena filter over TDB quads, each given as a Tuple of NodeId,
 * from a query's configuration, the caller's principal, the dataset, resource groups and node
 * lookup maps, and that returns the QuadFilterMetrics for such a filter. Both operations report
 * failure through DatasetProviderException.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;

import java.security.Principal;
import java.util.Map;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public interface IQuadFilterFactory {

    /**
     * The two NodeId-keyed maps hold strings for node ids, one as names and one as labels, and
     * ignoreSpecialFlags is a plain switch handed to the factory with the rest.
     */
    Filter<Tuple<NodeId>> createQuadFilter(IQueryConfig queryConfig,
        Map<String, IHttpContextFactory> httpContextFactories, Dataset dataset, Principal principal,
        QueryExchange queryExchange, Map<String, IResourceGroup> resourceGroups, Map<NodeId, String> nodeNames,
        IConfigurationHelper configurationHelper, boolean ignoreSpecialFlags, Map<NodeId, String> nodeLabels)
            throws DatasetProviderException;

    /**
     * Metrics are requested per filter instance, so a caller keeps the filter it was given in
     * order to read them.
     */
    QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> filter) throws DatasetProviderException;
}
