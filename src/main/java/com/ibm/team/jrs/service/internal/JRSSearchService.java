/*
 * Handles search GETs for a project area: with no query string it returns an OpenSearch
 * description, and otherwise it runs a Lucene search and writes the hits as an Atom feed. A new
 * search takes the q parameter, swaps a processArea name for a context uuid, and appends optional
 * format terms and a required scope clause. That clause covers the caller's team areas and the
 * project area, and the query then goes to the Lucene service. Result sets larger than one page
 * are stored in the query results cache, and later pages are read back with the returned
 * queryToken and queryPage pair. uuidSafe and makeContentTypeTerm rewrite uuids and content types
 * into the forms used in the query terms.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IJRSLuceneService;
import com.ibm.team.jrs.service.IJRSQueryResultsCache;
import com.ibm.team.jrs.service.IJRSSearchService;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.internal.lucene.ILuceneQueryPage;
import com.ibm.team.jrs.service.internal.lucene.LuceneHit;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRSSearchService extends AbstractAuthenticatedService implements IJRSSearchService {

	/**
	 * The request parameter with this namespaced name selects the content types that hits are
	 * filtered on.
	 */
	private static final String PROP_CONTENT_TYPE = Properties.NAMESPACE_DC.namespacedName("format"); //$NON-NLS-1$

	private static final String BUNDLE_ID = "com.ibm.team.jrs"; //$NON-NLS-1$

	private static final String OPENDOC_CONTENT_TYPE = "application/opensearchdescription+xml"; //$NON-NLS-1$
	
	private static final String OPENDOC_TEMPLATE = "search-osd.xml"; //$NON-NLS-1$
	
	private static final String OPENDOC_PROP_URL = "url_template"; //$NON-NLS-1$
	
	private static final String OPENDOC_SEARCH_SUFFIX = "/search"; //$NON-NLS-1$

	/**
	 * Boolean config property; when true, the original and rewritten query are logged at warn
	 * level.
	 */
	private static final String PROP_QPLOGGING = "lucene.parser.logging.enabled"; //$NON-NLS-1$

	// Parameters
	private static final String PARAM_QUERY = "q"; //$NON-NLS-1$

	// Service defined parameters
	private static final String PARAM_FIRST = "first"; //$NON-NLS-1$
	
	private static final String PARAM_NEXT = "next"; //$NON-NLS-1$
	
	private static final String PARAM_PREV = "previous"; //$NON-NLS-1$
	
	private static final String PARAM_LAST = "last"; //$NON-NLS-1$
	
	// Query building
	private static final String SPACE = " "; //$NON-NLS-1$

	private static final String COLON = ":"; //$NON-NLS-1$

	private static final String PLUS = "+"; //$NON-NLS-1$
	
	private static final String LPAREN = "("; //$NON-NLS-1$
	
	private static final String RPAREN = ")"; //$NON-NLS-1$

	private static final String SLASH = "/"; //$NON-NLS-1$

	/**
	 * Page number given to a result set when it is first cached.
	 */
	private static final String ZERO = String.valueOf(0);
	
	private static final String DQUOTE = "\""; //$NON-NLS-1$
	
	private static final String _OR_ = " OR "; //$NON-NLS-1$
	
	/**
	 * Returns true only when some &-separated token equals parameter exactly, so a bare flag
	 * matches but a name=value pair does not. For example, with q=foo&properties and parameter
	 * properties, the second token matches. A null or empty query string gives false.
	 */
	private boolean doesQueryStringContainParameter(String queryString, String parameter) {
		if (queryString == null || queryString.equals("")) { //$NON-NLS-1$
			return false;
		} else {
			StringTokenizer tokenizer = new StringTokenizer(queryString, "&"); //$NON-NLS-1$
			String token;
			do {
				if (!tokenizer.hasMoreTokens()) {
					return false;
				} else {
					token = tokenizer.nextToken();
				}
			} while (!token.equals(parameter));
			
			return true;
		}
	}

	/**
	 * Steps run in a fixed order: the access check, then the OpenSearch description when there is
	 * no query string, then property selection, then the result lookup (cache or new search), and
	 * finally the feed output.
	 */
	public void perform_GET(final IProjectArea projectArea, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		
		// We need to use the _scope virtual field in order to restrict search
		// results to ONLY those contexts (project areas and team areas) to 
		// which the requester has read access. The _scope field contains a 
		// list of the uuids of those contexts.
		//
		// The search query is therefore extended as follows:
		//
		//   <search-query> (format:<type> OR ...) +(_scope:"uuidTA1" OR ... OR _scope:"uuidPA1")

		try {
			// A false result ends the request here; a repository failure during the check is
			// answered with 403.
			if (!validateAccess(AbstractAuthenticatedService.PERMISSION.READ_RESOURCE, uri, request, response))
				return;
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// Without a query string the response is the OpenSearch description, filled from the
		// search-osd.xml template with url_template set to the project's /search path.
		if (request.getQueryString() == null) {
			IJRSStaticContentCache contentCache = getService(IJRSStaticContentCache.class);

			String project = uri.substring(0, uri.indexOf(SLASH) - 1);

			Map<String, String> properties = new HashMap<String, String>();
			properties.put(OPENDOC_PROP_URL, new StringBuilder().append("/jazz/projects").append(SLASH).append(project).append(OPENDOC_SEARCH_SUFFIX).toString()); //$NON-NLS-1$
			Http.setLastModified(response);
			Http.setExpires(response, Calendar.MONTH, 1);

			response.setContentType(OPENDOC_CONTENT_TYPE);

			response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);

			String content = contentCache.format(BUNDLE_ID, OPENDOC_TEMPLATE, properties);

			// If the template cannot be formatted, the body stays empty but the status is still
			// 200.
			if (content != null) {
				ServletOutputStream os = response.getOutputStream();
				os.write(Atom.bytes(content));
			}

			ServletOutputStream os = response.getOutputStream();
			os.flush();

			response.setStatus(HttpServletResponse.SC_OK);
			return;
		}
		
		
		String queryTokenStr = request.getParameter("queryToken"); //$NON-NLS-1$
		String queryPageStr = request.getParameter("queryPage"); //$NON-NLS-1$
		// The page size comes from the request and defaults to 100 hits.
		int pageSize = Http.getPageSize(request, 100);
		
		ICacheableQueryResults<ILuceneQueryPage> luceneResults;

		// The properties parameter lets the caller select which properties
		// to include in the atom response.
		List<String> properties = null;
		String[] propertiesParm = request.getParameterValues("properties"); //$NON-NLS-1$
		// propertiesParm will be null when ?properties is given without any value
		if (propertiesParm == null && request.getParameterMap().containsKey("properties")) { //$NON-NLS-1$
			propertiesParm = new String[0];
		} else if (propertiesParm == null && doesQueryStringContainParameter(request.getQueryString(), "properties")) { //$NON-NLS-1$
			propertiesParm = new String[0];
		}
		// Only the first value is parsed; an empty parse result and an absent parameter both give
		// an empty list, so properties is never null after this block.
		if (propertiesParm != null && propertiesParm.length > 0) {
			String[] propertiesArray = Http.parseArgumentList(propertiesParm[0]);
			if (propertiesArray.length != 0) {
				properties = Arrays.asList(propertiesArray);
			} else  {
				properties = Collections.emptyList();
			}
		} else {
			properties = Collections.emptyList();
		}
		
		// queryToken and queryPage must come as a pair. With both present, the stored result set
		// is reused and no new search runs; an expired token gives 404.
		if (queryTokenStr != null && queryPageStr == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No query page specified with query token."); //$NON-NLS-1$
			return;
		} else if (queryPageStr != null && queryTokenStr == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No query token specified with query page."); //$NON-NLS-1$
			return;
		} else if (queryTokenStr != null && queryPageStr != null) {
			IJRSQueryResultsCache cache = getService(IJRSQueryResultsCache.class);
			try {
				luceneResults = (ICacheableQueryResults<ILuceneQueryPage>)cache.get(queryTokenStr);
			} catch (QueryExpiredException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "Expired query token."); //$NON-NLS-1$
				return;
			}
		} else {
			// get search string "q"
			String[] terms = request.getParameterValues(PARAM_QUERY);
			if (terms == null || terms.length == 0) {
				getLog().error("search terms were null or empty");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// The scope clause appended below is what limits hits to the caller's contexts, so a
			// query that names _scope itself is refused.
			if (terms[0].indexOf("_scope:") >= 0) { //$NON-NLS-1$
				getLog().error("search terms included system scope field");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			// If the user specified a query containing a processArea field, we need to 
			// swap out the processArea term with its appropriate uuid
			final String processArea = "processArea:"; //$NON-NLS-1$
			// Only the first processArea term is rewritten, and its value must be double-quoted.
			// Example: processArea:"P/teams/T/" gives the name P/teams/T/, trimmed to P/teams/T,
			// so the team name is T. The uuidSafe form of T's uuid then replaces P/teams/T/ in the
			// query.
			int processAreaIndex = terms[0].indexOf(processArea);
			if (processAreaIndex >= 0) {
				String processAreaValue = terms[0].substring(processAreaIndex);
				int i0 = processAreaValue.indexOf("\"", 0); //$NON-NLS-1$
				int i1 = processAreaValue.indexOf("\"", i0 + 1); //$NON-NLS-1$
				String processAreaName = processAreaValue.substring(i0 + 1, i1);
				
				String uuidOfContext;
				
				String processAreaNameNoTrailingSlash;
				// trim trailing slash if present
				if (processAreaName.charAt(processAreaName.length() - 1) == '/') {
					processAreaNameNoTrailingSlash = processAreaName.substring(0, processAreaName.length() - 1);
				} else {
					processAreaNameNoTrailingSlash = processAreaName;
				}
				
				if (processAreaNameNoTrailingSlash.contains("/teams/")) { //$NON-NLS-1$
					int iTeams = processAreaNameNoTrailingSlash.indexOf("/teams/"); //$NON-NLS-1$
					String teamAreaName = processAreaNameNoTrailingSlash.substring(iTeams + "/teams/".length()); //$NON-NLS-1$
					try {
						ITeamArea teamArea = getTeamArea(projectArea, teamAreaName);
						uuidOfContext = teamArea.getItemId().getUuidValue();
					} catch (TeamRepositoryException e) {
						getLog().error("Invalid ProcessArea term specified."); //$NON-NLS-1$
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}
				} else {
					// A name without /teams/ always maps to the request's project area, whatever
					// its text.
					uuidOfContext = projectArea.getItemId().getUuidValue();
				}
				
				// replace the fully qualified process area name with the
				// uuid of the PA or TA
				terms[0] = terms[0].replace(processAreaName, uuidSafe(uuidOfContext));
			}
			
			// When the format value parses to more than one type, each type becomes a format term
			// joined with OR; a single value is used as given. For example, text/plain and
			// application/atom+xml give format:textplain OR format:applicationatomxml, which is
			// wrapped below as " (... )".
			String[] contentTypes = request.getParameterValues(PROP_CONTENT_TYPE);
			String contentType = (contentTypes != null && contentTypes.length > 0) ? contentTypes[0] : null;
			
			String typeTerm = null;
			if (contentType != null) {
				String[] types = Http.parseArgumentList(contentType);
				if (types.length > 1) {
					contentType = null;
					for (int i = 0; i < types.length; ++i) {
						typeTerm = makeContentTypeTerm(typeTerm, types[i]);
					}	
				} else {
					typeTerm = makeContentTypeTerm(typeTerm, contentType);
				}
			}
	
			if (typeTerm == null) {
				typeTerm = ""; //$NON-NLS-1$
			} else {
				typeTerm = SPACE + LPAREN + typeTerm + SPACE + RPAREN;
			}
			
			String scopeTerm = ""; //$NON-NLS-1$
            try {
            	// The caller's team areas in this project area are gathered into a set, so each
            	// uuid appears once. If the lookup throws, the scope holds only the project area.
            	IItemQueryPage teamAreas = Queries.queryForTeamAreasThatContributorIsAMemberOfInProjectArea( (IQueryService)getService(IQueryService.class) , projectArea, getAuthenticatedContributor());
            	List<IItemHandle> itemHandles = teamAreas.getItemHandles();
            	Set<String> scopeItems = new HashSet<String>();
            	for (int i = 0; i < itemHandles.size(); ++i) {
            		scopeItems.add(uuidSafe(itemHandles.get(i).getItemId().getUuidValue()));
            	}
            	
            	for (String scopeItem : scopeItems) {
            		scopeTerm += "_scope" + COLON + DQUOTE + scopeItem + DQUOTE + _OR_; //$NON-NLS-1$
            	}
			} catch (TeamRepositoryException e) {
			}
            
        	// The project area term always closes the list, so no OR trails it. With team areas A
        	// and B and project area P, the clause becomes +(_scope:"A" OR _scope:"B" OR
        	// _scope:"P"), where the leading + makes it required in Lucene syntax.
        	scopeTerm += "_scope" + COLON + DQUOTE + uuidSafe(projectArea.getItemHandle().getItemId().getUuidValue()) + DQUOTE; //$NON-NLS-1$
        	
			scopeTerm = SPACE + PLUS + LPAREN + scopeTerm + RPAREN + SPACE;
			
			// The user query comes first, then the format group, then the required scope group.
			String query = terms[0] + typeTerm.toString() + scopeTerm;
			
			// logQuery is set to false when the property is absent, so a non-null value is passed
			// to the search.
			Boolean logQuery = (Boolean)this.getBooleanConfigProperty(PROP_QPLOGGING);
			
			if (logQuery != null && logQuery) {
				getLog().warn(String.format(">> --- Lucene Debug ---")); //$NON-NLS-1$
				getLog().warn(String.format(">> Original  query <%s>", terms[0])); //$NON-NLS-1$
				getLog().warn(String.format(">> Formatted query <%s>", query)); //$NON-NLS-1$
			} else {
				logQuery = false;
			}
			
			IJRSLuceneService luceneService = getService(IJRSLuceneService.class);
					
			luceneResults = luceneService.search(query, logQuery);			
			
			// Only result sets larger than one page are cached. The new token and page 0 are then
			// used to build the paging links in the feed below.
			if (luceneResults != null) {
				luceneResults.setPageSize(pageSize);
				getLog().debug("Lucene search returned " + luceneResults.length() + " hits."); //$NON-NLS-1$ //$NON-NLS-2$
				if (luceneResults.length() > luceneResults.getPageSize()) {
					IJRSQueryResultsCache cache = getService(IJRSQueryResultsCache.class);
					queryTokenStr = cache.put(luceneResults);
					queryPageStr = ZERO;
				}
			}
		}


		if (luceneResults != null) {
			try {
			response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
			response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
			Http.setLastModified(response);

			ServletOutputStream os = response.getOutputStream();

			// Build the feed header
			String url = request.getRequestURI();
			// The feed's self link repeats the request URI with its query string.
			Atom.buildFeedHeader(os, uri, new Date(System.currentTimeMillis()), url + "?" + request.getQueryString()); //$NON-NLS-1$
			
			ILuceneQueryPage queryPage = null;
			Iterator<LuceneHit> iterator = null;
			
			// Example: with a result size of 250, page size 100 and queryPage 1, hits 100 to 199
			// are fetched and lastPage is (250 - 1) / 100 = 2. The links written are first 0,
			// previous 0, next 2 and last 2.
			if (luceneResults.length() > pageSize) {
				int hitCount = luceneResults.length();
				os.write(Atom.bytes(Atom.buildCollectionSizeStr(hitCount)));
				
				// Build a header in the form
				// <link rel=first href={query-token,query-page} />
				// <link rel=next href={query-token,query-page} />
				// <link rel=previous href={query-token,query-page} />
				// <link rel=last href={query-token,query-page} />
				int page = Integer.parseInt(queryPageStr);
				queryPage = luceneResults.fetchPage(page * pageSize, pageSize);
				int lastPage = (queryPage.getResultSize() - 1) / pageSize;
				String baseUrl = request.getRequestURI();
				String urlQueryParms = Atom.buildPropertiesQueryParameters(propertiesParm);
				String pageSizeParm = "pageSize=" + pageSize; //$NON-NLS-1$
				// pageSize is added to every page link, so later requests cut pages the same way.
				urlQueryParms = urlQueryParms == null ? pageSizeParm : urlQueryParms + "&" + pageSizeParm; //$NON-NLS-1$
				os.write(Atom.bytes(buildPageLink(
 						baseUrl, PARAM_FIRST, queryTokenStr, 0, urlQueryParms)));
				if (page > 0) {
					os.write(Atom.bytes(buildPageLink(
						baseUrl, PARAM_PREV, queryTokenStr, page - 1, urlQueryParms)));
				}
				if (page < lastPage) {
					os.write(Atom.bytes(buildPageLink(
						baseUrl, PARAM_NEXT, queryTokenStr, page + 1, urlQueryParms)));
				}
				os.write(Atom.bytes(buildPageLink(
						baseUrl, PARAM_LAST, queryTokenStr, lastPage, urlQueryParms)));
				
				iterator = queryPage.iterator();
			} else {
				// Results that fit in one page are iterated whole, with no paging links.
				iterator = (Iterator<LuceneHit>)luceneResults.iterator();
			}
			
			// While there are more results, retrieve them
			while (iterator.hasNext()) {
				LuceneHit hit = iterator.next();
				
				IQueryService queryService = getService(IQueryService.class);
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				
				// Get the item handle by searching by the resource URI of the hit
				IItemHandle itemHandle = (IItemHandle)Queries.queryForResourceByURI(queryService, getLog(), hit.getResourceUri());
				
				if (itemHandle instanceof IResourceHandle) {
					Resource resource = (Resource)itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
					// Add the <jrs:score> value
					String scoreInfo = "<jrs:score xmlns:jrs=\"http://galbenia.net/xmlns/v0.6\">" + hit.getScore() +"</jrs:score>"; //$NON-NLS-1$ //$NON-NLS-2$
					Atom.entryHeader(os, itemService, resource, resource.getUri());
					os.write(Atom.bytes(scoreInfo));
					if (properties != null) {
						// by setting generateStandardProperties to true, we're including
						// the JAZZ props using the properties filter.
						Properties.buildRdfProperties(os, itemService, queryService, getLog(), resource, null, properties, true);
					}
					
					// The content link points at the resource's path under /jazz/resources.
					Atom.writeContentLink(os, resource.getContentType(), "/jazz/resources" + SLASH + resource.getUri()); //$NON-NLS-1$
					Atom.entryFooter(os);
				}
			}
				
				
			// Build the feed footer
			Atom.buildFeedFooter(os);
			ServletOutputStream stream = response.getOutputStream();
			stream.flush();
			// Set the return code	
			response.setStatus(HttpServletResponse.SC_OK);
			} catch (TeamRepositoryException e) {
				getLog().error(e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}

		} else {
			// A null result set, from either the search service or the cache, is answered with
			// 400.
			getLog().warn("Lucene search returned null, assume BAD_REQUEST"); //$NON-NLS-1$
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}

	}

	// Page result utilities
	private String buildPageLink(String baseUrl, String rel, String token, int page, String propertiesQuery) {
		// Example: base /p/search, token t, page 2 and pageSize=100 give
		// /p/search?queryToken=t&queryPage=2&pageSize=100.
		String url = baseUrl + "?" + "queryToken" + "=" + token + "&" + "queryPage" + "=" + page; //$NON-NLS-1$ //$NON-NLS-2$
		if (propertiesQuery != null) {
			url += "&" + propertiesQuery; //$NON-NLS-1$
		}
		return Atom.buildLinkStr(rel, url, ContentTypes.CT_APP_ATOM_FEED);
	}
	
	/**
	 * Lowercases ct and strips slashes, hyphens, dots and plus signs, so application/atom+xml
	 * becomes format:applicationatomxml. A non-null existing term is extended with OR, and a null
	 * ct gives an empty string.
	 */
	private String makeContentTypeTerm(String existing, String ct) {
		if (ct == null)
			return ""; //$NON-NLS-1$
		
		String _ct = ct.toLowerCase().replaceAll("[/\\-\\.\\+]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (existing == null)
			return "format" + COLON + _ct; //$NON-NLS-1$
	
		return existing + _OR_ + "format" + COLON + _ct; //$NON-NLS-1$
	}
	
	/**
	 * Rewrites underscores as AA and hyphens as BB, so _ab-c becomes AAabBBc. The same form is
	 * used for processArea uuids and for _scope values.
	 */
	private String uuidSafe(String uuid) {
		String result = uuid.replace("_", "AA"); //$NON-NLS-1$ //$NON-NLS-2$
		result = result.replace("-", "BB"); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
}
