/*
 * Builds the ACP quad filter that this factory adds on top of the GC filter chosen by
 * GCAwareQuadFilterFactory, and later recovers that filter's metrics. For each query,
 * createAdditionalQuadFilter either skips filtering or reads the principal's stored user
 * preferences. It takes their ignore list and passes it, with the dataset's node tuple table and
 * the query settings, to a new AcpQuadFilter. getMetrics receives the filter that was installed,
 * which may be that AcpQuadFilter alone or a CompositeFilter wrapping it, and returns the
 * AcpQuadFilter's metrics.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.TDBInternal;
import com.ibm.team.integration.lqe.lib.dataset.CompositeFilter;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QuadFilterMetrics;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;

import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;
import org.apache.wink.json4j.JSONException;

/**
 * A factory for constructing ACP-specific quad filters.
 *
 * @see AcpQuadFilter
 */
public class AcpQuadFilterFactory extends GCAwareQuadFilterFactory {

    /**
     * Source of per-user preferences, keyed by the string form of a UserPreferencesKey built from
     * the principal's name. It is required, so the constructor rejects null.
     */
    private final IKVStoreReader<UserPrefsStoreId> userPrefsReader;
    /**
     * Passed unchanged to each AcpQuadFilter; unlike the reader, it is not checked for null.
     */
    private final IErrorIdProvider errorHelper;

    /**
     * Creates an ACP quad filter factory
     *
     * @param userPrefsReader
     * @param errorHelper
     */
    public AcpQuadFilterFactory(IKVStoreReader<UserPrefsStoreId> userPrefsReader, IErrorIdProvider errorHelper) {
        // Failing here keeps createAdditionalQuadFilter from hitting a null reader later, once a
        // query is already running.
        if(userPrefsReader == null)
            throw new IllegalArgumentException("userPrefsReader can not be null");

        this.userPrefsReader = userPrefsReader;
        this.errorHelper = errorHelper;
    }

    @Override
    public Filter<Tuple<NodeId>> createAdditionalQuadFilter(IQueryConfig queryConfig, Map<String,IHttpContextFactory> httpContextFactoryMap,
                                                            Dataset dataset, Principal principal,
                                                            QueryExchange queryExchange, Map<String, IResourceGroup> defaultGroups, Map<NodeId, String> nodeRGs, IConfigurationHelper configHelper,
                                                            boolean filterInternalProperties)
            throws DatasetProviderException {

        // Returning null means no ACP filter for this query: when the config flag says to ignore
        // access control, when there is no principal, or when the principal's name matches the
        // internal user. The base class then uses only its GC filter, or returns null itself.
        if(queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL) || principal == null || DatasetConstants.INTERNAL_USER.getName().equals(principal.getName())) {
            return null;
        }

        // Requires a TDB-backed dataset; the table is read outside the try, so failures here are
        // not turned into DatasetProviderException.
        final NodeTupleTable nodeTupleTable = TDBInternal.getDatasetGraphTDB(dataset).getQuadTable().getNodeTupleTable();
        try {
            // A user with no stored preferences gets an empty, immutable ignore list rather than
            // null.
            Set<String> ignoreList = Collections.emptySet();
            KeyValuePair kvp = this.userPrefsReader.get(new UserPreferencesKey(principal.getName()).toString());
            if(kvp != null) {
                //The user has preferences, extract the ignore list
                ignoreList = new UserPreferences(kvp.value).getIgnoreList();
            }
            AcpQuadFilter acpFilter = new AcpQuadFilter(nodeTupleTable,
                                                        principal,
                                                        queryConfig,
                                                        httpContextFactoryMap,
                                                        ignoreList,
                                                        this.errorHelper,
                                                        filterInternalProperties);
            return acpFilter;
        } catch (JSONException e) {
            // A JSONException from parsing the stored preference value is reported as a
            // DatasetProviderException, so the query fails instead of going on without this
            // filter.
            throw new DatasetProviderException("Error while attempting to fetch the ignore list", e);
        }
    }

    /**
     * Only looks one level deep: a CompositeFilter nested inside another is not searched, and the
     * first AcpQuadFilter found wins. Returns null when none is present, for example when
     * createAdditionalQuadFilter returned null.
     */
    @Override
    public QuadFilterMetrics getMetrics(Filter<Tuple<NodeId>> quadFilter) throws DatasetProviderException {
        //dig down to see if we have an AcpQuadFilter
        if(quadFilter instanceof AcpQuadFilter) {
            //Ok, we can get the metrics
            return ((AcpQuadFilter)quadFilter).getMetrics();
        } else if (quadFilter instanceof CompositeFilter<?>) {
            //One of the filters is the ACP one?
            Filter<Tuple<NodeId>> f;
            // Raw types are used here, so the cast in the loop is unchecked.
            Iterator iterator = ((CompositeFilter) quadFilter).getFilters().iterator();
            while(iterator.hasNext()) {
                f = (Filter<Tuple<NodeId>>) iterator.next();
                if(f instanceof AcpQuadFilter) {
                    //Ok, we can get the metrics
                    return ((AcpQuadFilter)f).getMetrics();
                }
            }
        }
        //pass on
        return null;
    }
}
