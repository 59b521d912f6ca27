/*
 * Serves Lucene-backed search over HTTP: GET and POST both go to performSearch, which either
 * returns an OpenSearch description document (a GET with no query string) or runs a query and
 * writes an Atom feed. For a new query, buildQuery checks the request and fills a map of mandatory
 * filter terms (content type, isPartOf, baseline, app id, readable contexts) that is passed with
 * the query string to ILuceneService. When paging is on and the hits exceed one page, the results
 * go into IQueryResultsCache. Later requests fetch them by token and page, checked against the
 * same user, consumer and page size. validateConditionalHeaders ties If-Modified-Since headers to
 * how far the index agent has processed changes.
 */
package com.ibm.team.jfs.search.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.cache.service.IQueryResultsCache;
import com.ibm.team.jfs.contentcache.service.IStaticContentCache;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.ILuceneService;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.lucene.AbstractLuceneQueryResults;
import com.ibm.team.jfs.indexing.service.internal.lucene.ISearchContext;
import com.ibm.team.jfs.indexing.service.internal.lucene.LuceneQueryPage;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.LiveIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.text.AbstractTextIndexer;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.internal.util.Atom;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.search.ISearchService;
import com.ibm.team.jfs.search.internal.nls.Messages;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchService extends TeamRawService implements ISearchService, ISearchContext {

    /**
     * Bundle and template name passed to IStaticContentCache.format to render the OpenSearch
     * description returned for a bare GET.
     */
    private static final String BUNDLE_ID = "com.ibm.team.jfs.search";

    private static final String OPENDOC_CONTENT_TYPE = "application/opensearchdescription+xml";

    private static final String OPENDOC_TEMPLATE      = "search-osd.xml";

    /**
     * Template property whose value is set to the search suffix below when the description
     * document is formatted.
     */
    private static final String OPENDOC_PROP_URL = "url_template";

    private static final String OPENDOC_SEARCH_SUFFIX = "/search";

    /**
     * Configuration flag read in performSearch; when true, the original and formatted query are
     * logged at debug level and the flag is passed on to searchHttp.
     */
    private static final String PROP_QPLOGGING = "lucene.parser.logging.enabled";

    private static final String PARAM_QUERY = "q";

    /**
     * Read only when q is absent; its presence switches the search to the live agent's history
     * agent.
     */
    private static final String PARAM_HISTORY_QUERY = "history.q";

    /**
     * Link relation names used for the paging links written into a multi-page feed.
     */
    private static final String PARAM_FIRST = "first";
    private static final String PARAM_NEXT = "next";
    private static final String PARAM_PREV = "previous";
    private static final String PARAM_LAST = "last";

    /**
     * Page string assigned when a fresh result set is cached, so the first response is rendered as
     * page 0 of the paged output.
     */
    private static final String ZERO = String.valueOf(0);

    /**
     * Returned by getParameterValues when a parameter is absent, so callers can tell "absent"
     * (empty array) from "error already sent" (null).
     */
    private static final String[] NO_VALUES = new String[0];

    /**
     * Builds an Atom link of the form baseUrl?token=T&page=N[&extra]; e.g. baseUrl "/search",
     * token "abc", page 2 and "size=25" give "/search?token=abc&page=2&size=25".
     */
    private String buildPageLink(String baseUrl, String rel, String token, int page, String propertiesQuery) {
        String url = new StringBuilder(String.valueOf(baseUrl)).append('?').append("token")
                .append('=').append(token).append('&').append("page").append('=').append(page).toString();
        if (propertiesQuery != null) {
            url = new StringBuilder(url).append('&').append(propertiesQuery).toString();
        }
		return Atom.buildLinkStr(rel, url, ContentTypes.CT_APP_ATOM_FEED);
    }

    /**
     * Returns the first q value as the query string and puts the request's filter terms into
     * extraMandatoryTerms; a null return means an error response was already sent and the caller
     * must stop. An unknown context URL raises HttpBadRequestException, and a context the user may
     * not read raises HttpForbiddenException, both handled by performSearch's catch.
     */
    private String buildQuery(HttpServletRequest request, HttpServletResponse response, String terms[], HashMap<String, String[]> extraMandatoryTerms, boolean addAppId)
            throws IOException, HttpBadRequestException, HttpForbiddenException {

        // Only terms[0] is checked and used; a query that mentions the _scope: field is refused
        // with 400.
        if (terms == null || terms.length == 0) {
            getLog().error(Messages.getServerString("SearchService.SearchTermsWereNullOrEmpty"));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        } else if (terms[0].indexOf("_scope:") >= 0) {
            getLog().error(Messages.getServerString("SearchService.SearchTermsIncludedSystemScopeField"));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }

        // check parameters are simple strings
        String[] contentTypes = getParameterValues(JFSConstants.DC_CONTENT_TYPE, request, response);
        // Null here and in the checks below means the parameter was repeated and a 400 was already
        // sent.
        if (contentTypes == null) {
            return null;
        } else if (contentTypes.length > 0) {
        	// sanitise the content types to have the form to be used in the search index
            for(int i=0 , l=contentTypes.length; i<l; i++){
            	// remove patterns like "/", "-", "." and "+" in the content types which do not adhere with analyzer
            	contentTypes[i]=contentTypes[i].toLowerCase().replaceAll("[/\\-\\.\\+]", "");
            }
            // Stored under "format" in the form the index uses; e.g. "application/rdf+xml" becomes
            // "applicationrdfxml" after lowercasing and removing the characters above.
            extraMandatoryTerms.put("format", contentTypes);
        }

        String[] isPartOf = getParameterValues(JFSConstants.DC_IS_PART_OF, request, response);
        if (isPartOf == null) {
            return null;
        } else if (isPartOf.length > 0) {
            extraMandatoryTerms.put("isPartOf", isPartOf);
        } 
        
        String[] inBaselines = getParameterValues(JFSConstants.JAZZ_IN_BASELINE, request, response);
        if (inBaselines == null) {
            return null;
        } else if (inBaselines.length > 0) {
            extraMandatoryTerms.put("inBaseline", inBaselines);
        }

        // Limits hits to the current consumer's app id or public ones. An anonymous consumer gets
        // only the PUBLIC UUID. A known consumer's key is hashed with the same secureHash that
        // performSearch uses for setConsumerKey.
        if (addAppId) {
            IOAuthProviderService service = (IOAuthProviderService) getService(IOAuthProviderService.class);
            String appId = service.getCurrentConsumer();
            if (appId == null) {
                extraMandatoryTerms.put(JFSConstants.JAZZ_APP_ID, new String[] {
                        IContext.PUBLIC.getUuidValue()
                });
            } else {
            	appId = getIndexingService().getIndexingContext().secureHash(appId);
                extraMandatoryTerms.put(JFSConstants.JAZZ_APP_ID, new String[] {
                        appId,
                        IContext.PUBLIC.getUuidValue()
                });
            }
        }
        
        String[] contextURLs = getParameterValues(JFSConstants.JAZZ_RESOURCE_CONTEXT, request, response);
        if (contextURLs == null) {
        	return null;
        }
        // With no context parameter, the X-Jazz-Owning-Context request headers are used as the
        // list of contexts instead.
        int ctxLength = contextURLs.length;
        if (ctxLength == 0) {
            contextURLs = Http.getHeaders("X-Jazz-Owning-Context", request, contextURLs);
            ctxLength = contextURLs.length;
        }
        String[] allContexts = null;
        if (ctxLength > 0) {
        	IContextManagerService contextManagerService = (IContextManagerService) getService(IContextManagerService.class);
	        allContexts = new String[ctxLength];
        	int i = 0;
	        String repoURL = getPublicRepositoryURL();
	        String jtsURI = getService(IServerDescriptionService.class).getJazzTeamServerURI();
	        // Each context must resolve; a single unknown or unreadable context fails the whole
	        // request rather than being skipped.
	        for (String contextURL : contextURLs) {
	        	// Absolute URLs under the public repository URL or the JTS URI are made local, so
	        	// getContextId sees the same form for both, including its "/users/" prefix test.
	        	if (Http.isCompleteRepoURL(repoURL, contextURL)) {
	        		contextURL = Http.getLocalURI(repoURL, contextURL);
	        	} else if (Http.isCompleteRepoURL(jtsURI, contextURL)) {
	        		contextURL = Http.getLocalURI(jtsURI, contextURL);
	        	}
	        	try {
					UUID contextId = getContextId(contextURL);
					if (contextId == null) {
						throw new HttpBadRequestException(NLS.bind(Messages.getClientString("SearchService.contextNotMatched"), contextURL)); //$NON-NLS-1$
					}
					// The id is normalised with uuidSafe and lowercased so it matches the form
					// stored in the index.
					allContexts[i++] = AbstractTextIndexer.uuidSafe(contextId.getUuidValue()).toLowerCase();
					// Members of the context and callers in the JazzAdmins role may search it;
					// anyone else gets 403 through the exception.
					if (!contextManagerService.isUserInContext(contextId) && !request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
						throw new HttpForbiddenException();
					}
				} catch (TeamRepositoryException e) {
					  getLog().error("", e); //$NON-NLS-1$
		              response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
					return null;
				}
	        }
        } else if (!request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
	        try {
				IContextManagerService contextManagerService = (IContextManagerService) getService(IContextManagerService.class);
				UUID[] contexts = contextManagerService.getAllUserContexts();
				UUID[] publicContexts = contextManagerService.getPubliclyVisibleContexts();
				// Sized as the sum of both lists, so a context in both appears twice; the extra
				// term does not narrow the filter.
				allContexts = new String[contexts.length + publicContexts.length];
				int i = 0;
				for (UUID ctx : contexts) {					
					allContexts[i++] = AbstractTextIndexer.uuidSafe(ctx.getUuidValue()).toLowerCase();
				}
				for (UUID ctx : publicContexts) {					
					allContexts[i++] = AbstractTextIndexer.uuidSafe(ctx.getUuidValue()).toLowerCase();
				}
			} catch (TeamRepositoryException e) {
				getLog().error("", e); //$NON-NLS-1$
	            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				return null;
			}
        }
        if (allContexts != null) {
        	extraMandatoryTerms.put(JFSConstants.JAZZ_RESOURCE_CONTEXT_ID, allContexts);
        }

        // Any further q values are ignored.
        return terms[0];
    }

    /**
     * Get the context id associated with the given context URI.
     */
    protected UUID getContextId(String contextURI) throws TeamRepositoryException {
    	IInternalContextManagerService contextManager = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
    	UUID contextID = contextManager.getContextIDFor(contextURI);

    	// Fallback for user contexts, whose id is the contributor's item id.
    	if (contextID == null && contextURI.startsWith("/users/")) { //$NON-NLS-1$
    		// Contributor ids are their context ids. If the context being searched
    		// for is a user context then we can get the associated contributor ID
    		// and use that as the context ID

    		IContributorService contributorService = (IContributorService) getService(IContributorService.class);

    		// Skips the seven characters of "/users/" and decodes the rest, e.g. "/users/someuser"
    		// gives user id "someuser".
    		String userID = UriUtil.decode(contextURI.substring("users/".length() + 1));

    		IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userID);

    		// An unknown user leaves the id null, which buildQuery turns into a 400.
    		if (contributorHandle != null) {
    			contextID = contributorHandle.getItemId();
    		}
    	}

    	return contextID;
    }

    public IContributorService getContributorService() {
        return (IContributorService) getService(IContributorService.class);
    }
    
    private IHttpIndexingService getIndexingService() {
        return (IHttpIndexingService) getService(IHttpIndexingService.class);
    }


    @Override
	public IRepositoryItemService getItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    /**
     * Three outcomes: an absent parameter gives NO_VALUES; more than one value sends 400 and
     * returns null; a single value is trimmed and split by Http.parseArgumentList. A list in one
     * parameter is allowed, but a repeated parameter is not.
     */
    private String[] getParameterValues(String parameterName, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] parameterValues = request.getParameterValues(parameterName);
        if (parameterValues == null) {
            return NO_VALUES;
        }
        else if (parameterValues.length != 1) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getServerString("SearchService.TooManayParameterValues"), parameterName));
            return null;
        }
        else {
            return Http.parseArgumentList(parameterValues[0].trim());
        }
    }

    @Override
	public IResource getResource(String resourceURI) {
        try {
            IndexingContext context = (IndexingContext) this.getIndexingService().getIndexingContext();

            int revisionStart = resourceURI.indexOf("?revision=");
            if (revisionStart >= 0) {
                String uri = resourceURI.substring(0, revisionStart);
                String revision = resourceURI.substring(revisionStart + "?revision=".length());
                IResource resource = context.getResource(uri);
                if (resource != null) {
                    return context.getRevisionSpecificResource(resource, revision);
                }
                else {
                    return null;
                }
            }
            else {
                return context.getResource(resourceURI);
            }
        }
        catch (TeamRepositoryException e) {
            getLog().warn(NLS.bind(Messages.getServerString("SearchService.UnableToRetreiveResource"), resourceURI), e);
            return null;
        }
    }

    @Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        performSearch(uri, request, response);
    }

    @Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        performSearch(uri, request, response);
    }

    /**
     * Handles both HTTP methods. agent stays null until the live agent is found, so the final
     * catch sets Last-Modified only when an agent is known.
     */
    public void performSearch(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	AbstractIndexAgent agent = null;
        try {

        	HttpResourceUtil.assertPublicUrlIsSet(this.getService(IServerDescriptionService.class));

            // check that the consumer exists (it does not mean that the agent's indexer has been triggered)
            String currentConsumer = this.getService(IOAuthProviderService.class).getCurrentConsumer();
            IHttpIndexingService indexingService = getIndexingService();
            // Null means the current consumer is unknown, which is answered with 400.
            agent = indexingService.getLiveIndexAgent(1, currentConsumer);
            if (agent == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getClientString("SearchService.ConsumerDoesntExist"), currentConsumer));
                return;
            }
            ((LiveIndexAgent) agent).startIndexingIfNeeded();

            long currentTime;
            try {
                // Used only for the feed date, so the local clock is an acceptable fallback.
                currentTime = getService(ITimeService.class).getCurrentTimeMillis();
            }
            catch (TeamRepositoryException e) {
                // Not a real problem since we're just using it for the Date feed element.
                currentTime = System.currentTimeMillis();
            }

            IQueryResultsCache cache;
            String queryTokenStr;
            String queryPageStr;
            int pageSize;

            // A GET with no query string returns the OpenSearch description. Conditional headers
            // are still checked against the agent, Last-Modified is the agent's last processed
            // time and it expires in one month. A null template result still gives an empty,
            // flushed body.
            if ("GET".equals(request.getMethod()) && request.getQueryString() == null) {
                validateConditionalHeaders(request, agent);
                IStaticContentCache contentCache = getService(IStaticContentCache.class);
                Map<String, String> properties = new HashMap<String, String>();
                properties.put(OPENDOC_PROP_URL, OPENDOC_SEARCH_SUFFIX);
                Http.setLastModified(response, new Date(agent.lastProcessedTimestamp()));
                Http.setExpires(response, Calendar.MONTH, 1);
                Http.setContentTypeAndCharset(response, OPENDOC_CONTENT_TYPE);
                String content = contentCache.format(BUNDLE_ID, OPENDOC_TEMPLATE, properties);
                if (content != null) {
                    response.getOutputStream().write(Atom.bytes(content));
                }
                response.getOutputStream().flush();
                return;
            }
            
            
            AbstractLuceneQueryResults luceneResults = null;
            queryTokenStr = request.getParameter("token");
            queryPageStr = request.getParameter("page");
            // -1 when no size is requested, which disables paging and the caching below.
            pageSize = Http.getPageSize(request, -1, 512);
            boolean usingCachedResults = false;
            // Token and page must be given together; either one alone is a 400.
            if (queryTokenStr != null && queryPageStr == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("SearchService.NoQueryPageSpecifiedWithToken")); //$NON-NLS-1$
                return;
            }
            if (queryPageStr != null) {
                if (queryTokenStr == null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("SearchService.NoQueryTokenSpecifiedWithQueryPage")); //$NON-NLS-1$
                    return;
                }
            }
            if (queryTokenStr != null && queryPageStr != null) {
                cache = getService(IQueryResultsCache.class);
                try {
                    // An expired token gives 404. The cached results must belong to the same user
                    // and consumer (two null consumers count as equal) and keep their page size.
                    luceneResults = (AbstractLuceneQueryResults)cache.get(queryTokenStr);
                } catch (QueryExpiredException e) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getClientString("SearchService.ExpiredQueryToken")); //$NON-NLS-1$
                    return;
                }
                if (!request.getUserPrincipal().getName().equals(luceneResults.getUser())) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("SearchService.DifferentUser")); //$NON-NLS-1$
                    return;
                }
                if (currentConsumer == null ? luceneResults.getConsumerKey() != null : !currentConsumer.equals(luceneResults.getConsumerKey())) {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("SearchService.DifferentConsumer")); //$NON-NLS-1$
                    return;
                }
                usingCachedResults = true;
                // Don't allow the user to tamper the page size.
                if (pageSize != luceneResults.getPageSize()) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("SearchService.TamperedPageSize"));
                    return;                    
                }
            } else {
            	// New query: register the mapping from the hashed app id (or the PUBLIC UUID when
            	// anonymous) to the consumer before the search runs.
            	IndexingContext indexingContext = indexingService.getIndexingContext();
            	String appID;				
				if (currentConsumer == null) {
					appID = IContext.PUBLIC.getUuidValue();
				} else {
					appID = indexingContext.secureHash(currentConsumer);
				}
				indexingContext.setConsumerKey(appID, currentConsumer);					
            	
            String[] terms = request.getParameterValues(PARAM_QUERY);
            if (terms == null) {
                terms = request.getParameterValues(PARAM_HISTORY_QUERY);
                if (terms != null) {
                    // History queries run against the history agent, and the conditional headers
                    // and Last-Modified below are checked against that agent, so this switch must
                    // happen first.
                    agent = ((LiveIndexAgent) agent).getHistoryAgent();
                }
            }

            // Millis of the client's If-Modified-Since date, or -1 when neither header is present;
            // passed on to searchHttp.
            long ifModifiedSince = validateConditionalHeaders(request, agent);

            HashMap<String, String[]> extraMandatoryTerms = new HashMap<String, String[]>();
            boolean isFrontingApp = indexingService.isFrontingApp();
            // The app id filter is added only when the agent is private to the consumer and this
            // server is not a fronting app.
            String query = buildQuery(request, response, terms, extraMandatoryTerms, agent.isConsumerPrivate() && !isFrontingApp);
            if (query == null) {
                return;
            }

            Boolean logQueryBoolean = this.getBooleanConfigProperty(PROP_QPLOGGING);
            boolean logQuery;
            // logQuery takes the Boolean's value; a missing or false property leaves it false.
            if (logQueryBoolean != null && (logQuery = logQueryBoolean)) {
                getLog().debug(String.format(">> --- Lucene Debug ---"));
                getLog().debug(String.format(">> Original  query <%s>", terms[0]));
                getLog().debug(String.format(">> Formatted query <%s>", query));
            } else {
            	logQuery = false;
            }

            ILuceneService luceneService = (ILuceneService) getService(ILuceneService.class);

            luceneResults = (AbstractLuceneQueryResults)luceneService.searchHttp(query, extraMandatoryTerms, logQuery, request, response, this, pageSize, indexingService, agent, request.getUserPrincipal().getName(), ifModifiedSince, currentConsumer);

            // Null means searchHttp has already written the response.
            if (luceneResults == null) {
                return;
            }
            getLog().debug(NLS.bind("Lucene search returned {0} hits.", new Integer(luceneResults.length())));
            // Only results longer than one page are cached; the token goes into the paging links
            // and the page string becomes "0".
            if (pageSize != -1 && luceneResults.length() > luceneResults.getPageSize()) {
                // put the query results into the cache
                cache = getService(IQueryResultsCache.class);
                queryTokenStr = cache.put(luceneResults);
                queryPageStr = ZERO;
                usingCachedResults = true;
            }
            }
            try {
                Http.setContentTypeAndCharset(response, ContentTypes.CT_APP_ATOM_FEED, "UTF-8");
                Http.setLastModified(response, new Date(agent.lastProcessedTimestamp()));
                ServletOutputStream os = response.getOutputStream();
                String url = request.getRequestURI();
                Atom.buildFeedHeader(os, uri, luceneResults.uuid(), new java.util.Date(currentTime), new StringBuilder(String.valueOf(url)).append('?').append(request.getQueryString()).toString());
                int length;
                // Unpaged or single-page results are written whole; otherwise only the requested
                // page is written with paging links. Example: 1030 hits with pageSize 512 give
                // lastPage = 1029 / 512 = 2, and page 1 gets first (0), previous (0), next (2) and
                // last (2) links.
                if (pageSize == -1 || (length = luceneResults.length()) <= pageSize) {
                    Atom.buildPageNumbers(os, luceneResults.length(), 0, luceneResults.length());
                    luceneResults.write(os, this);
                } else {
                    int page = queryPageStr == null ? 0 : Integer.parseInt(queryPageStr);
                    int lastPage = (length - 1) / pageSize;
                    LuceneQueryPage queryPage = luceneResults.fetchPage(page);
                    os.write(Atom.bytes(Atom.buildCollectionSizeStr(length)));
                    // Page numbers start at the first hit index, page * pageSize, and count
                    // pageSize hits.
                    Atom.buildPageNumbers(os, luceneResults.length(), page * pageSize, pageSize);
                    String pageSizeParm = new StringBuilder("size=").append(pageSize).toString();
                    String baseUrl = request.getRequestURI();
                    os.write(Atom.bytes(buildPageLink(baseUrl, PARAM_FIRST, queryTokenStr, 0, pageSizeParm)));
                    if (page > 0) {
                        os.write(Atom.bytes(buildPageLink(baseUrl, PARAM_PREV, queryTokenStr, page - 1, pageSizeParm)));
                    }
                    if (page < lastPage) {
                        os.write(Atom.bytes(buildPageLink(baseUrl, PARAM_NEXT, queryTokenStr, page + 1, pageSizeParm)));
                    }
                    os.write(Atom.bytes(buildPageLink(baseUrl, PARAM_LAST, queryTokenStr, lastPage, pageSizeParm)));
                    queryPage.write(os, this);
                }
                Atom.buildFeedFooter(os);
                os.flush();
            } catch (TeamRepositoryException e) {
                getLog().error("", e); //$NON-NLS-1$
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                return;
            } finally {
                // Don't close the query results if they're being retained in the cache.
                if (!usingCachedResults) {
                    luceneResults.close();
                }
            }

        }
        catch (JfsHttpException e) {
            getLog().debug("", e);
            if(agent != null) {
                Http.setLastModified(response, new Date(agent.lastProcessedTimestamp()));
            }
            response.sendError(e.getStatusCode(), e.getMessage());
        }
    }

    /**
     * The X-If-Modified-Since-XSD header wins over If-Modified-Since. If the agent has not
     * processed all change events up to the given time, 412 is raised; a badly formed date gives
     * 400. Returns the time in millis, or -1 when neither header is present.
     */
    private long validateConditionalHeaders(HttpServletRequest request, AbstractIndexAgent indexAgent) throws HttpBadRequestException, HttpPreconditionFailedException {
        Date ifModifiedDate;
        String header;
        if ((header = request.getHeader("X-If-Modified-Since-XSD")) != null) {
            try {
                ifModifiedDate = new Date(DateFormatterUtil.parseTimeXSD(header).getTime());
            }
            catch (ParseException e) {
                throw new HttpBadRequestException(NLS.bind(Messages.getClientString("SearchService.InvalidDateValueForIfModifiedSinceXSD"), header), e);
            }
            if (!indexAgent.hasProcessedAllChangeEventsUpUntil(ifModifiedDate.getTime())) {
                throw new HttpPreconditionFailedException(Messages.getClientString("SearchService.GreaterDateValueForIfModifiedSinceXSD"));
            }
            return ifModifiedDate.getTime();
        }
        else if ((header = request.getHeader("If-Modified-Since")) != null) {
            try {
                ifModifiedDate = DateFormatterUtil.parseTimeRFC822(header);
            }
            catch (ParseException e) {
                throw new HttpBadRequestException(NLS.bind(Messages.getClientString("SearchService.InvalidDateValueForIfModifiedSince"), header), e);
            }
            // The RFC 822 form carries whole seconds, so the check extends one second: a header at
            // time T requires events processed up to T + 1000 ms.
            if (!indexAgent.hasProcessedAllChangeEventsUpUntil(ifModifiedDate.getTime() + 1000)) {
                throw new HttpPreconditionFailedException(Messages.getClientString("SearchService.GreaterDateValueForIfModifiedSince"));
            }
            return ifModifiedDate.getTime();
        }
        return -1;
    }

    public IInternalConfigurationManagementService getInternalLocalConfigMgmtService() {
        return (IInternalConfigurationManagementService)getService(IInternalConfigurationManagementService.class);
    }
}
