/*
 * Serves HTTP GET requests for change-event feeds as Atom or RSS documents, using settings read
 * once at activation. Each request's parameters are copied, and service-only control parameters
 * are parsed and removed from the copy before the rest reaches the chosen item query provider. A
 * rendered document may be served from a shared document cache keyed by format and the provider's
 * cache key; otherwise the provider's events are turned into entries through a per-state-id entry
 * cache and per-namespace renderers. The new document is then stored back in the document cache,
 * and caching headers are added when proxy caching is enabled. activate must run before any
 * request, because init creates the entry cache and counters that perform_GET uses.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.feed.DefaultEventRenderer;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders and returns an Atom or RSS stream of feed items.
 *
 */
public class FeedService extends TeamRawService implements IFeedService {

    /**
     * Configuration property keys read in init; the lifetime property is in seconds and is turned
     * into milliseconds there.
     */
    final static String CONFIG_PROPERTY_FEED_RENDER_SCHEME = "feed.render.scheme";
    final static String CONFIG_PROPERTY_FEED_QUERY_MAX_ENTRIES =
        "feed.query.maxentries";
    final static String CONFIG_PROPERTY_FEED_CACHE_ENTRY_MAX_LIFETIME =
        "feed.entrycache.maxlifetime";

    final static String CONFIG_PROPERTY_MAX_FEED_ENTRY_CACHE_SIZE =
        "feed.entrycache.size";

    /**
     * Chooses the logger level used by log; a null priority is treated as INFO.
     */
    private enum LogPriority {INFO, WARN, ERROR}

    /**
     * Filled lazily by getPublicUri and getRepositoryId; publicUriRead records that the public URI
     * was already looked up, so a null result is not looked up again.
     */
    private String publicUri = null;   // jazz public uri
    private Boolean publicUriRead= new Boolean(false);
    private UUID repoId = null;        // repository id

    /** Feed name. */
    final static String FEED_TITLE = "Jazz Notification Service";
    /**
     * Set in init from the max-entries property, or to DEFAULT_MAX_RESULTS when the property is
     * absent; getMaxResults clamps requested counts above this value down to it.
     */
    int MAX_RESULTS_UPPER_LIMIT;  // maximum allowed query result size
    /**
     * Used when the request has no maxResults value, or a zero or negative one.
     */
    final int DEFAULT_MAX_RESULTS = 100;
    /**
     * Chosen in init from the render-scheme property; a request's feedType parameter overrides it.
     */
    Feed.Format DEFAULT_FEED_FORMAT;

    /**
     * Default document-cache and max-age lifetime in milliseconds, set in init; the cacheTimeout
     * request parameter overrides it for a single request.
     */
    long CACHE_MAX_LIFETIME;

    /**
     *
     * Cache entry for a feed entry. Used to cache the results of JFS ChangeEvent -> RSS/ATOM entry
     * translation.
     */
    private FeedEntryCache FEED_ENTRY_CACHE = null;

    /**
     * Configured entry-cache size, or -1 when the property is absent; passed to resetCache both in
     * init and on an entryCacheReset request.
     */
    private int FEED_ENTRY_CACHE_DEFAULT_SIZE = 0;

    /**
     * Counters for entry-cache lookups; a lookup is counted only when the event has a state id and
     * the entry cache is not disabled for the request.
     */
    private IScalarCounter hitCounter;

    private IScalarCounter missCounter;

    /**
     * Epoch milliseconds of the same moment in the year 11899; getSinceQuery discards any parsed
     * 'since' time after this.
     */
    private long INVALID_YEAR_BOUNDARY;

    /**
     * Reads configuration into the fields above and creates the entry cache and counters;
     * synchronized so the fields are fully written before they are read.
     */
    private synchronized void init() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 11899);
        INVALID_YEAR_BOUNDARY = cal.getTimeInMillis();

        // A missing property falls back to DEFAULT_MAX_RESULTS (100), so with no configuration the
        // cap and the default are the same.
        Integer maxQuery = getIntegerConfigProperty(CONFIG_PROPERTY_FEED_QUERY_MAX_ENTRIES);
        if (maxQuery != null)
            MAX_RESULTS_UPPER_LIMIT = maxQuery;
        else
            MAX_RESULTS_UPPER_LIMIT = DEFAULT_MAX_RESULTS;

        Integer cacheSize = getIntegerConfigProperty(CONFIG_PROPERTY_MAX_FEED_ENTRY_CACHE_SIZE);
        FEED_ENTRY_CACHE_DEFAULT_SIZE = cacheSize != null ? cacheSize.intValue() : -1;
        FEED_ENTRY_CACHE = new FeedEntryCache();
        FEED_ENTRY_CACHE.resetCache(FEED_ENTRY_CACHE_DEFAULT_SIZE);

        // Matched by prefix, so "rss2" selects RSS and "atom1.0" selects ATOM; any other value
        // logs and uses ATOM, and a missing property also gives ATOM.
        String feedFormat = getStringConfigProperty(CONFIG_PROPERTY_FEED_RENDER_SCHEME);
        if (feedFormat !=  null ) {
            if ( feedFormat.startsWith("rss")) {
                DEFAULT_FEED_FORMAT = Feed.Format.RSS;
            } else if (feedFormat.startsWith("atom")) {
                DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
            } else {
                DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
                _logger.info(String.format("Unrecognized feed format property value '%s'", feedFormat));
            }
        }  else {
            DEFAULT_FEED_FORMAT = Feed.Format.ATOM;
        }

        // Lifetime precedence is: explicit property in seconds, e.g. 60 gives 60000 ms; then the
        // proxy max-age default when proxy caching is on and that default is not -1; otherwise
        // 1000 * 60 * 3 = 180000 ms (three minutes).
        Integer maxLifetime = getIntegerConfigProperty(CONFIG_PROPERTY_FEED_CACHE_ENTRY_MAX_LIFETIME);
        if (maxLifetime != null) {
            CACHE_MAX_LIFETIME = maxLifetime * 1000;  // msecs
        } else {
            if (ServerHttpUtil.proxyCachingEnabled() && ServerHttpUtil.maxAgeDefault() != -1) {
                CACHE_MAX_LIFETIME = ServerHttpUtil.maxAgeDefault() * 1000;  // msecs
            } else {
                CACHE_MAX_LIFETIME = 1000 * 60 * 3;  // msecs
            }
        }

        // Both counters are registered under the same category and name and differ only in their
        // final label.
        hitCounter  = getCounterService().createScalarCounter("caching", "feed entry cache", "hits");
        missCounter = getCounterService().createScalarCounter("caching", "feed entry cache", "misses");

    }

    /**
     * Starts the renderer and query registries before init, so that lookups made by requests have
     * providers to find.
     */
    @Override
    protected void activate() {
        EventRendererRegistry.INSTANCE.start();
        FeedItemQueryRegistry.INSTANCE.start();
        init();
    }

    /**
     * Stops the registries in the reverse of their start order.
     */
    @Override
    protected void deactivate() {
        FeedItemQueryRegistry.INSTANCE.stop();
        EventRendererRegistry.INSTANCE.stop();
    }

    /**
     * Handles a feed request: parses and removes control parameters, tries the document cache,
     * otherwise queries, renders and caches a new document, then writes it as UTF-8. Failures are
     * logged and sent as error statuses instead of being thrown.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void perform_GET(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        // Works on a copy so that the helper methods can remove control parameters without
        // changing the request's own map.
        Map<String, String[]> parmMap = FeedUtils.copyParmMap(request.getParameterMap());

        try {
            // The control parameters must be removed here, before getQueryProvider and
            // getCacheKey, so that the provider's cache key and query see only the remaining
            // parameters.
            Feed.Format feedFormat = getFeedFormat(parmMap);
            Timestamp since = getSinceQuery(uri, parmMap);

            int maxResults = getMaxResults(parmMap);
            boolean documentCacheOff = getDocumentCacheDisabledSetting(parmMap);
            boolean entryCacheOff = getEntryCacheDisabledSetting(parmMap);
            long documentLifetime = getDocumentCacheTimeout(parmMap);
            // Presence alone triggers the reset, whatever the value; it clears the shared cache
            // for every later request too.
            if (getEntryCacheResetSetting(parmMap)) {
                FEED_ENTRY_CACHE.resetCache(FEED_ENTRY_CACHE_DEFAULT_SIZE);
            }

            // Throws FeedBadRequestException for an unknown provider, which the catch below turns
            // into a 400 response.
            IFeedItemQuery queryProvider = getQueryProvider(parmMap);

            /// caching
            /**
             * Check for a cached RSS/ATOM document. If we got a hit,
             * resend that and return - unless the documentCacheOff parm
             * was set.
             */
            if (!documentCacheOff) {
                // A null key means the provider does not allow document caching for these
                // parameters, so the full query path is taken.
                String cacheKey = queryProvider.getCacheKey(parmMap);
                if (cacheKey != null) {
                    String feedDoc = FeedDocumentCache.INSTANCE.get(feedFormat.toString(), cacheKey);
                    if (feedDoc != null) {
                        // On a hit the response is written from the cached text and the query
                        // provider is never called.
                        writeCachedDocument(request, response, feedFormat, cacheKey, feedDoc);
                        return;
                    }
                }
            }

            IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
            // The factory is given the request's original parameter map, which still holds the
            // control parameters that were removed from the copy.
            IFeedFactory feedFactory = new FeedFactory(this, itemService, request.getParameterMap());

            // A null response is allowed: the feed is then rendered with the default title and no
            // entries, and the document is not cached because docCacheKey stays null.
            IFeedItemQuery.Response queryResponse = queryProvider.getItems(parmMap, since, maxResults);

            String feedTitle = null;
            Collection<IChangeEvent> feedItems = null;
            String docCacheKey = null;
            Timestamp docCacheAge = null;

            if (queryResponse != null) {
                feedTitle = queryResponse._feedTitle;
                feedItems = queryResponse._items;
                // Keeps the first maxResults items in iteration order; e.g. 120 items with
                // maxResults 100 adds indexes 0 to 99 and breaks when ndx reaches 100.
                if ((feedItems != null) && (feedItems.size() > maxResults)) {
                    log(LogPriority.INFO,
                            NLS.bind(Messages.getServerString("FeedService.INFO_EXCESS_ITEMS_RETURNED"),
                                new Object[] { feedItems.size(), maxResults }),
                            null, null);
                    int ndx = 0;
                    ArrayList<IChangeEvent> truncatedItems = new ArrayList<IChangeEvent>(maxResults);
                    for (IChangeEvent item : feedItems) {
                        if (ndx++ >= maxResults)
                            break;
                        truncatedItems.add(item);
                    }
                    feedItems = truncatedItems;
                }
                // The provider supplies the document cache key and age; the age Timestamp is used
                // below as a duration in milliseconds, not as a point in time.
                docCacheKey = queryResponse._cacheKey;
                docCacheAge = queryResponse._cacheAge;
            }

            // The feed's updated time is the time of rendering, and its self link is built from
            // the request URI and the repository URL.
            Feed feed = new Feed(
                feedFormat, itemService.getRepositoryRoot().getItemId(),
                new FeedText(feedTitle != null ? feedTitle : FEED_TITLE),
                new Timestamp(System.currentTimeMillis()),
                feedFactory.createLink(
                        FeedUtils.serviceURL(uri, getRepositoryURL(),
                                IFeedService.class.getName())
                )
            );

            ArrayList namespaces = new ArrayList();
            if (feedItems != null) {
                Iterator<IChangeEvent> eventIter = feedItems.iterator();
                while (eventIter.hasNext()) {
                    namespaces.clear();
                    IChangeEvent event = eventIter.next();
                    IFeedEntry feedEntry = null;
                    // The event's state id is the entry-cache key; events without one are never
                    // looked up, and are always rendered again.
                    UUID itemCacheKey = event.getStateId();
                    
                    // First check if the feed entry exists in the cache
                    if (itemCacheKey != null && !entryCacheOff) {
                        feedEntry = FEED_ENTRY_CACHE.getResultsFromCache(itemCacheKey);
                       
                        if (feedEntry != null) {
                            getCounterService().incrementCounter(hitCounter, 1);
                        } else {
                            getCounterService().incrementCounter(missCounter, 1);
                        }
                    }
                
                    // Reached on a cache miss, when the entry cache is disabled, or when the event
                    // has no state id; the new entry is still cached even when entryCacheOff is
                    // set.
                    if ( feedEntry == null ) {

                        // If not in the cache, create it and cache it
                        feedEntry = feedFactory.createEntry(event);
                        // The renderer is chosen by the event's owner namespace, with
                        // DefaultEventRenderer used when none is registered.
                        IChangeEventRenderer renderer = EventRendererRegistry.INSTANCE.rendererByOwner(event.getOwnerNamespace());
                        if (renderer == null) {
                            renderer = DefaultEventRenderer.INSTANCE;
                            }
                        IFeedEntry renderedEntry = null;
                        // A renderer that throws is logged at WARN and the default renderer is run
                        // on the same factory entry, so one bad renderer does not fail the whole
                        // feed.
                        try {
                            renderedEntry = renderer.renderFeedEntry(feedFactory, feedEntry, event);
                            } catch (Exception e) {
                                log(LogPriority.WARN,
                                    Messages.getServerString("FeedService.ERROR_CHANGEEVENT_RENDER"), parmMap, e);
                                renderedEntry = DefaultEventRenderer.INSTANCE.renderFeedEntry(feedFactory, feedEntry, event);
                            }
    
                        feedEntry = renderedEntry;
                        if ( feedEntry != null )
                            FEED_ENTRY_CACHE.cacheResult(itemCacheKey, feedEntry);
                        }
                    // An entry that renders to null is left out of the feed and is not cached.
                    if ( feedEntry != null )
                        feed.addEntry(feedEntry);
                    }
            }

            String feedDoc = feed.render();

            // save the document in cache
            if (!documentCacheOff && (docCacheKey != null)) {
                long timeInCache = System.currentTimeMillis();
                if (docCacheAge != null)
                    timeInCache += docCacheAge.getTime();
                else
                    timeInCache += documentLifetime;
                FeedDocumentCache.INSTANCE.put(feedFormat.toString(), new Date(timeInCache), docCacheKey, feedDoc);
            }

            // The max-age passed on is in milliseconds; cacheResponseHeaders converts it to
            // seconds.
            if (ServerHttpUtil.proxyCachingEnabled()) {
                long maxage = documentLifetime;
                if (docCacheAge != null)
                    maxage = docCacheAge.getTime();
                String etag = null;
                // Without a document cache key no ETag is produced, and null is passed to
                // setETagHeader.
                if (docCacheKey != null) {
                    /*
                     * need to keep the etag compatible with http conventions
                     * basically needs to be US-ASCII
                     */
                    etag =
                        encodeEtagValue(
                            FeedDocumentCache.INSTANCE.getKey(feedFormat.toString(), docCacheKey)
                            );
                }
                cacheResponseHeaders(response, etag, maxage);
            }

            String contentType = HttpUtil.contentTypeHeader(
                    feedFormat.toMediaType().toString(),
                    HttpUtil.CharsetEncoding.UTF8.toString()
                    );
            response.setHeader("Content-Type", contentType);

            // The content length is the UTF-8 byte count, not the character count; e.g. "é" counts
            // as two bytes.
            byte[] bytes = feedDoc.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
            response.setContentLength(bytes.length);
            response.setStatus(HttpServletResponse.SC_OK);
            response.getOutputStream().write(bytes);

        } catch (FeedItemNotFoundException ex) {
            log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_NOT_FOUND_EXCEPTION"), parmMap, ex);
            response.sendError(HttpServletResponse.SC_NOT_FOUND, ex.getMessage());
        } catch (FeedBadRequestException ex) {
            log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_BAD_REQUEST_EXCEPTION"), parmMap, ex);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
        } catch (TeamRepositoryException ex) {
            log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_TEAM_REPOSITORY_EXCEPTION"), parmMap, ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        } catch (Exception ex) {
            log(LogPriority.INFO, Messages.getServerString("FeedService.ERROR_GET"), parmMap, ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }

    /**
     * Fetches the repository root's item id on first use; if the fetch fails it logs and returns
     * null and leaves repoId unset, so the next call tries again.
     */
    synchronized UUID getRepositoryId() {
        if ( repoId == null) {
            IRepositoryItemService repoService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
            IRepositoryRoot repoRoot = null;
            try {
                repoRoot = repoService.getRepositoryRoot();
            } catch (TeamRepositoryException e) {
                _logger.info(NLS.bind(Messages.getServerString("FeedService.ERROR_REPO_ID_FETCH"),
                        new Object[] {e.getMessage()}),  e);
                return null;
            }
            repoId = repoRoot.getItemId();
        }
        return repoId;
    }

    /**
     * If a cached copy of the document is available, return
     * that to the caller.
     *
     * @param request
     * @param response
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    private void writeCachedDocument(
            HttpServletRequest request,
            HttpServletResponse response, Feed.Format feedFormat, String cacheKey, String feedDoc
            )
        throws IOException, UnsupportedEncodingException {
        /*
         * need to keep the etag compatible with http conventions
         * basically needs to be US-ASCII
         */
        String etag = encodeEtagValue(
            FeedDocumentCache.INSTANCE.getKey(feedFormat.toString(), cacheKey)
        );
        // Max-age headers are sent only when proxy caching is enabled, but the ETag comparison
        // below runs either way.
        if (ServerHttpUtil.proxyCachingEnabled()) {
            // The timeout from the document cache is divided by 1000 unless it is -1, which is
            // passed on unchanged.
            long cacheTime = FeedDocumentCache.INSTANCE.getTimeout(feedFormat.toString(), cacheKey);
            if (cacheTime != -1)
                cacheTime /= 1000;  // ms to sec
            cacheResponseHeaders(response, etag, (int) cacheTime);
        }
        // A matching If-None-Match gets 304 with no body; otherwise the cached document is sent in
        // full with 200.
        if (ServerHttpUtil.eTagsMatch(etag, request.getHeader("If-None-Match"))) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        } else {
            response.setStatus(HttpServletResponse.SC_OK);

            String contentType = HttpUtil.contentTypeHeader(
                    feedFormat.toMediaType().toString(),
                    HttpUtil.CharsetEncoding.UTF8.toString()
                    );
            response.setHeader("Content-Type", contentType);

            ServletOutputStream out = response.getOutputStream();
            // The content length is set from the encoded byte array before the bytes are written.
            byte[] bytes = feedDoc.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
            response.setContentLength(bytes.length);
            out.write(bytes);
        }
    }

    /**
     * Return the cache-entry timeout value in msecs.
     * If user-parm cacheTimeout is used, the query-string value is
     * in seconds. It is translated to msecs.
     *
     * @param parmMap modified to remove user query string parm.
     *
     * @return cacheTimeout value in msecs as extracted from parm string.
     */
    private long getDocumentCacheTimeout(Map<String, String[]> parmMap) {
        // Falls back to CACHE_MAX_LIFETIME when the parameter is absent or is not an integer.
        long cacheLifetime = CACHE_MAX_LIFETIME;

        String[] timeoutVal = (String[]) parmMap.get("cacheTimeout");
        if (timeoutVal != null && timeoutVal[0] != null) {
            try {
                // The parameter is in seconds; e.g. cacheTimeout=30 gives 30000 ms. A parse
                // failure is logged at INFO and the default is kept.
                cacheLifetime = Integer.parseInt(timeoutVal[0]) * 1000;
            } catch (Exception ex) {
                String message = String.format("Invalid value passed to 'cacheTimeout' parameter: '%s'", timeoutVal[0]);
                log(LogPriority.INFO, message, parmMap, ex);
            }
            // Removed even when its value was invalid, so the provider never sees it.
            parmMap.remove("cacheTimeout");  // don't pass to downstream JFS operations
        }
        return cacheLifetime;
    }

    /**
     * 'cacheOff' request parm aborts this API's document retrieval
     * from the doc cache.
     *
     * @param parmMap
     * @return true if parm setting disables document caching for
     *  this request.
     */
    private boolean getDocumentCacheDisabledSetting(Map<String, String[]> parmMap) {
        // Only the parameter's presence is checked, so cacheOff=false still disables the document
        // cache for this request.
        boolean cacheOff = false;
        String[] cacheOffParm = (String[]) parmMap.get("cacheOff");
        if (cacheOffParm != null) {
            cacheOff = true;
            parmMap.remove("cacheOff");  // don't pass to downstream JFS operations
        }
        return cacheOff;
    }

    /**
     * true if the entryCacheOff query parm was present.
     *
     * @param parmMap
     * @return
     */
    private boolean getEntryCacheDisabledSetting(Map<String, String[]> parmMap) {
        // Presence disables only the entry-cache lookup; entries rendered during the request are
        // still stored in the cache.
        boolean entryCacheOff = false;
        String[] cacheOffParm = (String[]) parmMap.get("entryCacheOff");
        if (cacheOffParm != null) {
            entryCacheOff = true;
            parmMap.remove("entryCacheOff");  // don't pass to downstream JFS operations
        }
        return entryCacheOff;
    }

    /**
     * true if the entryCacheReset query parm was present.
     * @param parmMap
     * @return
     */
    private boolean getEntryCacheResetSetting(Map<String, String[]> parmMap) {
        // Presence alone requests a reset; perform_GET calls this before any entry is looked up.
        boolean entryCacheReset = false;
        String[] cacheResetParm = (String[]) parmMap.get("entryCacheReset");
        if (cacheResetParm != null) {
            entryCacheReset = true;
            parmMap.remove("entryCacheReset");  // don't pass to downstream JFS operations
        }
        return entryCacheReset;
    }

    /**
     * @param parmMap
     * @return integer value passed in the maxResults parm
     */
    private int getMaxResults(Map<String, String[]> parmMap) {
        // An unparsable value leaves the default of 100 in place, which is then checked like any
        // other value.
        int maxResults = DEFAULT_MAX_RESULTS;
        String[] max = (String[]) parmMap.get("maxResults");
        if (max != null && max[0] != null) {
            try {
                maxResults = Integer.parseInt(max[0]);
            } catch (Exception nfe) {};
            // Values of zero or less become DEFAULT_MAX_RESULTS and values over the cap become the
            // cap; e.g. maxResults=500 with a cap of 100 gives 100, and maxResults=-3 gives 100.
            if (maxResults <= 0 || maxResults > MAX_RESULTS_UPPER_LIMIT) {   // validate
                log(LogPriority.INFO,
                        Messages.getServerString("FeedService.INFO_INVALID_MAX_ENTRIES_REQUESTED"),
                        parmMap, null);
                if (maxResults <= 0)
                    maxResults = DEFAULT_MAX_RESULTS;
                else
                    maxResults = MAX_RESULTS_UPPER_LIMIT;
            }
            parmMap.remove("maxResults");  // don't pass to downstream JFS operations
        }
        return maxResults;
    }

    /**
     * @param uri the request URI
     * @param parmMap should contain one key whose value is a representation of a date and time.
     * @return the parsed 'since' time stamp, or null if it is missing or out of range
     */
    private Timestamp getSinceQuery(String uri, Map<String, String[]> parmMap) {
        // The 'since' parameter is left in the map, unlike the control parameters, so the provider
        // still receives it.
        Timestamp since = null;
        String[] val = (String[]) parmMap.get("since");
        if (val != null && val[0] != null) {
            String time = val[0];
            try {
                // Parses the value as ISO 8601; a ParseException is logged and since stays null.
                since = com.ibm.team.repository.common.utils.DateUtils.parseTimeISO8601(time);

                long sinceTime = since.getTime();
                // A parsed time after the boundary is logged and replaced by null, so the query
                // runs as if no 'since' value had been given.
                if (sinceTime > INVALID_YEAR_BOUNDARY) {
                    // FIXME - translation
                    String message = String.format("Error parsing feed 'since' value '%s' as timestamp value '%s'",
                            time, since);
                    log(LogPriority.INFO, message, parmMap, null);
                    since = null;
                }
            } catch (ParseException ex) {
                log(LogPriority.INFO,
                        NLS.bind(Messages.getServerString("FeedService.ERROR_TIME_PARSE"), new Object[] {time}),
                        parmMap, ex);
            }
        }
        return since;
    }

    /**
     * Formats parameters for log messages as bracketed key:values groups; e.g. {a:[1,2], b:[x]}
     * becomes "[a:1,2],[b:x]", and an empty map gives "".
     */
    private String parmMapToString(Map<String, String[]> map) {
        StringBuffer entryBuf = new StringBuffer();
        boolean firstEntry = true;

        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            StringBuffer valueBuf = new StringBuffer();
            boolean firstVal = true;
            for (String value : entry.getValue()) {
                if (!firstVal)
                    valueBuf.append(',');
                else
                    firstVal = false;
                valueBuf.append(value);
            }

            if (!firstEntry)
                entryBuf.append(',');
            else
                firstEntry = false;
            entryBuf.append(String.format("[%s:%s]", entry.getKey(), valueBuf.toString()));
        }
        return entryBuf.toString();
    }

    /**
     *
     *
     * @param parmMap should contain one key/value matching the supported formats.
     * @return the value of the parameter, if it matches a know format, or the default Jazz feed format.
     */
    private Feed.Format getFeedFormat(Map<String, String[]> parmMap) {
        // Matched by prefix, so "rss2.0" selects RSS; any other value keeps the default, yet the
        // parameter is still removed.
        Feed.Format feedFormat = DEFAULT_FEED_FORMAT;
        String[] feedType = (String[]) parmMap.get("feedType");
        if (feedType != null && feedType[0] != null) {
            if ( feedType[0].startsWith("atom")) {
                feedFormat = Feed.Format.ATOM;
            } else if ( feedType[0].startsWith("rss")) {
                feedFormat = Feed.Format.RSS;
            }
            parmMap.remove("feedType");  // don't pass to downstream JFS operations
        }
        return feedFormat;
    }

    /**
     *
     * @throws IOException
     * @throws FeedBadRequestException
     */
    private IFeedItemQuery getQueryProvider(Map<String, String[]> parmMap)
        throws IOException, FeedBadRequestException {
        // Requests without a provider parameter use the provider registered under this id.
        String providerId = "{default}";
        String providerIdParm[] = (String[]) parmMap.get("provider");
        if (providerIdParm != null && providerIdParm[0] != null) {
            providerId = providerIdParm[0];
            if (providerId == null) {
                log(LogPriority.WARN, Messages.getServerString("FeedService.ERROR_MISSING_PROVIDER"), parmMap, null);
            }
        }

        // The lookup happens before "provider" is removed, so a bad request that is rejected here
        // keeps the parameter in the copy it logs.
        IFeedItemQuery query =
            FeedItemQueryRegistry.INSTANCE.getItemQuery(providerId);
        if (query == null) {
            throw new FeedBadRequestException(NLS.bind(Messages.getServerString("FeedService.ERROR_UNREGISTERED_PROVIDER"),
                    new Object[] {providerId}));
        }

        parmMap.remove("provider");  // don't pass to downstream JFS operations

        return query;
    }

    /**
     * Returns the same value as getRepositoryURL.
     */
    public String getRepositoryURI() {
        return getRepositoryURL();
    }

    /**
     * Looks up the public URI root on first call only and returns the stored value after that,
     * including when the stored value is null.
     */
    public String getPublicUri() {
        synchronized (publicUriRead) {
            if (!publicUriRead) {
                publicUri = getService(IServerDescriptionService.class).getPublicUriRoot();
                publicUriRead = true;
            }
        }
        return publicUri;
    }

    /**
     * Encapsulate HTTP caching header logic.
     */
    private static void cacheResponseHeaders(
            HttpServletResponse response, String etag, long maxage
            ) {

        // A null response is rejected up front; a null etag is passed on to setETagHeader.
        if (response == null)
            throw new IllegalArgumentException("response must not be null");

        /**
         * ServerHttpUtil methods only provide a way to send information to
         * the client. You can't use them to provide state to detect
         * revalidation GETs coming back from client/proxy. Thus, the
         * only responsibility here is to set those cache info for client/
         * caches to enforce.
         */
        ServerHttpUtil.setETagHeader(response, etag);
        // maxage arrives in milliseconds and is sent in seconds; e.g. 180000 gives 180. The header
        // is left out when the helper returns null for the value.
        String cacheValue = ServerHttpUtil.cacheControlHeaderValue((int) maxage /1000); // msecs to secs
        if (cacheValue != null)
            response.setHeader("Cache-Control", cacheValue);
    }

    /**
     * @return the counter service.
     */
    private ICounterService getCounterService() {
        return getService(ICounterService.class);
    }

    /**
     * Null arguments are replaced by INFO, an empty message and an empty map, so callers may pass
     * null for any of them.
     */
    private void log(LogPriority priority, String message, Map<String, String[]> parmMap, Exception e) {

        if ( priority == null )
            priority = LogPriority.INFO;
        if ( message == null )
            message = new String();
        if ( parmMap == null )
            parmMap = new HashMap<String, String[]> ();
        // FIXME - translation
        if ( e != null ) {
            message = NLS.bind(Messages.getServerString("FeedService.ERROR_LOG_EXCEPTION"),
                    new Object[] {message, e.getMessage(), parmMapToString(parmMap)});
            if (priority == LogPriority.ERROR) {
                _logger.error(message,  e);
            } else if (priority == LogPriority.WARN) {
                _logger.warn(message, e);
            } else {
                _logger.info(message,  e);
            }
        } else {
            message = NLS.bind(Messages.getServerString("FeedService.ERROR_REQUEST_PARMS"),
                    new Object[] {message, parmMapToString(parmMap)});
            if (priority == LogPriority.ERROR) {
                _logger.error(message);
            } else if (priority == LogPriority.WARN) {
                _logger.warn(message);
            } else {
                _logger.info(message);
            }
        }
    }

    /**
     * Filters a passed string for ASCII and base-64 encodes it if needed
     */
    private String encodeEtagValue ( String value) {
        // Values that US-ASCII can encode are returned unchanged; others are Base64-encoded from
        // their bytes in the platform default charset, so that the ETag header stays ASCII.
        if ( value == null )
            return null;
        CharsetEncoder keyEncoder = Charset.forName("US-ASCII").newEncoder();
        if ( keyEncoder.canEncode(value) )
            return value;
        return new String(Base64.encode(value.getBytes()));
    }

    /**
     * Shared by all instances; both log and init write through it.
     */
    private static Log _logger = LogFactory.getLog(FeedService.class);

}
