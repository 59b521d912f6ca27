package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IQuadFilterFactory;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;

import java.security.Principal;
import java.util.Map;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

/**
 * Adds configuration scoping on top of whatever quad filter a subclass supplies.
 */
public abstract class GCAwareQuadFilterFactory implements IQuadFilterFactory {

	/**
	 * Creates the quad filter for a query. The filter from
	 * {@link #createAdditionalQuadFilter} is combined with a configuration
	 * filter when the query is scoped to a configuration.
	 * 
	 * @param config the query configuration options
	 * @param httpContextFactoryMap the map of HTTP Client factories shared by different services in the server process
	 * @param ds The dataset to be filtered.
	 * @param userPrincipal the Principal associated with the user performing the query
	 * @param dbgroups the resource groups relevant to the current query
	 * @param graphRGs the set of mappings between graphs and resource groups
	 * @param config_scope the configuration scope of the query ("lqe.configScope.unversioned" or a configuration), or null
	 * @param configHelper the configuration helper
	 * @param filterInternalTriples whether internal properties are filtered
	 * @return the Filter, or null if neither filter applies.
	 * @throws DatasetProviderException thrown from {@link #createAdditionalQuadFilter}.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Filter<Tuple<NodeId>> createQuadFilter(final IQueryConfig config,
			final Map<String, IHttpContextFactory> httpContextFactoryMap, final Dataset ds,
			final Principal userPrincipal, final Map<String, IResourceGroup> dbgroups, final Map<NodeId, String> graphRGs,
			final String config_scope, final IConfigurationHelper configHelper, boolean filterInternalTriples) throws DatasetProviderException {
		// The subclass filter is built first and unconditionally. Its DatasetProviderException
		// therefore propagates even when no configuration scope applies.
		final Filter<Tuple<NodeId>> subclassFilter = createAdditionalQuadFilter(config,
				httpContextFactoryMap, ds, userPrincipal, dbgroups, graphRGs, config_scope, configHelper, filterInternalTriples);
		Filter<Tuple<NodeId>> gcFilter = null;

		// A null scope adds no configuration filter. The reserved value
		// "lqe.configScope.unversioned" selects the unversioned filter, and any other string is
		// handed to GlobalConfigQuadFilter as the configuration.
		if (config_scope != null) {
			if (config_scope.equals("lqe.configScope.unversioned")) { //$NON-NLS-1$
				gcFilter = new UnversionedQuadFilter(configHelper);
			} else {
				gcFilter = new GlobalConfigQuadFilter(config_scope, configHelper);
			}
		}

		if (gcFilter != null && subclassFilter != null) {
			// Java cannot create a generic array, hence the raw Filter array and the unchecked
			// assignment. The configuration filter is listed before the subclass filter.
			@SuppressWarnings("unchecked")
			Filter<Tuple<NodeId>> res = new CompositeFilter(new Filter[] { gcFilter, subclassFilter });
			return res;
		} else if (gcFilter != null) {
			return gcFilter;
		} else {
			// This is null when the subclass returns null and there is no scope.
			return subclassFilter;
		}
	}

	/**
	 * Same arguments as {@link #createQuadFilter}; subclasses return their
	 * own filter here, or null.
	 * 
	 * @see #createQuadFilter(IQueryConfig, Map, Dataset, Principal, Map, Map, String, IConfigurationHelper, boolean)
	 */
	public abstract Filter<Tuple<NodeId>> createAdditionalQuadFilter(
			IQueryConfig config, Map<String, IHttpContextFactory> httpContextFactoryMap,
			Dataset ds, Principal userPrincipal, Map<String, IResourceGroup> dbgroups,
			Map<NodeId, String> graphRGs, String configQueryScope, IConfigurationHelper configHelper, boolean filterInternalTriples)
			throws DatasetProviderException;

}
