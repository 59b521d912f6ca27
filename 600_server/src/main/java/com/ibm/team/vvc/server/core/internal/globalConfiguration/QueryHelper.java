/*
 * Finds which global configurations contain a given configuration, either directly or through
 * other global configurations. One cached query result of source/target contribution pairs is
 * shared by every caller. findParents turns it into a map from target to sources and walks that
 * map depth-first, collecting one list of direct sources per configuration it expands, and can
 * also report the titled chain that leads to a given ancestor. query and getParents keep only the
 * parents whose titles begin with a case-insensitive search term, and return them as URI sets that
 * have no order.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.GlobalConfigurationResourceService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class QueryHelper
{
    /**
     * Holds the result of extractQueryAndURLsFromJson; both fields stay null when the JSON root is
     * not an object.
     */
    private static class QueryAndURLs
    {
        private String query;
        private Collection<String> urls;
    }

    private JsonFactory jsonFactory = new JsonFactory();
    /**
     * queryLastExecuted, queryResults and the 60000 ms queryCacheTime are read and written only
     * while holding queryResultsLock.
     */
    private long queryLastExecuted = 0;
    private Object queryResultsLock = new Object();
    private int queryCacheTime = 60 * 1000;
    private QResults queryResults = null;

    private static QueryHelper INSTANCE = null;
    /**
     * Creates the instance on first use; getParents calls findParents through it, so it shares
     * that instance's query cache.
     */
    public static QueryHelper getInstance()
    {
        if(INSTANCE == null)
            INSTANCE = new QueryHelper();
        return INSTANCE;
    }

    /**
     * Runs the query again only when more than 60000 ms have passed since the last run. Because
     * queryLastExecuted starts at 0, the first call always runs it. After a run at time t, a call
     * at t+60000 reuses the cached result and a call at t+60001 refreshes it. The same QResults
     * object goes to every caller until the next refresh, and whichever request arrives first
     * supplies the context used to refresh.
     */
    public QResults getGlobalConfigurationsWithContributionsResults(final RequestContext context)
    {
        synchronized(queryResultsLock) {
            if(System.currentTimeMillis() - queryLastExecuted > queryCacheTime) {
                queryResults = context.getQueryService().query(Query.of(Queries.getGlobalConfigurationsWithContributions), new QOption[0]);
                // The timestamp is taken after the query returns, so the window counts from
                // completion. If the query throws, the timestamp is not updated and the next call
                // tries again.
                queryLastExecuted = System.currentTimeMillis();
            }
            return queryResults;
        }
    }

    /**
     * Each inner collection holds the direct sources of one configuration reached in the walk;
     * deeper levels are added before shallower ones.
     */
    public Collection<Collection<String>> findParents(final RequestContext context, final String findParentsOfConf)
    {
        Collection<Collection<String>> parentConfs = new ArrayList<Collection<String>>(4);
        findParents(context, findParentsOfConf, parentConfs, null);
        return parentConfs;
    }

    /**
     * Returns a ": "-separated title path from parentUri down to childUri, or null when parentUri
     * is not reached.
     */
    public String findParents(final RequestContext context, final String childUri, final String parentUri)
    {
        Collection<Collection<String>> parentConfs = new ArrayList<Collection<String>>(4);
        return findParents(context, childUri, parentConfs, parentUri);
    }

    /**
     * A null findParentsOf gives an empty set, and a URI that the metadata model does not know
     * throws. Otherwise every level of parents is filtered by title and merged into one set.
     */
    public Collection<String> query(final RequestContext context, final String findParentsOf, final String regexTerm)
    {
        final Pattern searchTermPattern = Pattern.compile(Util.makeFilteredTerm(regexTerm), Pattern.CASE_INSENSITIVE);

        Collection<String> results = (Collection<String>) MetadataModelManager.readAccess(
            new MetadataModelManager.Accessor()
            {
                public Object access(MetadataModel metadataModel)
                {
                    Conf findParentsOfConf = null;
                    if(findParentsOf != null) {
                        findParentsOfConf = metadataModel.getConf(findParentsOf);
                        if(findParentsOfConf == null) {
                            throw new ServerRuntimeException("Cannot find the parents of " + findParentsOf +
                                                             " because it is not a valid configuration.");
                        }
                    }
                    Set<String> globalConfigurationResults = new HashSet<String>();
                    if(findParentsOfConf != null) {
                        Collection<Collection<String>> parentConfs = findParents(context, findParentsOfConf.getUri());
                        for(Collection<String> parents : parentConfs) {
                            globalConfigurationResults.addAll(QueryHelper.this.filterResults(context, parents, searchTermPattern));
                        }
                        Set<String> confAndGlobalConfResults = new HashSet<String>(globalConfigurationResults.size());
                        confAndGlobalConfResults.addAll(globalConfigurationResults);
                        return globalConfigurationResults;
                    } else {
                        return globalConfigurationResults;
                    }
                }
            });

        return results;
    }

    /**
     * Builds a map from each target to its list of sources; a repeated pair adds the same source
     * twice. When a hint is given, the list is seeded with it, and getGCs appends the intermediate
     * global configurations as the recursion unwinds.
     */
    private String findParents(final RequestContext context, final String findParentsOfConf, final Collection<Collection<String>> parentConfs, final String parentStopHint)
    {
        QResults qResults = getGlobalConfigurationsWithContributionsResults(context);
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for(QResult qr : qResults) {
            String source = qr.get("source");
            String target = qr.get("target");
            List<String> gcs = map.get(target);
            if(gcs == null) {
                gcs = new ArrayList<String>();
                map.put(target, gcs);
            }
            gcs.add(source);
        }
        Set<String> alreadyExistingGCs = new HashSet<String>();
        List<String> parents = null;
        if(parentStopHint != null) {
            // use this list as a mechanism to communicate back the exact path to parentStopHint
            parents = new ArrayList<String>();
            parents.add(parentStopHint);
        }
        // Without a hint, the walk only fills parentConfs and null is returned. With a hint that
        // is never reached, the result is also null.
        if(getGCs(findParentsOfConf, map, parentConfs, alreadyExistingGCs, parents) ||
           parentStopHint == null)
        {
            // Trace: child C has parent G1, whose parent is hint H. getGCs(C) recurses into G1,
            // which finds H and returns true; C's level then adds G1, giving [H, G1], and C is
            // appended, giving "H: G1: C" in titles. If H is a direct parent, the list is [H, C].
            if(parents != null && parents.size() > 0) {
                parents.add(findParentsOfConf);
                StringBuffer sb = new StringBuffer();
                for(int i=0;i<parents.size();i++) {
                    // Global configurations are resolved through the resource service and other
                    // URIs through the metadata model. An entry that cannot be resolved is logged
                    // and written as its raw URI.
                    if(GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, parents.get(i))) {
                        GlobalConfigurationResourceService gcrs = (GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class);
                        List<GlobalConfiguration> gcS = gcrs.get(parents.get(i));
                        if(gcS != null && gcS.size() == 1) {
                            GlobalConfiguration gc = gcS.get(0);
                            sb.append(gc.getTitle());
                        } else {
                            logger.error("Couldn't find global configuration " + parents.get(i));
                            sb.append(parents.get(i));
                        }
                    } else {
                        Conf conf = MetadataModelManager.getConf(parents.get(i));
                        if(conf == null) {
                            logger.error("Couldn't find configuration " + parents.get(i));
                            sb.append(parents.get(i));
                        } else {
                            sb.append(conf.title);
                        }
                    }
                    // The separator goes between items only, never after the last one.
                    if(i < parents.size()-1)
                        sb.append(": ");
                }
                return sb.toString();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Depth-first walk. The shared set marks every global configuration already expanded across
     * the whole walk, so one reached by a second path is logged and skipped rather than expanded
     * again. This level's list goes into out only after its children, and not at all when a hint
     * stops the walk early.
     */
    private boolean getGCs(String originalConf, Map<String, List<String>> inMap, Collection<Collection<String>> out, Set<String> circularDependencyProtection, List<String> parentStopHint)
    {
        List<String> thisLevelOfGCs = new ArrayList<String>();
        List<String> gcs = inMap.get(originalConf);
        if(gcs != null) {
            thisLevelOfGCs.addAll(gcs);
            for(String gc : gcs) {
                if(circularDependencyProtection.contains(gc)) {
                    logger.error("Circular dependency found with " + gc);
                } else {
                    if(parentStopHint != null) {
                        // The hint is always at index 0, because later entries are appended after
                        // it.
                        if(gc.equals(parentStopHint.get(0))) {
                            return true;
                        }
                    }
                    // The mark is set before recursing, so a cycle that leads back to gc is cut at
                    // its second visit.
                    circularDependencyProtection.add(gc);
                    if(getGCs(gc, inMap, out, circularDependencyProtection, parentStopHint) &&
                        parentStopHint != null)
                    {
                        parentStopHint.add(gc);
                        return true;
                    }
                }
            }
        }
        if(thisLevelOfGCs.size() > 0) {
            out.add(thisLevelOfGCs);
        }
        return false;
    }

    /**
     * Expects an object with a "urls" array and a "query" string, and skips any url entries that
     * are not text. Any exception is logged and the partly filled holder is returned; for example,
     * urls may already be set while query is still null.
     */
    private QueryAndURLs extractQueryAndURLsFromJson(String json)
    {
        QueryAndURLs q = new QueryAndURLs();
        try {
            JsonParser jp = jsonFactory.createJsonParser(json);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(jp);
            if(rootNode instanceof ObjectNode) {
                ObjectNode objectNode = (ObjectNode)rootNode;
                ArrayNode urlsNode = (ArrayNode)objectNode.get("urls");
                Collection<String> urls = new ArrayList<String>();
                q.urls=urls;
                for(Iterator<JsonNode> it=urlsNode.iterator(); it.hasNext();) {
                    JsonNode urlNode=it.next();
                    if(urlNode instanceof TextNode) {
                        urls.add(((TextNode)urlNode).getTextValue());
                    }
                }
                TextNode queryNode = (TextNode)objectNode.get("query");
                q.query=queryNode.getTextValue();
                return q;
            }
        } catch(Exception e) {
            logger.error(e, "An error occurred extracting query and URLs from JSON");
        }

        return q;
    }

    /**
     * Parent lists from all URLs are merged in a HashSet, so equal lists found for different URLs
     * count once before the title filter runs.
     */
    public Collection<String> getParents(final RequestContext context, final String json)
    {
        // Extract the JSON values
        final QueryAndURLs q = extractQueryAndURLsFromJson(json);
        final Pattern searchTermPattern = Pattern.compile(Util.makeFilteredTerm(q.query), Pattern.CASE_INSENSITIVE);
        Collection<Collection<String>> parentConfs = new HashSet<Collection<String>>(4*q.urls.size());
        for(String findParentsOfConf : q.urls) {
            parentConfs.addAll(getInstance().findParents(context, findParentsOfConf));
        }

        Set<String> globalConfigurationResults = new HashSet<String>();
        for(Collection<String> parents : parentConfs) {
            globalConfigurationResults.addAll(filterResults(context, parents, searchTermPattern));
        }

        return globalConfigurationResults;
    }

    /**
     * Looks up each URI and uses the first matching global configuration. lookingAt needs only a
     * prefix match, so a pattern "rel" matches the title "Release 2" but not "Pre-release".
     */
    private Collection<String> filterResults(final RequestContext context, final Collection<String> globalConfigurations, final Pattern searchTermPattern)
    {
        Collection<String> results = new HashSet<String>(10);
        for(String globalConfigurationUri : globalConfigurations) {
            GlobalConfigurationResourceService gcrs = (GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class);
            GlobalConfiguration gc = (GlobalConfiguration) gcrs.get(globalConfigurationUri).get(0);
            Matcher matcher = searchTermPattern.matcher(gc.getTitle());
            if(matcher.lookingAt()) {
                results.add(globalConfigurationUri);
            }
        }

        return results;
    }

    /**
     * Shared by the static and instance methods to log unresolved configurations, cycles and JSON
     * errors.
     */
    private static final ServerLog logger = ServerLog.getLog(QueryHelper.class);
}
