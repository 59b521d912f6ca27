/*
 * Serves artifact-picker searches over GET and POST, answering either a page of JSON hits with a
 * type summary or, when typesOnly is set, only the sorted list of result types with counts. A
 * request is parsed into a SearchArgs, a search strategy (full text from q, otherwise SPARQL) and
 * a cache key. fetchPage then runs the strategy through the lqe service and wraps the hits in a
 * HitPager. Pagers are kept in a node-local cache for one minute, so later page requests with the
 * same key reuse them instead of querying again. The shared cache is emptied whenever
 * CacheNotifier fires.
 */
package com.ibm.relm.productdefapi.search;

import com.ibm.relm.frontservice.MessageBoxException;
import com.ibm.relm.frontservice.RELMConfig;
import com.ibm.relm.frontservice.jaf.RmpsFrontService;
import com.ibm.relm.lqe.LqeSparqlService;
import com.ibm.relm.lqe.QueryContext;
import com.ibm.relm.lqe.QueryContextUtil;
import com.ibm.relm.lqe.TypeLabels;
import com.ibm.relm.productdefapi.ApiFactory;
import com.ibm.relm.productdefapi.ArtifactType;
import com.ibm.relm.productdefapi.RdfConstants;
import com.ibm.relm.productdefapi.service.helper.CacheNotifier;
import com.ibm.relm.productdefapi.service.helper.UriUtils;
import com.ibm.relm.productdefapi.service.helper.search.Page;
import com.ibm.relm.productdefapi.service.helper.search.PageInfo;
import com.ibm.relm.productdefapi.service.nls.Messages;
import com.ibm.relm.rmps.frontservice.common.jfsclient.JfsException;
import com.ibm.relm.rmps.frontservice.jaf.common.jfsclient.JfsBasicClient;
import com.ibm.relm.rmps.frontservice.jaf.common.jfsclient.RmpsRuntimeException;
import com.ibm.relm.util.New;
import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.cache.CommonCache;
import com.ibm.team.jfs.app.cache.ICache;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Date;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * One instance holds the loaders, caches and type labels that every request handled by it shares.
 */
public class LqeFullTextSearchService extends RmpsFrontService {

    /**
     * Hits of this RDF type are the only ones tested against DOORS_9_MODULE_PATH_RE in doSearch.
     */
    private static final String REQUIREMENT_COLLECTION = 
        "http://open-services.net/ns/rm#RequirementCollection";
    private static final Logger log =
            Logger.getLogger(LqeFullTextSearchService.class);
    /**
     * Resolves RDF type URIs to display labels for hits and type summaries; a single instance
     * serves all requests.
     */
    private final TypeLabels typeLabels = TypeLabels.createDefault();
    /**
     * Region name under which HitPager objects are stored in searchCache; CACHE_MAX_MILLIS sets
     * how long each entry lives.
     */
    private static final String PAGE_CACHE_NAME =
            "com.ibm.relm.ple.service.LqeFullTExtSearchService.page";
    /** 1 minute */
    private static final int CACHE_MAX_MILLIS = 60 * 1000;

    /**
     * Both loaders read their chunk size from configuration once, while this instance is built, so
     * later changes to the property need a new instance.
     */
    private final HitLoader hitLoaderExcludeFilteredTypes =
        new HitLoader(getMaxUrisInValues(), SearchArgs.TypeFilterStyle.EXCLUDE);

    /**
     * Used by fetchPage when the request asks for typeFilterStyle=include; the other loader serves
     * every other value.
     */
    private final HitLoader hitLoaderIncludeFilteredTypes =
        new HitLoader(getMaxUrisInValues(), SearchArgs.TypeFilterStyle.INCLUDE);
    /**
     * Holds HitPager objects keyed by itemKey; set up in the constructor with local-only affinity.
     */
    private final ICache searchCache;

    /**
     * Contributor names and project titles are cached per instance and only queried for URIs the
     * hits leave unresolved.
     */
    private final FoafNameCache contributorNameCache = new FoafNameCache();
    private final DoorsProjectTitleCache doorsProjectTitleCache =
            new DoorsProjectTitleCache();
    /**
     * GET and POST are registered on the same path segments, and both end in doGetOrPost.
     */
    public LqeFullTextSearchService() {
        registerRmpsService(Method.GET, new String[] {"ple", "lqe_full_text_search"});
        registerRmpsService(Method.POST, new String[] {"ple", "lqe_full_text_search"});
        searchCache = new CommonCache();
        // LOCAL_ONLY keeps cached pagers on this node, so another node serving the same user
        // builds its own.
        searchCache.setCacheAffinity(PAGE_CACHE_NAME, ICache.CacheAffinity.LOCAL_ONLY);
        // Whenever a cache purge is broadcast, all cached search pagers are dropped, so the next
        // request queries afresh.
        CacheNotifier.instance().addListener(new CacheNotifier.Listener() {
            @Override
            public void purgeCache() {
                searchCache.purgeAllItems();
                log.debug("Purged cached LQE full text search results");
            }
        });
    }

    /** Don't show these UI-free, internal RDF types to the user */
    public static final Set<String> IGNORED_RDF_TYPES = New.hashSet(
        RdfConstants.PD_RDF_TYPE_PART.asUriString(),
        "http://galbenia.net/ns/dm/rhapsody/uml#Class",
        "http://galbenia.net/ns/dm/rhapsody/uml#Link",
        "http://galbenia.net/ns/pd#View",
        "http://www.w3.org/ns/ldp#Container");

    /** Make up a key that is unique for everything we need to cache */
    static final String itemKey(String userUri, String query,
            String filteredTypes, boolean filterProducts, String timestamp) {
        // A missing filter list keys the same as an empty JSON array, so omitting the parameter
        // and sending "[]" share one cache entry.
        if (filteredTypes == null)
            filteredTypes = "[]";
        // Parts are joined with colons, and String.valueOf turns a null user into "null"; for
        // example itemKey("u", "foo", null, true, "42") gives "u:foo:[]:true:42".
        return new StringBuilder(String.valueOf(userUri)).
                append(":").append(query).
                append(":").append(filteredTypes).
                append(":").append(filterProducts).
                append(":").append(timestamp).toString();
    }

    @Override
    public void rmpsPost(HttpRequest req, HttpResponse res) {
        doGetOrPost(req, res);
    }

    @Override
    public void rmpsGet(HttpRequest req, HttpResponse res) {
        doGetOrPost(req, res);
    }

    /**
     * Chooses the search strategy from request parameters, with q taking precedence over sparql
     * when both are sent.
     */
    private static ArtifactPickerSearchStrategy getHitStrategy(HttpRequest request) {
        String fullTextSearchString = getFirstParameter(request, "q");
        // The full-text string is passed through withInjectedWildcards rather than used verbatim.
        if (null != fullTextSearchString) {
            return FullTextSearchStrategy
                    .withInjectedWildcards(fullTextSearchString);
        }

        // A SPARQL search also carries any query parameter values the lqe service extracts from
        // the same request.
        String sparql = getFirstParameter(request, "sparql");
        if (null != sparql)
            return new QuerySearchStrategy(sparql,
                    LqeSparqlService.extractQueryParamValuesFromRequest(request));

        // With neither parameter, the request fails with a client-facing error naming both.
        throw new MessageBoxException(MessageBoxException.Type.ERROR, Messages.getClientString(
                "RmpsFrontService.MissingRequiredParamX", "`q` or `sparql`"));
    }

    /**
     * Parses all request parameters and then dispatches to doLoadTypes or doSearch. Boolean flags
     * that are absent parse as false. Only the exact value "include" selects INCLUDE, and anything
     * else, including no value, means EXCLUDE. The timestamp is required and becomes part of the
     * cache key, so a new timestamp forces a fresh query.
     */
    public void doGetOrPost(HttpRequest request, HttpResponse response) {
        String fullTextSearchString = getFirstParameter(request, "q");
        boolean filterProducts = Boolean.parseBoolean(getFirstParameter(request,
                "filterProducts"));
        boolean filterUsers = Boolean.parseBoolean(getFirstParameter(request,
                "filterUsers"));
        SearchArgs.TypeFilterStyle typeFilterStyle = "include".equals(getFirstParameter(request,
                "typeFilterStyle")) ? SearchArgs.TypeFilterStyle.INCLUDE :
                SearchArgs.TypeFilterStyle.EXCLUDE;
        boolean decorateProductTitles = Boolean.parseBoolean(
                getFirstParameter(request, "decorateProductTitles"));
        boolean typesOnly = Boolean.parseBoolean(
                getFirstParameter(request, "typesOnly"));
        String timestamp = getRequiredParameter(request, "timestamp");
        // pageSize and pageNumber may be absent; PageInfo.fromStrings receives them as they are.
        PageInfo pageInfo = PageInfo.fromStrings(
                getFirstParameter(request, "pageSize"),
                getFirstParameter(request, "pageNumber"));
        String filteredTypesJson = getFirstParameter(request, "filteredTypes");
        // An IOException, such as malformed filteredTypes JSON, becomes an error message box
        // carrying its message. A JfsException becomes one carrying its toString.
        // RmpsRuntimeException and MessageBoxException pass through unchanged.
        try {
            Set<ArtifactType> filteredArtifactTypes =
                    parseFilteredTypes(filteredTypesJson);
            SearchArgs searchArgs = new SearchArgs(filteredArtifactTypes,
                    typeFilterStyle, filterProducts, filterUsers);
            QueryContext context = QueryContextUtil.createRegularContextFromRequest(
                    request, LqeSparqlService.QueryType.FULL_TEXT);
            LqeSparqlService lqe = LqeSparqlService.create(
                    JfsBasicClient.create(request), context);
            // The key uses the raw filteredTypes JSON text, so two arrays listing the same types
            // in a different order are cached separately.
            String userQueryCacheItemKey = itemKey(lqe.getUserUri(),
                    fullTextSearchString, filteredTypesJson, filterProducts,
                    timestamp);
            // Evaluated after the cache key is built, so a request with neither q nor sparql fails
            // here and never reaches a search.
            ArtifactPickerSearchStrategy hitStrategy = getHitStrategy(request);
            if (typesOnly) {
                doLoadTypes(response, lqe, hitStrategy, searchArgs, userQueryCacheItemKey);
            } else {
                doSearch(response, lqe, hitStrategy, pageInfo,
                        decorateProductTitles, searchArgs, userQueryCacheItemKey);
            }
        } catch (RmpsRuntimeException e) {
            throw e;
        } catch (MessageBoxException e) {
            throw e;
        } catch (IOException e) {
            throw new MessageBoxException(MessageBoxException.Type.ERROR, e.getMessage(), e);
        } catch (JfsException e) {
            throw new MessageBoxException(MessageBoxException.Type.ERROR, e.toString(), e);
        }
    }

    /**
     * Fetches one oversized page of 5000 hits starting at page 1 so that the pager sees as many
     * hits as possible before the types are listed. The pager is cached under the same key as
     * normal searches, which lets a following hit search reuse it. Type labels in this response
     * include counts.
     */
    private void doLoadTypes(HttpResponse response, LqeSparqlService lqe,
            ArtifactPickerSearchStrategy hitStrategy, SearchArgs searchArgs,
            String itemKey)
            throws JfsException, IOException {
        // Load all the hits and types to get a list of all types in results.
        PageInfo bigPage = new PageInfo(5000, 1);
        SearchResultsPage results =
                fetchPage(lqe, hitStrategy, searchArgs, bigPage, itemKey);
        JSONArray jsonTypes = typesAsJson(lqe, results.typeSummaries, true);
        StringEntity entity = new StringEntity(
                getTaintedJsonString(jsonTypes), "UTF-8");
        entity.setContentType("text/json");
        response.setEntity(entity);
    }
    
    /**
     * Matches a URI with a lowercase scheme, a host, an optional numeric port, one lowercase
     * alphanumeric path segment and then the fixed trailing path; find(0) lets the match start
     * anywhere in the string.
     */
    private static final Pattern DOORS_9_MODULE_PATH_RE =
            Pattern.compile("[a-z]+://[^:/]+(?::\\d+)?/[a-z0-9]+/rm/urn:rational");

    /**
     * Turns one page of hits into JSON objects and then builds a response with the hits, the type
     * summaries, the total count and whether that total is approximate. Optional fields are
     * written only when present, meaning non-null strings and positive times or depth, so clients
     * must treat missing keys as unknown.
     */
    @SuppressWarnings("unchecked")
    private void doSearch(HttpResponse response, LqeSparqlService lqe,
            ArtifactPickerSearchStrategy hitStrategy,
            PageInfo pageInfo, boolean decoratePdTitle,
            SearchArgs searchArgs, String userQueryCacheItemKey)
            throws JfsException, IOException {
        SearchResultsPage results = fetchPage(lqe, hitStrategy,
                searchArgs, pageInfo, userQueryCacheItemKey);
        // Labels for every type in the summary are fetched in one call and reused for each hit on
        // the page.
        Map<String, String> cachedTypeLabels =
                typeLabels.getLabels(lqe, rdfTypes(results.typeSummaries.keySet()));
        Page<HitProperties> page = results.page;
        List<JSONObject> filteredHits =
                New.arrayList(page.getPageMembers().size());
        List<Integer> itemVersionIndices = New.arrayList();
        List<Integer> configVersionIdices = New.arrayList();

        int i = -1;
        for (HitProperties hit : page.getPageMembers()) {
            // Remember some indices for later processing.
            ++i;

            JSONObject jsonHit = new JSONObject();
            // The score is negated, so a hit scoring 3.5 is sent with relevance -3.5.
            jsonHit.put("relevance", -hit.score);
            String versionUri = hit.graph;
            jsonHit.put("uri", versionUri);
            jsonHit.put("conceptUri", hit.subject);
            jsonHit.put("artifactType", hit.artifactType.getLabel(cachedTypeLabels));
            String rdfType = hit.artifactType.getRdfType();
            jsonHit.put("rdfType", rdfType);
            // Only requirement collections whose version URI matches the module pattern are
            // flagged; everything else of that type is sent without the flag.
            if (rdfType.equals(REQUIREMENT_COLLECTION)) {
                Matcher m = DOORS_9_MODULE_PATH_RE.matcher(versionUri);
                if (m.find(0))
                    jsonHit.put("isDoors9Module", true); /* Module not folder. */
            }

            jsonHit.put("text", hit.prettyTitle);
            // contributorId is the last path component of the contributor URI.
            String contributorId = null;
            if (hit.contributorUri != null) {
                contributorId = UriUtils.lastUriComponent(hit.contributorUri);
                jsonHit.put("contributorId", contributorId);
                jsonHit.put("contributorUri", hit.contributorUri);
            }
            if (hit.contributorName != null) {
                jsonHit.put("contributorName", hit.contributorName);
            }
            if (hit.mbox != null) {
                jsonHit.put("mbox", hit.mbox);
            }
            if (hit.numericId != null) {
                jsonHit.put("identifier", hit.numericId);
            }
            if (hit.title != null) {
                jsonHit.put("title", hit.title);
            }
            if (hit.description != null) {
                jsonHit.put("description", hit.description);
            }
            if (hit.cmStatus != null) {
                jsonHit.put("cmStatus", hit.cmStatus);
            }
            // Zero or negative times and depth are treated as absent and left out of the JSON.
            if (hit.modifiedTime > 0) {
                jsonHit.put("modifiedTime", hit.modifiedTime);
            }
            if (hit.createdTime > 0) {
                jsonHit.put("createdTime", hit.createdTime);
            }
            if (hit.depth > 0) {
                jsonHit.put("depth", hit.depth);
            }
            if (hit.isPartOf != null) {
                jsonHit.put("isPartOf", hit.isPartOf);
            }

            // Unknown RDF types still get an icon URL, because getIconUrl falls back to a generic
            // image.
            String iconUrl = getIconUrl(rdfType);
            if (null != iconUrl)
                jsonHit.put("iconUrl", iconUrl);
            // Item versions and configuration versions both set isForProductTree, so a hit that is
            // both still gets the flag once.
            if (hit.isItemVersion) {
                jsonHit.put("isForProductTree", true);
                itemVersionIndices.add(i);
            }
            if (hit.isConfigVersion) {
                jsonHit.put("isForProductTree", true);
                configVersionIdices.add(i);
            }
            if (hit.isBaselined) {
                jsonHit.put("isBaselined", true);
            }
            filteredHits.add(jsonHit);
        }
        
        /* Configuration flag that turns off filling in cached user names
         * and project titles.
         */
        boolean useOldQuery =
                Boolean.parseBoolean(ConfigUtil.getConfigurationPropertiesService()
                        .getString("relm.artifactPicker.oldQuery"));
        // With relm.artifactPicker.oldQuery set to true, hits keep only the names and titles their
        // own query returned.
        if (!useOldQuery) {
            fillCachedUserNamesAndProjectTitles(lqe, filteredHits);
        }

        JSONArray jsonHits = new JSONArray();
        for (JSONObject jsonHit : filteredHits) {
            jsonHits.add(jsonHit);
        }

        // Type summaries come from the pager rather than the page, so they cover every type the
        // pager has encountered and not just this page's hits.
        Map<ArtifactType, ArtifactTypeSummary> artifactTypes =
                results.typeSummaries;
        JSONArray jsonTypes = typesAsJson(lqe, artifactTypes, false);
        JSONObject jsonResults = new JSONObject();
        jsonResults.put("types", jsonTypes);
        jsonResults.put("hits", jsonHits);
        int total = results.page.getTotalResults();
        jsonResults.put("totalCount", total);
        jsonResults.put("isFuzzyTotal", results.page.isFuzzyTotal());
        // Browsers may reuse the response for six seconds, which is far shorter than the
        // one-minute lifetime of the server-side pager cache.
        response.setHeader("Cache-Control", "max-age=6");
        response.setEntity(JSONEntity.createJSONEntity(jsonResults));
    }
    
    /**
     * Fills in names and project titles by editing the hit objects in place. URIs are gathered
     * into sets first so each distinct URI is looked up once, however many hits share it.
     */
    private void fillCachedUserNamesAndProjectTitles(
            LqeSparqlService lqe, Collection<JSONObject> hits) {
        Set<String> missingContributorUris = New.hashSet();
        Set<String> missingProjectUris = New.hashSet();
        List<JSONObject> hitsMissingContributorNames = New.arrayList();
        List<JSONObject> hitsMissingProjectTitles = New.arrayList();
        for (JSONObject hit : hits) {
            String contributor = (String) hit.get("contributorUri");
            String name = (String) hit.get("contributorName");
            String isPartOf = (String) hit.get("isPartOf");
            // A name is only looked up when the hit has a contributor URI but no name yet; hits
            // already carrying a name are left alone.
            if (contributor != null && name == null) {
                missingContributorUris.add(contributor);
                hitsMissingContributorNames.add(hit);
            }
            // Every hit with an isPartOf value is queued for a project title, since the search
            // results never carry one.
            if (isPartOf != null) {
                missingProjectUris.add(isPartOf);
                hitsMissingProjectTitles.add(hit);
            }
        }
        
        // Lookups are bounded to 5 seconds. A URI missing from the returned map gives null, and
        // that null is written into the hit.
        if (!missingContributorUris.isEmpty()) {
            Map<String, String> urisToNames =
                contributorNameCache.getUserNamesWithin(lqe,
                    missingContributorUris, 5L,
                    TimeUnit.SECONDS);
            for (JSONObject hit : hitsMissingContributorNames) {
                String contributor = (String) hit.get("contributorUri");
                String name = urisToNames.get(contributor);
                hit.put("contributorName", name);
            }
        }
        
        // Checking the list of hits rather than the URI set is equivalent here, because both grow
        // together.
        if (!hitsMissingProjectTitles.isEmpty()) {
            Map<String, String> urisToTitles =
                doorsProjectTitleCache.getProjectNamesWithin(lqe,
                        missingProjectUris, 5L, TimeUnit.SECONDS);
            for (JSONObject hit : hitsMissingProjectTitles) {
                String projectUri = (String) hit.get("isPartOf");
                String title = urisToTitles.get(projectUri);
                hit.put("doorsProjectTitle", title);
            }
        }
    }

    /**
     * Builds one JSON object per artifact type with its count, enabled flag, marshalled value and
     * an XML-escaped label. The array is sorted by label with String.compareTo, so the order is
     * case-sensitive and uppercase letters sort before lowercase.
     */
    @SuppressWarnings("unchecked")
    private JSONArray typesAsJson(LqeSparqlService lqe,
            Map<ArtifactType, ArtifactTypeSummary> artifactTypes,
            boolean includeCounts) {
        Map<String, String> cachedTypeLabels =
                typeLabels.getLabels(lqe, rdfTypes(artifactTypes.keySet()));
        JSONArray jsonTypes = new JSONArray();
        for (Map.Entry<ArtifactType, ArtifactTypeSummary> entry : artifactTypes.entrySet()) {
            ArtifactType type = entry.getKey();
            ArtifactTypeSummary summary = entry.getValue();
            JSONObject jsonSummary = new JSONObject();
            jsonSummary.put("count", summary.getCount());
            jsonSummary.put("enabled", summary.isEnabled());
            jsonSummary.put("value", type.marshall());
            // Escaping happens before the count is added, so only the type label itself passes
            // through xmlSafe.
            String label = XmlUtil.xmlSafe(type.getLabel(cachedTypeLabels));
            jsonSummary.put("label", label);
            // With counts, the label is formatted from the message template using the escaped
            // label and the count stored just above.
            if (includeCounts) {
                Integer count = (Integer) (jsonSummary.get("count"));
                String labelWithCount = NLS.bind(Messages.getClientString(
                        "LqeFullTextSearchService.TypeXWithCountX"),
                        label, count);
                jsonSummary.put("label", labelWithCount);
            } else {
                jsonSummary.put("label", label);
            }
            jsonTypes.add(jsonSummary);
        }
        // Sorting runs after all labels, including any with counts, are final, so the counts can
        // also affect the order.
        Collections.sort(jsonTypes, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String left = (String) ((JSONObject) o1).get("label");
                String right = (String) ((JSONObject) o2).get("label");
                return left.compareTo(right);
            }
        });
        return jsonTypes;
    }

    /**
     * Pairs one page of hits with the pager's map of types, so that a cached and a fresh fetch
     * return the same shape.
     */
    private static class SearchResultsPage {
        final Page<HitProperties> page;
        final Map<ArtifactType, ArtifactTypeSummary> typeSummaries;

        private SearchResultsPage(Page<HitProperties> page,
                Map<ArtifactType, ArtifactTypeSummary> summaries) {
            this.page = page;
            this.typeSummaries = summaries;
        }
    }

    /**
     * Returns a page from the cached pager for the key when there is one, and otherwise runs the
     * strategy, builds a new pager, pages it and caches it. A different page number under the same
     * key is served from the same cached pager without querying the hits again.
     */
    private SearchResultsPage fetchPage(LqeSparqlService lqe,
            ArtifactPickerSearchStrategy hitStrategy,
            SearchArgs searchArgs, PageInfo pageInfo,
            String userQueryCacheItemKey) throws JfsException {
        // Check cache
        try {
            // A timeout while reading the cache is treated as a miss, so the search simply runs
            // again.
            HitPager cachedResults = (HitPager) searchCache.get(
                    PAGE_CACHE_NAME, userQueryCacheItemKey);
            if (null != cachedResults) {
                log.debug("Using cached search results page");
                Page<HitProperties> page = cachedResults.getPage(
                        pageInfo, lqe, searchArgs);
                return new SearchResultsPage(page,
                        cachedResults.getEncounteredArtifactTypes());
            }
        } catch (TimeoutException e) {
            /* Proceed to fetch below */
        }
        // All hits are fetched up front; paging, loading and duplicate removal happen afterwards
        // inside HitPager.
        List<Hit> allHits = hitStrategy.fetchHits(lqe);

        // Short-circuit if no hits
        if (allHits.isEmpty())
            return new SearchResultsPage(Page.<HitProperties>empty(),
                    Collections.<ArtifactType, ArtifactTypeSummary>emptyMap());

        // Choose an appropriate HitLoader.
        HitLoader loader = searchArgs.getTypeFilterStyle() ==
                SearchArgs.TypeFilterStyle.INCLUDE ? hitLoaderIncludeFilteredTypes :
                    hitLoaderExcludeFilteredTypes;
        // The strategy decides whether duplicates are removed and whether they are matched by
        // concept URI.
        HitPager pager = new HitPager(allHits, loader,
                ApiFactory.testPlanBaselinesCache(),
                hitStrategy.wantsRemoveDuplicates(),
                hitStrategy.checkDuplicatesByConceptUri());
        // The pager is cached after its first page is computed, so a later request reuses whatever
        // state that first request built.
        Page<HitProperties> page = pager.getPage(pageInfo, lqe, searchArgs);
        // An empty result returns earlier and is never cached, so repeating that search always
        // queries again.
        cachePage(userQueryCacheItemKey, pager);
        return new SearchResultsPage(page, pager.getEncounteredArtifactTypes());
    }

    /**
     * Each entry expires CACHE_MAX_MILLIS, which is 60000 ms, after it is stored. A timeout while
     * storing only means the next request recomputes.
     */
    private void cachePage(String itemKey, HitPager results) {
        try {
            searchCache.setWithExpiration(PAGE_CACHE_NAME, itemKey,
                    results, new Date(
                            System.currentTimeMillis() + CACHE_MAX_MILLIS));
        } catch (TimeoutException e) {/* page is simply not cached */}
    }

    /**
     * Parses a JSON array of marshalled type strings into a set. Every element is cast to String
     * before unmarshalling, and duplicate entries collapse in the set.
     */
    private static Set<ArtifactType> parseFilteredTypes(String filteredTypesJson)
            throws IOException {
        // An absent parameter means no type filter and gives an empty set.
        if (null == filteredTypesJson)
            return Collections.emptySet();
        JSONArray marshalledFilters =
                JSONArray.parse(new StringReader(filteredTypesJson));
        HashSet<ArtifactType> set =
                New.hashSet(marshalledFilters.size());
        for (Object marshalledType : marshalledFilters) {
            ArtifactType type =
                    ArtifactType.unmarshall((String) marshalledType);
            set.add(type);
        }
        return set;
    }

    /**
     * Keeps the iteration order of the given collection, and a type that occurs more than once is
     * listed more than once.
     */
    private static List<String> rdfTypes(
            Collection<? extends ArtifactType> keySet) {
        List<String> rdfTypes = New.arrayList(keySet.size());
        for (ArtifactType type : keySet)
            rdfTypes.add(type.getRdfType());
        return rdfTypes;
    }

    /**
     * Builds an absolute image URL under the front-side base URL. For example, the FOAF Person
     * type gives the base URL followed by /web/com.ibm.relm.common.web/ui/images/userIcon.png.
     */
    private static String getIconUrl(String typeUri) {
        String iconName = KNOWN_ICONS.get(typeUri);
        if (null == iconName) {
            iconName = "artifactLink_co.gif";
        }
        // String.valueOf makes a null base URL appear as "null" in the result.
        return new StringBuilder(String.valueOf(RELMConfig.getInstance().getRelmFrontSideUrl())).
                append("/web/com.ibm.relm.common.web/ui/images/").append(iconName).toString();
    }

    /* Return true if short title is likely to be the same. */
    static boolean commonPrefix(String shortTitle, String title) {
        // Compares at most the first 10 characters and never looks at the last 3 of either string.
        // For "abcdefghijklmn" (14 characters) and "abcdefghijXYZ" (13), the limit is min(10, 11,
        // 10) = 10.
        final int maxToCheck =
                Math.min(Math.min(10, shortTitle.length() - 3), title.length() - 3);
        // When either string has 3 characters or fewer, the limit is zero or negative, the loop
        // does not run, and the method returns true.
        for (int i = 0; i < maxToCheck; ++i) {
            if (shortTitle.charAt(i) != title.charAt(i))
                return false;
        }
        return true;
    }

    /* Icon file names by RDF type. */
    private static final Map<String, String> KNOWN_ICONS =
        New.hashMap(
            "http://xmlns.com/foaf/0.1/Person", "userIcon.png",
            "http://open-services.net/ns/cm#ChangeRequest", "work-item.png",
            "http://open-services.net/ns/qm#TestPlan", "test-plan.png",
            "http://open-services.net/ns/qm#TestCase", "test-case.png",
            "http://open-services.net/ns/qm#TestScript", "test-script.png",
            "http://open-services.net/ns/qm#TestExecutionRecord",
                "test-execution-record.png",
            "http://open-services.net/ns/qm#TestResult", "test-results.png",
            "http://open-services.net/ns/rm#Requirement", "requirement.png",
            "http://open-services.net/ns/rm#RequirementCollection",
                "requirement-collection.png",
            "http://galbenia.net/ns/dm/rhapsody/uml#Actor", "dm/actor.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#UseCase",
                "dm/usecase.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#SequenceDiagram",
                "dm/sequenceDiagram.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Operation",
                "dm/operation.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Port", "dm/port.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#EnumerationLiteral",
                "dm/umlType.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Requirement",
                "dm/dmRequirement.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#AssociationEnd",
                "dm/associationEnd.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Tag", "dm/umlClass.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#UseCaseDiagram",
                "dm/useCaseDiagram.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Package",
                "dm/package.gif",
            "http://galbenia.net/ns/dm/rhapsody/uml#Object", "dm/umlObject.gif",
            "http://galbenia.net/ns/pd#ConfigurationVersion",
                "product_configuration.gif",
            "http://galbenia.net/ns/pd#Configuration",
                "product_configuration.gif",
            RdfConstants.PD_RDF_TYPE_ITEM_VERSION.asUriString(),
                "product_co.gif",
            RdfConstants.PD_RDF_TYPE_ITEM.asUriString(), "product_co.gif");

    /**
     * Reads the chunk size used by both hit loaders. A missing or empty property gives 400, and a
     * negative value is made positive, so "-250" gives 250.
     */
    private static int getMaxUrisInValues() {
        String strValue =
                ConfigUtil.getConfigurationPropertiesService()
                .getString("com.ibm.relm.fullTextSearch.customChunkSize");
        if (null == strValue || strValue.isEmpty())
            return 400;
        try {
            // Math.abs leaves Integer.MIN_VALUE negative, because its positive value does not fit
            // in an int.
            return Math.abs(Integer.parseInt(strValue));
        } catch (NumberFormatException e) {
            // A value that is not an integer is logged as a warning together with the default, and
            // the default of 400 is used.
            log.warn(Messages.getServerString(
                    "LqeFullTextSearchService.BadPropertiesForSearchChunkSize",
                    strValue, 400));
            return 400;
        }

    }

}
