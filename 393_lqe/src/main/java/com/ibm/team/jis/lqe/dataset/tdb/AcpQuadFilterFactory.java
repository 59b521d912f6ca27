package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;

import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.wink.json4j.JSONException;

/**
 * Builds the per-user ACP quad filter. A new filter is created per call, with its own L1 caches
 * and metrics.
 */
public class AcpQuadFilterFactory extends GCAwareQuadFilterFactory {

    private final IKVStoreReader<UserPrefsStoreId> userPrefsReader;
    private final IErrorIdProvider errorHelper;

    public AcpQuadFilterFactory(IKVStoreReader<UserPrefsStoreId> userPrefsReader,
        IErrorIdProvider errorHelper) {
        super();

        if (userPrefsReader == null) {
            throw new IllegalArgumentException("userPrefsReader can not be null");
        }
        this.userPrefsReader = userPrefsReader;
        this.errorHelper = errorHelper;
    }

    /**
     * Returns null, meaning no ACP filter, when access control is ignored, when no principal is
     * given, or when the principal's name matches the internal user's. The user's ignore list
     * comes from stored preferences keyed by user name. Without stored preferences it is empty.
     * Unreadable JSON surfaces as DatasetProviderException.
     */
    @Override
    public Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig queryConfig,
        Map<String, IHttpContextFactory> httpContextFactoryMap,
        Dataset dataset,
        Principal p,
        Map<String, IResourceGroup> defaultGroups,
        Map<NodeId, String> graphRGs,
        String globalConfigScope,
        IConfigurationHelper configHelper,
        boolean filterInternalProperties) throws DatasetProviderException {

        // Create a quad acp filter for every user, except INTERNAL_USER
        if ((Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL) || p == null ||
            DatasetConstants.INTERNAL_USER.getName().equals(p.getName())) {
            // By returning null no acp filter is configured
            return null;
        }

        NodeTupleTable nodeTupleTable = TDBInternal.getDatasetGraphTDB(dataset).getQuadTable()
            .getNodeTupleTable();

        try {
            // This set is immutable. The filter only calls contains on it.
            Set<String> ignoreList = Collections.emptySet();
            KeyValuePair kvp = userPrefsReader.get(new UserPreferencesKey(p.getName()).toString());
            if (kvp != null) {
                ignoreList = new UserPreferences(kvp.value).getIgnoreList();
            }
            AcpQuadFilter acpFilter = new AcpQuadFilter(nodeTupleTable, p, queryConfig,
                httpContextFactoryMap, ignoreList, this.errorHelper, filterInternalProperties);

            return acpFilter;
        } catch (JSONException e) {
            throw new DatasetProviderException("Error while attempting to fetch the ignore list", e);
        }
    }

    /**
     * For the given quad filter, if it is an {@link AcpQuadFilter} return its metrics. Otherwise,
     * if the {@link Filter} is a {@link CompositeFilter} then check its children and if it
     * contains an {@link AcpQuadFilter} return the {@link AcpQuadFilter} metrics.
     * 
     * @param quadFilter The {@link Filter} object
     * @return The {@link QuadFilterMetrics} object from the {@link AcpQuadFilter} if it exists
     * @throws DatasetProviderException Never thrown by this method
     * @see QuadFilterMetrics
     */
    public QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> quadFilter)
        throws DatasetProviderException {
        // If the quadFilter is an AcpQuadFilter then rip out its metrics
        if (quadFilter instanceof AcpQuadFilter) {
            return ((AcpQuadFilter) quadFilter).getMetrics();
        } else if (quadFilter instanceof CompositeFilter) {
            // If the quadFilter is a CompositeFilter then check its children
            // and if one of them is an AcpQuadFilter get its metrics
            CompositeFilter cf = (CompositeFilter) quadFilter;
            // Only direct children are checked, and the first AcpQuadFilter wins. Nested composite
            // filters are not searched.
            for (Object f : cf.getFilters()) {
                if (f instanceof AcpQuadFilter) {
                    return ((AcpQuadFilter) f).getMetrics();
                }
            }
        }

        // Null when no AcpQuadFilter was found, including when quadFilter is null.
        return null;
    }

}
