/*
 * Answers resource queries over HTTP in two styles. GET requests, and POSTs with the URL-query
 * content type or a prefixed token, go through performUriStyleQuery. There processParms sorts the
 * query string into a QueryParameters, runQuery turns it into data-query predicates over the
 * resource index tables and intersects the hits across indexed properties, and the matching
 * resources are fetched and written as an Atom feed. Other POST bodies carry an XQuery that
 * perform_POST runs against the configured RDF store, writing each row as an Atom entry. Results
 * longer than one page go into a results cache, and the returned token plus a zero-based page
 * number let later requests read other pages.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.internal.http.ContentType;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.query.BaseIndexEntryQueryModel;
import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IJRSQueryPage;
import com.ibm.team.jrs.service.IJRSQueryResultsCache;
import com.ibm.team.jrs.service.IJRSQueryService;
import com.ibm.team.jrs.service.IRDFQueryPage;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.internal.indexing.XmlIndexer;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.querylogger.IJRSQueryLoggingService;
import com.ibm.team.jrs.service.rdfstore.IRDFStore;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.jrs.service.rdfstore.QueryLanguage;
import com.ibm.team.jrs.service.rdfstore.RDFStoreException;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

/**
 * Permission checks use validateAccess and getTeamArea, which are not declared here and so come
 * from the authenticated base class. SYSTEM_LOCAL_NAMES is the only instance state, and it is
 * shared by all requests.
 */
public class JRSQueryService extends AbstractAuthenticatedService implements IJRSQueryService {
	
	/**
	 * A key of exactly "queryNS" sets the default namespace for indexed property keys. "queryNS:p"
	 * maps the prefix p to a namespace. Both are read in processParms and applied only after the
	 * whole query string has been parsed.
	 */
	public static final String QUERY_NS_DECL = "queryNS"; 
	
	/**
	 * This is the escape character passed to every _like predicate. translatePattern escapes with
	 * the same backslash, so a literal %, _ or \ in a user value is matched as itself rather than
	 * as a wildcard.
	 */
	private static final char ESCAPE = '\\';
	private static final String ESCAPE_STRING = "\\";

	/**
	 * This prefix marks tokens of cached XQuery (POST) results. performUriStyleQuery forwards any
	 * request whose queryToken starts with it to perform_POST, and perform_POST strips it before
	 * the cache lookup, so the cache itself only ever sees the bare token it issued.
	 */
	private static final String PREFIX_POST_QUERY_TOKEN = "post:";
	
	/**
	 * A query result handle.
	 *
	 */
	protected static class URIResults implements ICacheableQueryResults<URIResultsPage> {

		/**
		 * This is a private copy of the hits, so later changes to the caller's collection cannot
		 * shift pages. A null collection becomes an immutable empty list with length 0. close sets
		 * the field to null, after which length and iterator throw NullPointerException.
		 */
		private List<QueryHit> hits;
		/**
		 * The stored page length is returned by getPageSize. fetchPage ignores it and uses its own
		 * argument, so callers pass getPageSize back in to get consistent pages.
		 */
		private int pageSize;
		private String label = "URL query"; //$NON-NLS-1$
		
		public URIResults(Collection<QueryHit> hits, int pageSize) {
			if (hits != null)
				this.hits = new ArrayList<QueryHit>(hits);
			else
				this.hits = Collections.emptyList();
			this.pageSize = pageSize;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#close()
		 */
		public void close() {
			// Dropping the list releases the hits when the cache expires the result; the object
			// must not be read afterwards.
			hits = null;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#fetchPage(int, int)
		 */
		public URIResultsPage fetchPage(int startIndex, int ps) throws TeamRepositoryException {
			// Each page is a view over the same hits list rather than a copy. A start index past
			// the end yields a page whose iterator returns nothing, because the page iterator
			// checks the list bounds.
			return new URIResultsPage(hits, startIndex, ps);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#getPageSize()
		 */
		public int getPageSize() {
			return pageSize;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#getProviderName()
		 */
		public String getProviderName() {
			// The runtime class is used, so a subclass reports its own simple name.
			return this.getClass().getSimpleName();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#getQueryDisplayLabel()
		 */
		public String getQueryDisplayLabel() {
			return label;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#iterator()
		 */
		public Iterator<?> iterator() {
			return hits.iterator();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#length()
		 */
		public int length() {
			return hits.size();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IRDFQueryResults#setPageSize(int)
		 */
		public void setPageSize(int ps) {
			pageSize = ps;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.ICacheableQueryResults#allowsRemoteCaching()
		 */
		public boolean allowsRemoteCaching() {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.ICacheableQueryResults#expired()
		 */
		public void expired() {
			// Expiry from the results cache simply releases the hit list through close.
			close();
		}
		
	}

	
	/**
	 * CT_XQUERY is the only query language perform_POST runs. A form-encoded body carries the
	 * query and its language as form fields. The URL-query type makes perform_POST hand the body
	 * to performUriStyleQuery as a query string.
	 */
	private static final ContentType CT_XQUERY = new ContentType("application/xquery");
	private static final ContentType CT_FORM_ENCODED = new ContentType("application/x-www-form-urlencoded");
	private static final ContentType CT_JAZZ_URL_QUERY = new ContentType("application/x-jazz-net-urlquery");
	
	// property/parameter names and namespace
	private static final String PROP_ABOUT = Properties.NAMESPACE_RDF.namespacedName("about");
	/**
	 * These are the namespaced property names compared against query keys. NamespacedParameter
	 * also accepts most of them with a type prefix such as "uri:", "date:" or "string:" in front.
	 */
	private static final String PROP_ARCHIVED = Properties.NAMESPACE_JRS.namespacedName("archived");
	private static final String PROP_CONTENT_TYPE = Properties.NAMESPACE_DC.namespacedName("format");
	private static final String PROP_MODIFIED = Properties.NAMESPACE_DC.namespacedName("modified");
	private static final String PROP_MODIFIED_BY = Properties.NAMESPACE_DC.namespacedName("contributor");
	private static final String PROP_RESOURCE_COLLECTION = Properties.NAMESPACE_JRS.namespacedName("resource-collection");
	private static final String PROP_RESOURCE_ENTRY = Properties.NAMESPACE_JRS.namespacedName("resource-entry");
	private static final String PROP_TYPE = Properties.NAMESPACE_RDF.namespacedName("type");
	private static final String PROP_OWNING_TEAM = Properties.NAMESPACE_JRS.namespacedName("owning-team");
	private static final String PROP_CREATED = Properties.NAMESPACE_DC.namespacedName("created");
	private static final String PROP_CREATOR = Properties.NAMESPACE_DC.namespacedName("creator");
	// HTTP header extensions
	private static final String HTTP_HEADER_LIMIT = "X-com-team-jrs-query-limit"; // specifies the limit for all queries
	// HTTP request parameters
	private static final String HTTP_PARAM_LANGUAGE = "language";
	/**
	 * These are the form field names perform_POST reads when the request body is form-encoded: the
	 * query text and its language.
	 */
	private static final String HTTP_PARAM_QUERY = "query";
	
	/**
	 * This key selects resources whose modified time is at or after the given date (>=).
	 * PROP_MODIFIED instead matches a one-second window.
	 */
	private static final String PROP_MODIFIED_SINCE = Properties.NAMESPACE_JRS.namespacedName("resource-modified-since");
	
	// constants for OpenSearch Description document
	private static final String BUNDLE_ID = "com.ibm.team.jrs";
	/**
	 * These are used by returnOpenSearchDoc. The template is formatted by the static content cache
	 * with url_template set to the project's path followed by OPENDOC_QUERY_SUFFIX.
	 */
	private static final String OPENDOC_CONTENT_TYPE = "application/opensearchdescription+xml";
	private static final String OPENDOC_TEMPLATE = "query-osd.xml";
	private static final String OPENDOC_PROP_URL = "url_template";
	private static final String OPENDOC_QUERY_SUFFIX = "/query";
	
	/**
	 * Holds the parsed query parameters in groups. Resource keys and indexed property keys are
	 * collected in lists. Control keys (owning team, properties, archived, include-archived,
	 * token, page) each keep only the last value seen. A pageSize key is discarded here because
	 * the page size is read from the request itself.
	 */
	private static class QueryParameters {
		
		NamespacedParameter processArea = null;
		NamespacedParameter archived = null;
		NamespacedParameter includeArchived = null;
		NamespacedParameter includeProperties = null;
		NamespacedParameter token = null;
		NamespacedParameter page = null;
		
		List<NamespacedParameter> systemProperties = null;
		List<NamespacedParameter> indexedProperties = null;
		
		/**
		 * The tests run in this order and the first match wins. isResourceParameter uses prefix
		 * matching, so it goes first. Any key that is not a control key and is not pageSize falls
		 * through to the indexed properties, for example a key with an unknown prefix or an
		 * absolute property URI.
		 */
		public void add(NamespacedParameter parm) throws IllegalArgumentException {
			if (parm.isResourceParameter())
				addSystemProperty(parm);
			else if (parm.isProcessAreaParameter())
				processArea = parm;
			else if (parm.isPropertiesParameter())
				includeProperties = parm;
			else if (parm.isArchivedParameter()) {
				// archived needs exactly one value, "true" or "false", compared case-sensitively
				// as Boolean.toString spells them. Anything else throws IllegalArgumentException,
				// which performUriStyleQuery answers with 400 Bad Request.
				archived = parm;
				if (archived.values == null || archived.values.length != 1
						|| !(Boolean.TRUE.toString().equals(archived.values[0]) || Boolean.FALSE.toString().equals(archived.values[0])))
					throw new IllegalArgumentException(getBadQueryDeclarationMessage("The 'archived' parameter must be set to 'true' or 'false'. Was: archived=", archived.values));
			}
			else if (parm.isIncludeArchivedParameter()) {
				// include-archived is a bare flag: it may have no value or one empty value. A
				// non-empty single value or several values throw. Its presence alone turns off the
				// default archived=false filter in runQuery.
				includeArchived = parm;
				if (includeArchived.values != null && includeArchived.values.length == 1
						&& includeArchived.values[0] != null && !"".equals(includeArchived.values[0])) {
					throw new IllegalArgumentException(getBadQueryDeclarationMessage("The 'include-archived' parameter does not accept parameters. Was: include-archived=", includeArchived.values));
				}
				if (includeArchived.values != null && includeArchived.values.length > 1) {
					throw new IllegalArgumentException(getBadQueryDeclarationMessage("The 'include-archived' parameter does not accept parameters. Was: include-archived=", includeArchived.values));
				}
			}
			else if (parm.isTokenParameter())
				token = parm;
			else if (parm.isPageParameter())
				page = parm;
			else if (!parm.isPageSizeParameter()) {
				// this is a rooted parameter like atom:foo or ibmo:foo
				addIndexedProperty(parm);
			}
		}
		
		
		/**
		 * Both lists are created lazily and stay null when no parameter of that kind appeared.
		 * runQuery and resolveParameters test for null, not for emptiness.
		 */
		public void addSystemProperty(NamespacedParameter parm) {
			
			if (systemProperties == null)
				systemProperties = new ArrayList<NamespacedParameter>();
			systemProperties.add(parm);
		}

		public void addIndexedProperty(NamespacedParameter parm) {
			if (indexedProperties == null)
				indexedProperties = new ArrayList<NamespacedParameter>();
			indexedProperties.add(parm);
		}

		/**
		 * Only indexed properties get namespace resolution. System keys keep their form because
		 * buildResourcePredicate matches them by exact name. This must run after every add, since
		 * queryNS declarations may come anywhere in the query string.
		 */
		public void resolveParameters(Map<String, String> prefixToNS, String defaultNS) throws TeamRepositoryException {
			if (indexedProperties != null) {
				for (NamespacedParameter parameter : indexedProperties) {
					parameter.resolve(prefixToNS, defaultNS);
				}
			}
		}
	}
	
	/**
	 * Holds one query-string key with its values, plus the prefix that processParms split off.
	 * resolve fills in the namespace and the index type afterwards.
	 */
	private static class NamespacedParameter {
		String namespace = null;
		String prefix = null;
		String key;
		String[] values;
		/**
		 * Holds an index type code taken from IndexType. The default 0 selects the string triples
		 * table in buildPredicate; the other handled codes select the integer, boolean, date or
		 * URI tables.
		 */
		int type = 0;
		
		/**
		 * A null key or null values throws IllegalArgumentException. Every other method therefore
		 * reads key and values without null checks.
		 */
		public NamespacedParameter(String key, String[] values, String prefix, String namespace) {
			
			if (key == null)
				throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
			if (values == null)
				throw new IllegalArgumentException("value must not be null"); //$NON-NLS-1$
			
			this.key = key;
			this.values = values;
			this.prefix = prefix;
			this.namespace = namespace;
		}

		/**
		 * Produces the property name that buildPredicate binds as the triple predicate. Namespace
		 * "N" and key "title" give "N#title". Without a namespace the key is used as given, which
		 * suits keys that are already absolute.
		 */
		public String stateExtensionKey() {
			
			if (namespace != null)
				return new StringBuilder(namespace).append("#").append(key).toString();
			
			return key;
		}
		
		public int stateExtensionType() {
			
			return type;
		}

		/**
		 * Returns only the first value; callers that expect a single value use this.
		 */
		public String value() {
			
			return values[0];
		}
		
		public void resolve(Map<String, String> prefixToNS, String defaultNS) throws TeamRepositoryException {
			// Control and resource keys return unchanged; only indexed property keys are resolved.
			if (!isPropertyParameter())
				return;
			
			if (prefix != null) {
				namespace = prefixToNS.get(prefix);
				// The prefix also picks the index type. A prefix that IndexType knows sets type to
				// its code, which buildPredicate switches on. An unknown prefix leaves type at 0,
				// the string table.
				IndexType foundType = IndexType.get(prefix);
				if (foundType != null) {
					type = foundType.getValue();
				}
				namespace = defaultNS;
			} else if (prefix == null && defaultNS == null) {
				// no prefix and no default namespace to fall back on: the key must be absolute
				if (!key.contains("#") && !key.startsWith("http") && !key.startsWith("uri")) {
					// The IllegalArgumentException reaches performUriStyleQuery, which answers 400
					// with this message.
					throw new IllegalArgumentException("No namespace specified for the query key " + key);
				}
			} else if (prefix == null) {
				namespace = defaultNS;
			}
		}

		/**
		 * Returns the complement of the control and resource tests. Owning-team keys and rdf:type
		 * keys count as property parameters here, so resolve processes them.
		 */
		public boolean isPropertyParameter() {
			return !(isResourceParameter() || isPropertiesParameter() || isArchivedParameter() || isIncludeArchivedParameter() || isPageParameter() || isTokenParameter() || isPageSizeParameter());
		}

		public boolean isPageSizeParameter() {
			return key.equals("pageSize");
		}

		/**
		 * Uses prefix matching, so any key that merely starts with one of these names is classed
		 * as a resource parameter. buildResourcePredicate compares keys exactly and throws
		 * IllegalArgumentException for any such key it does not list.
		 */
		public boolean isResourceParameter() {
			
			return (key.startsWith(PROP_ABOUT)
					|| key.startsWith("uri:"+PROP_ABOUT)
					|| key.startsWith(PROP_CONTENT_TYPE)
					|| key.startsWith("string:"+PROP_CONTENT_TYPE)
					|| key.startsWith(PROP_MODIFIED)
					|| key.startsWith("date:"+PROP_MODIFIED)
					|| key.startsWith(PROP_MODIFIED_BY)
					|| key.startsWith("uri:"+PROP_MODIFIED_BY)
					|| key.startsWith(PROP_RESOURCE_COLLECTION)
					|| key.startsWith("uri:"+PROP_RESOURCE_COLLECTION)
					|| key.startsWith(PROP_RESOURCE_ENTRY)
					|| key.startsWith("uri:"+PROP_RESOURCE_ENTRY)
					|| key.startsWith(PROP_MODIFIED_SINCE)
					|| key.startsWith("date:"+PROP_MODIFIED_SINCE)
					|| key.startsWith(PROP_CREATED)
					|| key.startsWith("date:"+PROP_CREATED)
					|| key.startsWith(PROP_CREATOR)
					|| key.startsWith("uri:"+PROP_CREATOR));
		}
	
		/**
		 * Accepts the plain form or the "boolean:"-prefixed form, compared exactly.
		 */
		public boolean isArchivedParameter() {
			
			return (key.equals(PROP_ARCHIVED)
					|| key.equals("boolean:"+PROP_ARCHIVED));
		}
	
		/**
		 * rdf:type keys are routed by buildPredicate to the root-element lookup instead of a typed
		 * triples table.
		 */
		public boolean isRootElementParameter() {
			
			return (key.equals(PROP_TYPE)
					|| key.equals("uri:"+PROP_TYPE));
		}
	
		public boolean isPropertiesParameter() {
			
			return key.equals("properties");
		}
		
		public boolean isIncludeArchivedParameter() {
			return key.equals("include-archived");
		}

		public boolean isPageParameter() {
			return key.equals("queryPage");
		}

		public boolean isTokenParameter() {
			return key.equals("queryToken");
		}

		/**
		 * An owning-team key, plain or "uri:"-prefixed, becomes QueryParameters.processArea. It
		 * then restricts the query to that one team area's context id.
		 */
		public boolean isProcessAreaParameter() {
			if (key.equals("uri:"+PROP_OWNING_TEAM) ||
					key.equals(PROP_OWNING_TEAM)
					)
				return true;
			else
				return false;
		}
		
	}
	

	/**
	 * Caches Http.getSystemLocalNames. It is filled on activate, cleared on deactivate, and
	 * refilled lazily by getSystemLocalNames if read while null.
	 */
	private List<String> SYSTEM_LOCAL_NAMES;

	@Override
	protected void activate() {
		// The base service is activated first; the local names are then computed once, before any
		// request needs them.
		super.activate();
		SYSTEM_LOCAL_NAMES = getSystemLocalNames();
	}
	
	@Override
	protected void deactivate() {
		// The cache is cleared before the base deactivates. A later call to getSystemLocalNames
		// would fetch the names again.
		SYSTEM_LOCAL_NAMES = null;
		super.deactivate();
	}

	/**
	 * Answers a URI-style request that has no query string at all, returning the search
	 * description document instead of a feed.
	 */
	public void returnOpenSearchDoc(IProjectArea teamArea, String uri, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		
		// The document text comes from the static content cache, which fills the bundle template
		// with the properties map.
		IJRSStaticContentCache contentCache = (IJRSStaticContentCache) getService(IJRSStaticContentCache.class);
		
		// hack
		String project = uri.substring(0,uri.indexOf('/')-1);
		// The template's url_template receives the project's query path, built as the projects
		// prefix, the project segment and "/query".
		String url = "/jazz/projects/" + project + OPENDOC_QUERY_SUFFIX;
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(OPENDOC_PROP_URL, url);
		
		// Headers and the content type are set before anything is written, because a servlet
		// response cannot change headers once the output is committed.
		Http.setLastModified(resp);
		Http.setExpires(resp, 2, 1);
		resp.setContentType(OPENDOC_CONTENT_TYPE);
		
		String content = contentCache.format(BUNDLE_ID, OPENDOC_TEMPLATE, properties);
		// A null result from the cache leaves the body empty.
		if (content != null) {
			resp.getOutputStream().write(Atom.bytes(content));
		}
		resp.getOutputStream().flush();
		resp.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Returns true only when a '&'-separated token equals the name exactly, i.e. a bare flag such
	 * as "a&properties". "properties=x" does not match. A null or empty query string gives false.
	 */
	private boolean doesQueryStringContainParameter(String queryString, String parameter) {
		if (queryString == null || queryString.equals("")) return false;
		StringTokenizer st = new StringTokenizer(queryString, "&");
		String token;
		
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.equals(parameter)) {
				return true;
			}
		} 

		return false;
	}

	public void performUriStyleQuery (IProjectArea teamArea, String uri, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {
		
		// Checks run in a fixed order: read permission, conditional headers, query source, then
		// parameter parsing. Each failure ends in resp.sendError and a return, without writing any
		// feed.
		try {
			// validate permission
			try {
				// A false result returns at once with nothing more written. A
				// TeamRepositoryException during the check is answered with 403.
				if (!validateAccess(PERMISSION.READ_RESOURCE, uri, req, resp))
					return;
			} catch (TeamRepositoryException te) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			
			// this may throw an HttpPreconditionFailedException on failed additional validation
			validateConditionalHeaders(req);
			
			String queryString;
			// A GET reads the raw query string. Any other method, for example a POST forwarded
			// from perform_POST, reads the body as the query string, decoded with the request
			// charset.
			if ("GET".equals(req.getMethod()))
				queryString = req.getQueryString();
			else
				queryString = readQueryFromPost(req);
			
			// readQueryFromPost never returns null, so only a GET without a query string reaches
			// this branch.
			if (queryString == null) {
				returnOpenSearchDoc(teamArea, uri, req, resp);
				return;				
			}
			
			// process parameters
			QueryParameters queryParms = processParms(queryString);

			// A token carrying the POST prefix refers to cached XQuery results. Those need
			// perform_POST's row-based rendering instead of resource entries.
			if (queryParms.token != null && queryParms.token.values[0].startsWith(PREFIX_POST_QUERY_TOKEN)) {
				// we got a post query token, which is actually not a separate query, but rather a long-form query. Give it to perform_POST
				perform_POST(teamArea, uri, req, resp);
				return;
			}
			
			// validate permission for process area parameter
			if (queryParms.processArea != null) {
				// The owning-team value is resolved to a team area and checked for access
				// separately from the resource read permission.
				ITeamArea pa = getTeamArea(teamArea, queryParms.processArea.value());
				if (!validateAccess(pa, req, resp))
					return;
			}
			
			// values
			int pageSize = Http.getPageSize(req);
			
			// this is the interface we query against: either ICacheable... or the page object returned from it
			ICacheableQueryResults<URIResultsPage> results = null;
			
			// token stays null when the results fit on one page. page is zero-based and is only
			// read from the request when paging through cached results.
			String token = null;
			int page = 0;
			
			// Paging needs both queryToken and queryPage. With only one of them the query is run
			// again from scratch and the first page is returned.
			if (queryParms.token != null && queryParms.page != null) {
				
				IJRSQueryResultsCache cache = (IJRSQueryResultsCache) getService(IJRSQueryResultsCache.class);
				token = queryParms.token.value();
				// Integer.valueOf throws NumberFormatException for a non-numeric page. That is an
				// IllegalArgumentException, so the catch below answers 400.
				page = Integer.valueOf(queryParms.page.value());
				// An expired token surfaces as QueryExpiredException, which is answered with 404
				// below. The cached object is cast to URI results, which is why POST tokens are
				// diverted earlier.
				results = (ICacheableQueryResults<URIResultsPage>) cache.get(queryParms.token.value());				
			} else {
				
				// run query
				results = runQuery(teamArea, queryParms, pageSize);
				
				// store result in cache if needed
				if (results.length() > pageSize) {
					// Only results longer than one page are cached. For example, 120 hits with a
					// page size of 50 are cached and give pages 0 to 2, and the returned token
					// goes into every page link.
					IJRSQueryResultsCache cache = (IJRSQueryResultsCache) getService(IJRSQueryResultsCache.class);
					token = cache.put(results);
				}
			}
			
			IRepositoryItemService riService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			
			// build properties request list
			List<String> properties = null;
			// properties to return: if not present, just the system properties. If no value is given, empty list. Keys all have prefixes (no default namespace)
			String[] propertiesParm = req.getParameterValues("properties");
			// properties has three states. Absent leaves properties null, so entries get no
			// property block. Present with no value gives an empty list. Present with a value is
			// parsed as a comma-separated list. The second test catches a bare "properties" token
			// that getParameterMap does not report.
			if (propertiesParm == null && req.getParameterMap().containsKey("properties")) {
				propertiesParm = new String[0];
			} else if (propertiesParm == null && doesQueryStringContainParameter(
				      req.getQueryString(), "properties")) { // workaround
				propertiesParm = new String[0];
			}
			// Only the first properties value is parsed; any further values are ignored.
			if (propertiesParm != null && propertiesParm.length > 0) {
				String[] proplist = Http.parseArgumentList(propertiesParm[0]);
				if (proplist.length != 0)
					properties = Arrays.asList(proplist);
				else
					properties = Collections.emptyList();
			} else if (propertiesParm != null && propertiesParm.length == 0) {
				properties = Collections.emptyList();
			} 
			
			// now build results 
			resp.setContentType(ContentTypes.CT_APP_ATOM_FEED);
			resp.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
			Http.setLastModified(resp);
			
			// get feed url
			// Note that this doesn't encode the parameters... ideally we would get the parsed query (note that we can't set query flags
			// like queryPage, or instead we would return the page content itself, not a contentLocation...
			String baseUrl = req.getRequestURI();
			String url = baseUrl + "?" + req.getQueryString();
			
			// The Content-Location is the request URI plus the raw request query string, so it
			// repeats the client's own encoding.
			Http.setContentLocation(resp, url);
			
			ServletOutputStream os = resp.getOutputStream();
			
			// The feed header is written even when results is null, so a response always opens and
			// closes a feed.
			Atom.buildFeedHeader(os, uri, new Date(System.currentTimeMillis()), url);
			
			if (results != null) {
				// emit links
				
				int startIndex = page * results.getPageSize();
				// The start index is page times page size, so page 2 with a size of 50 starts at
				// hit 100. A page past the end has no entries.
				URIResultsPage resultsPage = results.fetchPage(startIndex, results.getPageSize());
				
				// Paging elements are written only when there is more than one page. Example: 120
				// hits and size 50 give lastPage (120-1)/50 = 2. The first and last links are
				// always emitted, previous only when page > 0, and next only when page < lastPage.
				if (results.length() > results.getPageSize()) { // more than one page
					os.write(Atom.bytes(Atom.buildCollectionSizeStr(results.length())));
					int lastPage = (resultsPage.getResultSize() - 1) / pageSize;
					
					// Follow-up links carry the same properties list and page size, so every page
					// renders its entries the same way.
					String additionalParms = Atom.buildPropertiesQueryParameters(propertiesParm);
					additionalParms = Atom.addPageSizeParameter(additionalParms, pageSize);	
					
					os.write(Atom.bytes(buildPageLink(baseUrl, "first",    token, 0, additionalParms)));
					if (page > 0)
						os.write(Atom.bytes(buildPageLink(baseUrl, "previous", token, page - 1, additionalParms)));
					if (page < lastPage)
						os.write(Atom.bytes(buildPageLink(baseUrl, "next",     token, page + 1, additionalParms)));
					os.write(Atom.bytes(buildPageLink(baseUrl, "last",     token, lastPage, additionalParms)));
				}
				
				// We should always omit the prefix if a single projects worth of resource entries are being returned in order to 
				// conform the WADL specifications	
				boolean projectAreaQuery = false;
				// Only the first value of each rdf:about parameter is tested, by a prefix
				// comparison against the project's path.
				if (queryParms != null && queryParms.systemProperties != null) {
					for (NamespacedParameter parm : queryParms.systemProperties) {
						if (parm.key.equals(PROP_ABOUT) || parm.key.equals("uri:"+PROP_ABOUT)) {
							String[] values = parm.values;
							if (values != null && values.length > 0) {
								String resourceUri = values[0];
								if (resourceUri.startsWith("/jazz/projects/"+teamArea.getName()))
									projectAreaQuery = true;
							}
						}
					}
				}
				
				// resources and subjectUris are kept in step: a hit whose type does not create an
				// IResourceHandle is skipped in both. An empty string stands for a hit without a
				// subject.
				List<IResourceHandle> resources = new ArrayList<IResourceHandle>(resultsPage.getSize());
				List<String> subjectUris = new ArrayList<String>(resultsPage.getSize());
				IQueryService queryService = (IQueryService) getService(IQueryService.class);
					
				for (QueryHit hit : resultsPage) {
					IItemHandle handle = hit.getItemType().createItemHandle(hit.getItemId(), null);
					if (handle instanceof IResourceHandle) {
						resources.add((IResourceHandle)handle);
						String subjectUri = hit.getSubjectId() != null ? hit.getSubjectId() : "";
						subjectUris.add(subjectUri);
					}
				}
				
				// The loop below pairs each returned item with the subject removed from the front
				// of subjectUris. It therefore depends on fetchItems returning one item per
				// handle, in handle order.
				IItem[] items = riService.fetchItems(resources.toArray(new IResourceHandle[resources.size()]), IRepositoryItemService.COMPLETE);
				
				for (IItem item : items) {
					Resource resource = (Resource)item;
					
					String testUri = subjectUris.remove(0);
					// A hit without a subject is reported under the resource's own URI.
					String subjectUri = "".equals(testUri) ? resource.getUri() : testUri;
					XmlWriter propertiesContent = null;
					// write entry headers
					
					if (projectAreaQuery)
						Atom.unprefixedEntryHeader(os, riService, resource, subjectUri);
					else 
						Atom.entryHeader(os, riService, resource, subjectUri);
					
					if (properties != null) {
						// A secondary id is passed only when the subject URI is longer than the
						// resource URI. Resource "p/r" with subject "p/r#s" gives "p/r#s"; equal
						// lengths give null.
						String secondaryId = resource.getUri().length() < subjectUri.length() ? subjectUri : null;
						propertiesContent = Properties.buildRdfProperties(os, riService, queryService, getLog(), resource, secondaryId, properties, true);
						if (propertiesContent == null)
							return;
					}
					
					// For project-area queries the content link is the subject URI itself.
					// Otherwise it is placed under the resources path.
					if (projectAreaQuery)
						Atom.writeContentLink(os, resource.getContentType(), subjectUri);
					else
						Atom.writeContentLink(os, resource.getContentType(), "/jazz/resources/" + subjectUri);
					Atom.entryFooter(os);
				}
			}
			
			// The footer closes the feed. The stream is flushed before the status is set.
			Atom.buildFeedFooter(os);
			os.flush();
			resp.setStatus(HttpServletResponse.SC_OK);
		} catch (QueryExpiredException q) {
			
			// An expired cache token is reported as 404 Not Found.
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (TeamRepositoryException te) {
			
			getLog().error("Problem processing query", te);
			// Repository failures are logged and answered with 500 and the exception message.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, te.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			getLog().error("Problem processing query", e);
			// Parameter errors, including a non-numeric queryPage, are answered with 400 and the
			// message.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		} catch (HttpPreconditionFailedException pf) {
			// A failed precondition carries its own HTTP status code.
			resp.sendError(pf.getStatusCode(), pf.getMessage());
			return;
		}
	}
	
	/**
	 * Only the presence of If-Modified-Since matters here; its value is not compared with
	 * anything.
	 */
	private void validateConditionalHeaders(HttpServletRequest req) throws TeamRepositoryException, HttpPreconditionFailedException {
		
		// TODO move to helper in Http util
		// check if modified since
		String ifModifiedSince = req.getHeader("If-Modified-Since");
		// The header triggers getResource on the indexing timestamp URI. A TeamRepositoryException
		// from that call propagates to performUriStyleQuery, which answers 500.
		if (ifModifiedSince != null) {
			
			// get current timestamp for index(es)
			getResource(TIMESTAMP_URI);
		}
		// TODO support If-Match, If-None-Match, if-range, if-unmodified-since, if-modified-since...
	}
	
	public void perform_GET (IProjectArea teamArea, String uri, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {
		// GET is handled entirely by the URI-style path.
		performUriStyleQuery(teamArea, uri, req, resp);
	}
	
	
	
	/**
	 * Reads the whole body in 1 KB chunks and decodes each chunk with the request charset.
	 */
	private String readQueryFromPost(HttpServletRequest req) throws IOException {
		StringWriter sw = new StringWriter();
		byte[] buffer = new byte[1024];
		int count;
		String encoding = req.getCharacterEncoding();
		
		// Falls back to the service default encoding when the request does not declare a charset.
		if (encoding == null)
			encoding = JRSConstants.DEFAULT_ENCODING;
		
		// read returns -1 only at the end of the stream; a zero-length read appends nothing.
		while ((count = req.getInputStream().read(buffer)) != -1) {
			if (count > 0) {
				sw.write(new String(buffer,0,count,encoding));
			}
		}
		
		// An empty body yields "" rather than null.
		return sw.toString();
	}
	
	/**
	 * Handles XQuery POSTs, paging through cached XQuery results, and forwarding of URL-query
	 * bodies.
	 */
	public void perform_POST (IProjectArea teamArea, String uri, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {

		// Read permission is checked before the body is touched. A failing check is answered with
		// 403.
		try {
			if (!validateAccess(PERMISSION.READ_RESOURCE, uri, req, resp))
				return;
		} catch (TeamRepositoryException te) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// With the URL-query content type the body is a query string. performUriStyleQuery reads
		// it and repeats the permission check.
		if (req.getContentType() != null && CT_JAZZ_URL_QUERY.matches(req.getContentType())) {
						
			performUriStyleQuery(teamArea, uri, req, resp);
			return;
		}

		try {
			String queryTokenStr;
			String queryPageStr;
			String inputQuery;
			String queryLanguage;
			int pageSize;
			String limitStr;
			List<String> queryParameters = new ArrayList<String>();
			// Token and page always come from request parameters, even for non-form bodies. 100 is
			// passed as the fallback page size.
			queryTokenStr = req.getParameter("queryToken");
			queryPageStr = req.getParameter("queryPage");
			pageSize = Http.getPageSize(req, 100);

			boolean formEncoded = false;
			
			// check to see if form-encoded
			if (req.getContentType() != null && CT_FORM_ENCODED.matches(req.getContentType()))
				formEncoded = true;
			
			// A form-encoded request carries the query and language as form fields. Any other body
			// is the query itself, and its content type names the language.
			if (formEncoded) { // from-style request

				inputQuery = req.getParameter(HTTP_PARAM_QUERY);
				queryLanguage = req.getParameter(HTTP_PARAM_LANGUAGE);
				
				//Parse out any other parameter values
				int parmSize = req.getParameterMap().keySet().size();
				for(int i = 1; i < parmSize-1; i++)	{
					queryParameters.add(req.getParameter(Integer.toString(i)));
				}
				
			} else {
				// pull out the query
				inputQuery = readQueryFromPost(req);
				queryLanguage = req.getContentType();
			}
			
			// if neither query nor query token and page was provided, that's an error
			if ((inputQuery == null || inputQuery.equals("")) && (queryTokenStr == null || queryPageStr == null)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST); // TODO revisit
				return;
			}
			
			// this is the interface we query against: either ICacheable... or the page object returned from it
			ICacheableQueryResults<IRDFQueryPage> results = null;

			// if we got a token, they're trying to page through previous results
			if (queryTokenStr != null) {
				
				// The stored token is the part after the prefix, so the first
				// PREFIX_POST_QUERY_TOKEN.length() characters are cut off before the lookup.
				IJRSQueryResultsCache cache = (IJRSQueryResultsCache)getService(IJRSQueryResultsCache.class);
				try {
					results = (ICacheableQueryResults<IRDFQueryPage>) cache.get(queryTokenStr.substring(PREFIX_POST_QUERY_TOKEN.length()));
				} catch (QueryExpiredException qeex) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Expired query token.");
					return;
				}
			} else {

				// access RDF store and query
				IRDFStore store = null;
				
				// getService may throw IllegalArgumentException. That is handled exactly like a
				// null service: 503 Service Unavailable.
				IRDFStoreService storeService = null;
				try {
					storeService = (IRDFStoreService)getService(IRDFStoreService.class);
				} catch (IllegalArgumentException ex) {
					// we probably hit the IRDFStoreService stub
				}
				
				if (storeService == null) {
					getLog().error("RDF Store Service unavailable - cannot execute POST query");
					resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
					return;
				}

				store = storeService.getConfiguredStore();
				
				// Store checks run in order: the store must be available (503), the language must
				// match the XQuery type (415), and the store must support XQuery (415).
				if (!store.isAvailable()) {
					
					getLog().error("Query processor unavailable");
					resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
					return;
				}
				
				if (!CT_XQUERY.matches(queryLanguage)) {
					
					getLog().error("No supported query processor for type " + queryLanguage);
					resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}

				if (!store.isQuerySupported(QueryLanguage.XQUERY)) {
					
					getLog().error("Query processor does not support " + queryLanguage);
					resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}
				
				// The query is validated before jurisdictions are computed, so an invalid query
				// costs no team-area lookup.
				store.validate(inputQuery, QueryLanguage.XQUERY);
				
				// get jurisdictions
				List<UUID> jurisdictions = new ArrayList<UUID>();
				// Jurisdictions are the ids of the team areas in this project where the
				// authenticated contributor is a member, with the project area's own id appended.
				IItemQueryPage teamAreas = Queries.queryForTeamAreasThatContributorIsAMemberOfInProjectArea((IQueryService)getService(IQueryService.class), teamArea, getAuthenticatedContributor());
				if (teamAreas != null) {
					List<IItemHandle> itemHandles = teamAreas.getItemHandles();
					for (int i = 0; i < itemHandles.size(); i++)
						jurisdictions.add(itemHandles.get(i).getItemId());
				}
				
				// projects are a jurisdiction of themselves
				jurisdictions.add(teamArea.getItemHandle().getItemId());

				// get limit
				int limit = -1;
				// The limit stays -1 when the header is absent or empty. A non-numeric header
				// throws NumberFormatException, which the IllegalArgumentException handler answers
				// with 400.
				limitStr = req.getHeader(HTTP_HEADER_LIMIT);
				if (limitStr != null && !limitStr.equals(""))
					limit = Integer.valueOf(limitStr);
				// run query
				long start = 0, end = 0;
				// The timed span covers the store query and setPageSize; it is logged in
				// milliseconds.
				start = System.currentTimeMillis();
				results = store.query(inputQuery, req.getPathInfo(), jurisdictions, limit, QueryLanguage.XQUERY, queryParameters);
				results.setPageSize(pageSize);
				end = System.currentTimeMillis();
				
				try {	
					// A logging service lookup that throws IllegalArgumentException just skips
					// logging; the query result is still returned.
					IJRSQueryLoggingService loggingService = (IJRSQueryLoggingService) getService(IJRSQueryLoggingService.class);
					if (loggingService != null) {
						String contributerName = "";
						IContributor contributor = (IContributor)getAuthenticatedContributor().getFullState();
						if (contributor != null)
							contributerName = contributor.getUserId();
						// The elapsed time is cast to int milliseconds. The result count passed is
						// the total length, not one page.
						loggingService.logQuery(inputQuery, contributerName, new Timestamp(start), (int)(end-start), results.length());
					}
				} catch (IllegalArgumentException ex) {
					// query logging service unavailable: skip logging
				}
				
				// store result in cache if needed
				if (results.length() > results.getPageSize()) {
					// A prefix of "post:" is used here to distingish tokens for POST style queries from
					// tokens for URL-style queries, in which case the cached result is processed differently
					IJRSQueryResultsCache cache = (IJRSQueryResultsCache) getService(IJRSQueryResultsCache.class);
					// The token handed out carries the POST prefix so later requests reach this
					// method, and the page is reset to "0" so the first response shows page 0.
					queryTokenStr = PREFIX_POST_QUERY_TOKEN+cache.put(results);
					queryPageStr = "0";
				}
			}
			
			// now build results 
			if (results != null) {
				// Rows are numbered from 1. When paging, numbering continues from the page's first
				// row.
				Date date = new Date(System.currentTimeMillis());
				Http.setLastModified(resp, date);
				resp.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
				resp.setContentType(ContentTypes.CT_APP_ATOM);
				ServletOutputStream os = resp.getOutputStream();
				IRDFQueryPage queryPage = null;
				Iterator<String> iterator = null;
				int row = 1;
				
				// A paged feed's self link carries the token and page, so the client can reload
				// exactly this page.
				if (results.length() > results.getPageSize()) { // more than one page
					Atom.buildFeedHeader(os, "XQuery Response", date, "/jazz/projects/" + teamArea.getName() + "/query?queryToken=" + queryTokenStr + "&queryPage=" + queryPageStr);
					os.write(Atom.bytes(Atom.buildCollectionSizeStr(results.length())));
					// A non-numeric queryPage throws NumberFormatException, which the
					// IllegalArgumentException handler answers with 400.
					int page = Integer.parseInt(queryPageStr);
					int rowIndex = page * results.getPageSize();
					queryPage = results.fetchPage(rowIndex, results.getPageSize());
					// Example: 250 rows with a page size of 100 give lastPage (250-1)/100 = 2.
					// Page 1 starts at row index 100, so its entries are numbered 101 to 200.
					int lastPage = (queryPage.getResultSize() - 1) / results.getPageSize();
					
					String baseUrl = req.getRequestURI();
					
					String pageSizeParm = "pageSize=" + pageSize;
					
					os.write(Atom.bytes(buildPageLink(baseUrl, "first", queryTokenStr, 0, pageSizeParm)));
					if (page > 0)
						os.write(Atom.bytes(buildPageLink(baseUrl, "previous", queryTokenStr, page - 1, pageSizeParm)));
					if (page < lastPage)
						os.write(Atom.bytes(buildPageLink(baseUrl, "next", queryTokenStr, page + 1, pageSizeParm)));
					os.write(Atom.bytes(buildPageLink(baseUrl, "last", queryTokenStr, lastPage, pageSizeParm)));
					iterator = queryPage.iterator();
					row = rowIndex + 1;		
				} else {
					Atom.buildFeedHeader(os, "XQuery Response", date, "/jazz/projects/" + teamArea.getName() + "/query");
					// A single-page result is iterated in full; its rows are expected to be
					// strings.
					iterator = (Iterator<String>) results.iterator();
				}

				// emit results
				while (iterator.hasNext()) {
					String simpleContent = iterator.next();
					String rowString = Integer.toString(row);
					
					// A row that starts with '<' is labelled as RDF/XML content; any other row is
					// labelled plain text.
					if (simpleContent.startsWith("<")) {
						Atom.buildSimpleContentEntry(os, "Row " + rowString, rowString, date, simpleContent, "application/rdf+xml");
					} else {
						Atom.buildSimpleContentEntry(os, "Row " + rowString, rowString, date, simpleContent, "text");
					}
					row++;
				}
				Atom.buildFeedFooter(os);
				os.flush();
				resp.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (IllegalArgumentException e) {
			// Invalid queries, NumberFormatExceptions and store errors are answered with 400 and
			// the exception message.
			getLog().error("Problem processing query (invalid query language?), exception: " + e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (RDFStoreException e) {
			getLog().error("Problem processing query (database processing error?), exception: " + e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (Exception e) {
			
			// Anything else is logged with its stack trace and answered with 500.
			getLog().error("Problem processing query (unexpected), exception: ",e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Builds the list of jurisdiction ids used to scope queries to what the current contributor
	 * may see.
	 */
	public List<UUID> getUserAuthorizedJurisdictions(IProjectArea teamArea) throws TeamRepositoryException {
		List<UUID> jurisdictions = new ArrayList<UUID>();
		IItemQueryPage teamAreas = Queries.queryForTeamAreasThatContributorIsAMemberOfInProjectArea((IQueryService)getService(IQueryService.class), teamArea, getAuthenticatedContributor());
		if (teamAreas != null) {
			List<IItemHandle> itemHandles = teamAreas.getItemHandles();
			for (int i = 0; i < itemHandles.size(); i++)
				jurisdictions.add(itemHandles.get(i).getItemId());
		}
		
		// projects are a jurisdiction of themselves
		jurisdictions.add(teamArea.getItemHandle().getItemId());
		
		// The list always ends with the project area's own id, so it holds at least one element.
		return jurisdictions;
	}
	

	public void new_perform_POST (IProjectArea teamArea, String uri, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {

		// Follows the same flow as perform_POST, except that a URL-query content type is not
		// forwarded to performUriStyleQuery and jurisdictions come from
		// getUserAuthorizedJurisdictions.
		try {
			if (!validateAccess(PERMISSION.READ_RESOURCE, uri, req, resp))
				return;
		} catch (TeamRepositoryException te) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		try {
			String queryTokenStr;
			String queryPageStr;
			String inputQuery;
			String queryLanguage;
			int pageSize;
			String limitStr;
			List<String> queryParameters = new ArrayList<String>();
			queryTokenStr = req.getParameter("queryToken");
			queryPageStr = req.getParameter("queryPage");
			pageSize = Http.getPageSize(req, 100);

			boolean formEncoded = false;
			
			// check to see if form-encoded
			if (req.getContentType() != null && CT_FORM_ENCODED.matches(req.getContentType()))
				formEncoded = true;
			
			if (formEncoded) { // from-style request

				inputQuery = req.getParameter(HTTP_PARAM_QUERY);
				queryLanguage = req.getParameter(HTTP_PARAM_LANGUAGE);
				
				//Parse out any other parameter values
				int parmSize = req.getParameterMap().keySet().size();
				for(int i = 1; i < parmSize-1; i++)	{
					queryParameters.add(req.getParameter(Integer.toString(i)));
				}
				
			} else {
				// pull out the query
				inputQuery = readQueryFromPost(req);
				queryLanguage = req.getContentType();
			}
			
			// if neither query nor query token and page was provided, that's an error
			if ((inputQuery == null || inputQuery.equals("")) && (queryTokenStr == null || queryPageStr == null)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST); // TODO revisit
				return;
			}
			
			// this is the interface we query against: either ICacheable... or the page object returned from it
			ICacheableQueryResults<IRDFQueryPage> results = null;

			// if we got a token, they're trying to page through previous results
			if (queryTokenStr != null) {
				
				IJRSQueryResultsCache cache = (IJRSQueryResultsCache)getService(IJRSQueryResultsCache.class);
				try {
					// 5 is the length of the "post:" prefix, so this cuts off the same prefix as
					// perform_POST.
					results = (ICacheableQueryResults<IRDFQueryPage>) cache.get(queryTokenStr.substring(5));
				} catch (QueryExpiredException qeex) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Expired query token.");
					return;
				}
			} else {

				// access RDF store and query
				IRDFStore store = null;
				
				IRDFStoreService storeService = null;
				try {
					storeService = (IRDFStoreService)getService(IRDFStoreService.class);
				} catch (IllegalArgumentException ex) {
					// we probably hit the IRDFStoreService stub
				}
				
				if (storeService == null) {
					getLog().error("RDF Store Service unavailable - cannot execute POST query");
					resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
					return;
				}

				store = storeService.getConfiguredStore();
				
				if (!store.isAvailable()) {
					
					getLog().error("Query processor unavailable");
					resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
					return;
				}
				
				// Language and support checks match perform_POST's: 415 when the type is not
				// XQuery or the store cannot run it.
				if (!CT_XQUERY.matches(queryLanguage)) {
					
					getLog().error("No supported query processor for type " + queryLanguage);
					resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}

				if (!store.isQuerySupported(QueryLanguage.XQUERY)) {
					
					getLog().error("Query processor does not support " + queryLanguage);
					resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
					return;
				}
				
				// The query is validated before jurisdictions are computed.
				store.validate(inputQuery, QueryLanguage.XQUERY);
				
				// get jurisdictions
				List<UUID> jurisdictions = getUserAuthorizedJurisdictions(teamArea);

				// get limit
				int limit = -1;
				limitStr = req.getHeader(HTTP_HEADER_LIMIT);
				if (limitStr != null && !limitStr.equals(""))
					limit = Integer.valueOf(limitStr);
				// run query
				long start = 0, end = 0;
				start = System.currentTimeMillis();
				results = store.query(inputQuery, req.getPathInfo(), jurisdictions, limit, QueryLanguage.XQUERY, queryParameters);
				results.setPageSize(pageSize);
				end = System.currentTimeMillis();
				
				try {	
					IJRSQueryLoggingService loggingService = (IJRSQueryLoggingService) getService(IJRSQueryLoggingService.class);
					if (loggingService != null) {
						String contributerName = "";
						IContributor contributor = (IContributor)getAuthenticatedContributor().getFullState();
						if (contributor != null)
							contributerName = contributor.getUserId();
						loggingService.logQuery(inputQuery, contributerName, new Timestamp(start), (int)(end-start), results.length());
					}
				} catch (IllegalArgumentException ex) {
					// query logging service unavailable: skip logging
				}
				
				// store result in cache if needed
				if (results.length() > results.getPageSize()) {
					// A prefix of "post:" is used here to distingish tokens for POST style queries from
					// tokens for URL-style queries, in which case the cached result is processed differently
					IJRSQueryResultsCache cache = (IJRSQueryResultsCache) getService(IJRSQueryResultsCache.class);
					// The literal "post:" equals PREFIX_POST_QUERY_TOKEN, so tokens from this
					// method and perform_POST can be used interchangeably.
					queryTokenStr = "post:"+cache.put(results);
					queryPageStr = "0";
				}
			}
			
			// now build results 
			if (results != null) {
				Date date = new Date(System.currentTimeMillis());
				Http.setLastModified(resp, date);
				// Rendering matches perform_POST; only the order of setting the content type and
				// encoding differs.
				resp.setContentType(ContentTypes.CT_APP_ATOM);
				resp.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
				ServletOutputStream os = resp.getOutputStream();
				IRDFQueryPage queryPage = null;
				Iterator<String> iterator = null;
				int row = 1;
				
				if (results.length() > results.getPageSize()) { // more than one page
					Atom.buildFeedHeader(os, "XQuery Response", date, "/jazz/projects/" + teamArea.getName() + "/query?queryToken=" + queryTokenStr + "&queryPage=" + queryPageStr);
					os.write(Atom.bytes(Atom.buildCollectionSizeStr(results.length())));
					int page = Integer.parseInt(queryPageStr);
					int rowIndex = page * results.getPageSize();
					queryPage = results.fetchPage(rowIndex, results.getPageSize());
					int lastPage = (queryPage.getResultSize() - 1) / results.getPageSize();
					
					String baseUrl = req.getRequestURI();
					
					String pageSizeParm = "pageSize=" + pageSize;
					
					os.write(Atom.bytes(buildPageLink(baseUrl, "first", queryTokenStr, 0, pageSizeParm)));
					if (page > 0)
						os.write(Atom.bytes(buildPageLink(baseUrl, "previous", queryTokenStr, page - 1, pageSizeParm)));
					if (page < lastPage)
						os.write(Atom.bytes(buildPageLink(baseUrl, "next", queryTokenStr, page + 1, pageSizeParm)));
					os.write(Atom.bytes(buildPageLink(baseUrl, "last", queryTokenStr, lastPage, pageSizeParm)));
					iterator = queryPage.iterator();
					row = rowIndex + 1;		
				} else {
					Atom.buildFeedHeader(os, "XQuery Response", date, "/jazz/projects/" + teamArea.getName() + "/query");
					iterator = (Iterator<String>) results.iterator();
				}

				// emit results
				while (iterator.hasNext()) {
					String simpleContent = iterator.next();
					String rowString = Integer.toString(row);
					
					if (simpleContent.startsWith("<")) {
						Atom.buildSimpleContentEntry(os, "Row " + rowString, rowString, date, simpleContent, "application/rdf+xml");
					} else {
						Atom.buildSimpleContentEntry(os, "Row " + rowString, rowString, date, simpleContent, "text");
					}
					row++;
				}
				Atom.buildFeedFooter(os);
				os.flush();
				resp.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (IllegalArgumentException e) {
			getLog().error("Problem processing query (invalid query language?), exception: " + e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (RDFStoreException e) {
			getLog().error("Problem processing query (database processing error?), exception: " + e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (Exception e) {
			
			getLog().error("Problem processing query (unexpected), exception: ",e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Every predicate and selection in a query comes from this shared root model, so all of them
	 * refer to the same query entities.
	 */
	private static BaseIndexEntryQueryModel.IndexEntryQueryModel entryQueryModel() {
        return BaseIndexEntryQueryModel.IndexEntryQueryModel.ROOT;
    }
	
	/**
	 * The recursive overload starts at indexed property 0 with no earlier hits.
	 */
	private ICacheableQueryResults<URIResultsPage> runQuery(IProjectArea teamArea, QueryParameters queryParms, int pageSize) throws TeamRepositoryException, QueryExpiredException {

		// run query on indexes
		Set<QueryHit> uris = runQuery(teamArea, queryParms, 0, null);
		
		// The recursive overload returns null when a data query finds no rows. The URIResults
		// constructor turns that into an empty list.
		return new URIResults(uris, pageSize);
	}
	
	/**
	 * A QueryHit identifies a result by item id plus an optional subject URI. The same resource
	 * matched through two subjects yields two distinct hits.
	 */
	protected static class QueryHit {
		
		private UUID itemId;
		private IItemType itemType;
		private String subjectId;
		
		/**
		 * The item type is used later to create the item handle for fetching.
		 */
		public QueryHit(UUID itemId, IItemType itemType, String subjectId) {
			super();
			this.itemId = itemId;
			this.itemType = itemType;
			this.subjectId = subjectId;
		}
		public UUID getItemId() {
			return itemId;
		}
		public IItemType getItemType() {
			return itemType;
		}
		public String getSubjectId() {
			return subjectId;
		}
		
		@Override
		public int hashCode() {
			// With a subject, the hash comes from "uuid/subject", so hits that are equal by item
			// id and subject also hash alike.
			if (subjectId != null)
				return new StringBuilder(String.valueOf(itemId.getUuidValue())).append("/").append(subjectId).toString().hashCode();
			
			// Without a subject, only the item id hash is used.
			return itemId.hashCode();
		}
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			
			if (o instanceof QueryHit) {
				QueryHit hit = (QueryHit)o;
				boolean idsMatch = itemId.equals(hit.itemId);
				boolean subjectsMatch = false;
				
				// Two null subjects match. A non-null subject is compared with equals. A null
				// subject against a non-null one does not match.
				if (subjectId == null && hit.subjectId == null)
					subjectsMatch = true;
				else if (subjectId != null)
					subjectsMatch = subjectId.equals(hit.subjectId);
				
				if (idsMatch && subjectsMatch)
					return true;
				return false;
			}
			
			// For any other type this falls back to identity, which is false here because o is not
			// this.
			return super.equals(o);
		}
	}
	
	/**
	 * A page of data query results.
	 *
	 */	
	protected static class URIResultsPage implements IJRSQueryPage, Iterable<QueryHit> {
		
		/**
		 * offset is the index of this page's first hit in the shared list; pageSize caps how many
		 * hits the page shows.
		 */
		int pageSize;
		int offset;
		List<QueryHit> hits;
		
		public URIResultsPage(List<QueryHit> hits, int offset, int pageSize) {

			this.hits = hits;
			this.offset = offset;
			this.pageSize = pageSize;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IJRSQuerySet#getNextStartPosition()
		 */
		public int getNextStartPosition() {
			
			// Example: with 120 hits and a page size of 50, offset 100 gives 150 > 120 and so -1,
			// while offset 50 gives 100.
			if (offset + pageSize > hits.size())
				return -1;
			
			return offset + pageSize;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IJRSQuerySet#getResultSize()
		 */
		public int getResultSize() {
			
			// Returns the total across all pages. The callers derive lastPage from it.
			return hits.size();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IJRSQuerySet#getSize()
		 */
		public int getSize() {
			
			// The last page may be short: 120 hits, offset 100 and a page size of 50 give 20.
			if (offset + pageSize > hits.size())
				return (hits.size() - offset);

			return pageSize;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IJRSQuerySet#getStartPosition()
		 */
		public int getStartPosition() {
			
			return offset;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.jrs.service.IJRSQuerySet#hasNext()
		 */
		public boolean hasNext() {
			
			// A next start of -1 (no next page) makes this false.
			if (getNextStartPosition() > 0)
				return true;
			
			return false;
		}

		/**
		 * An iterator over a page of results.
		 *
		 */
		/* (non-Javadoc)
		 * @see java.lang.Iterable#iterator()
		 */
		public Iterator<QueryHit> iterator() {
				
			return new Iterator<QueryHit>() {

				// index counts hits already returned from this page.
				private int index = 0;
				
				/* (non-Javadoc)
				 * @see java.util.Iterator#hasNext()
				 */
				public boolean hasNext() {
					
					// Iteration stops at whichever comes first: the page size or the end of the
					// list.
					if (index < pageSize && offset + index < hits.size())
						return true;
					
					return false;
				}

				/* (non-Javadoc)
				 * @see java.util.Iterator#next()
				 */
				public QueryHit next() {
					
					// Reads the shared list at offset + index without copying.
					QueryHit ret = hits.get(offset + index);
					index++;
					return ret;
				}

				/* (non-Javadoc)
				 * @see java.util.Iterator#remove()
				 */
				public void remove() {
					
					// unused
					throw new UnsupportedOperationException();
				}
			};
		}
	}
	
	// runs query on system properties of resources
	private Set<QueryHit> runQuery(IProjectArea teamArea, QueryParameters queryParms, int index, Set<QueryHit> previousHits) throws TeamRepositoryException {

		// One call builds one data query: all system-property, jurisdiction and archive
		// predicates, plus the indexed property at position index. Hits are kept only if they were
		// also in previousHits, and the method recurses for the next index, so the final set is
		// the intersection over all indexed properties.
		BaseIndexEntryQueryModel.IndexEntryQueryModel queryModel = entryQueryModel();
		
		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		// A null predicate means no filter so far; the and helper treats null as absent.
		IPredicate predicate = null;
		ArrayList<Object> sysArgs = new ArrayList<Object>();
		// Arguments are collected separately because builders bind values in the order they create
		// input args. System arguments must fill the parameter array first, then property
		// arguments.
		ArrayList<Object> propArgs = new ArrayList<Object>();
		
		// Better know what project we are querying against if it is a project area query
		boolean projectAreaQuery = false;
		
		// run system properties
		if (queryParms.systemProperties != null) {
			for (NamespacedParameter parm : queryParms.systemProperties) {
				// buildPredicate returns null when a creator or contributor value names no known
				// user. Because everything is ANDed, nothing can match and an empty set is
				// returned at once.
				IPredicate p = buildPredicate(teamArea, parm, sysArgs, dataQuery);
				
				// Resolve the projectArea used in the query if a project area query
				if (parm.isResourceParameter()) {
					String key = parm.key;
					// A query is a project-area query when rdf:about values all lie within this
					// project's path, checked by isProjectAreaUri. It then skips jurisdiction
					// filtering.
					if ((key.equals(PROP_ABOUT) || key.equals("uri:"+PROP_ABOUT))
							&& isProjectAreaUri(teamArea, parm.values[0])) {
						projectAreaQuery = true;
					}
				}
				
				// The first non-null predicate starts the chain; each later one is ANDed onto it.
				if (p == null || predicate == null) {
					// we have to bail since there is a and query and no data can match it
					if (p == null)
						return Collections.emptySet();
					predicate = p;
				} else
					predicate = predicate._and(p);
			}
		}
		
		// unless the query targets this project area's own URIs, limit the result to the authorized jurisdictions
		if (!projectAreaQuery) {
			// set up jurisdictions
			if (queryParms.processArea != null) {
				// An owning-team parameter narrows results to that single team area's context id
				// instead of all authorized jurisdictions.
				ITeamArea pa = getTeamArea(teamArea, queryParms.processArea.value());
				predicate = and(predicate, queryModel.resource().contextId()._eq(pa.getItemId()));
			} else {
				
				List<UUID> jurisdictions = getUserAuthorizedJurisdictions(teamArea);
				// if there are any authorized jurisdictions at all, limit the set to them; otherwise, set to empty set
				if (jurisdictions.size() == 0)
					return Collections.emptySet();
				// A single jurisdiction uses _eq; several use _in with all ids.
				if (jurisdictions.size() == 1)
					predicate = and(predicate, queryModel.resource().contextId()._eq(jurisdictions.get(0)));
				else
					predicate = and(predicate, queryModel.resource().contextId()._in(jurisdictions.toArray(new UUID[jurisdictions.size()])));
			}
		}
		
		// filter archives
		if (queryParms.archived != null) {
			// An explicit archived value filters for exactly that state.
			if (Boolean.TRUE.toString().equals(queryParms.archived.values[0]))
				predicate = and(predicate, queryModel.resource().archived()._eq(Boolean.TRUE));
			else
				predicate = and(predicate, queryModel.resource().archived()._eq(Boolean.FALSE));
		} else {
			// Without archived or include-archived, archived resources are excluded by default.
			if (queryParms.includeArchived == null) {
				predicate = and(predicate, queryModel.resource().archived()._eq(Boolean.FALSE));
			}
		}
		
		ISelectionElement subjectSelection = null;
		// At the moment, we're only supporting one parameter in this index run
		if (queryParms.indexedProperties != null && index < queryParms.indexedProperties.size()) {
			
			// index selects which indexed property this call adds. Its bound values go into
			// propArgs, which fill the parameter array after sysArgs.
			NamespacedParameter propertyParm = queryParms.indexedProperties.get(index);
			IPredicate propertyPredicate = buildPredicate(teamArea, propertyParm, propArgs, dataQuery);

			if (predicate != null) {
				predicate = and(propertyPredicate, predicate);
				// Selecting subjectId gives each row the subject that matched the property, so one
				// resource can produce several hits.
				subjectSelection = queryModel.subjectId();
			}
		}
		
		Object[] parameters = null;
		
		if (predicate != null) {
			
			// we have a predicate - do the query
			if (subjectSelection == null)
				dataQuery.select(queryModel.resource().itemId(), queryModel.resource()._itemType());
			else
				dataQuery.select(queryModel.resource().itemId(), queryModel.resource()._itemType(), subjectSelection);
			dataQuery.filter(predicate);
			// distinct removes the duplicate rows that joins against triple tables can produce.
			dataQuery.distinct();

			// push the arguments into the parameters in the correct order, system properties, then indexed properties
			parameters = new Object[propArgs.size() + sysArgs.size()];
			// System arguments take positions 0 to sysArgs.size()-1; property arguments follow
			// them.
			for (int parmIdx = 0; parmIdx < sysArgs.size(); parmIdx++)
				parameters[parmIdx] = sysArgs.get(parmIdx);
			for (int parmIdx = 0; parmIdx < propArgs.size(); parmIdx++)
				parameters[parmIdx + sysArgs.size()] = propArgs.get(parmIdx);
		} else {
			// no query parameters: empty parameter list
			parameters = IQueryService.EMPTY_PARAMETERS;
		}
		
		IQueryService queryService = (IQueryService) getService(IQueryService.class);

		// This runs the first page. Any remaining pages are fetched in the loop below with the
		// page token.
		IDataQueryPage queryPage = queryService.queryData(dataQuery, parameters, 512);

		// No rows returns null rather than an empty set, and that null is what the whole recursion
		// then returns.
		if (queryPage == null || queryPage.getSize() == 0) // done
			return null;
		
		int size = queryPage.getResultSize();
		
		// The intersection cannot be larger than the previous hit set, so the initial capacity is
		// capped at its size.
		if (previousHits != null && size > previousHits.size())
			size = previousHits.size();
		
		// set up hitlist
		HashSet<QueryHit> hits = new HashSet<QueryHit>(size);
		
		while (queryPage != null) {
			// page through the hits and add them to the list
			for (int hitIndex = 0; hitIndex < queryPage.getSize(); hitIndex++) {
				IDataRow row = queryPage.getRow(hitIndex);
				// Column 2 exists only when subjectSelection was part of the select list.
				String subjectUri =  subjectSelection == null? null : row.getString(2);
				QueryHit hit = new QueryHit(row.getUUID(0),row.getItemType(1), subjectUri);
				// only add the hit to the returned set if it is in both sets
				if (previousHits == null || previousHits.contains(hit))
					hits.add(hit);
			}
			
			// now get the next page and continue the iteration
			if (queryPage.hasNext()) {
				// Each following page continues from the previous page's next start position under
				// the same query token.
				queryPage = (IDataQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 512);
			} else
				queryPage = null;
		}
		
		// do we want to recursive call this again?
		
		if (queryParms.indexedProperties != null) {
			// The recursion moves to the next indexed property with the current hits as the
			// filter, until every property has been applied.
			index++;
			if ( index < queryParms.indexedProperties.size())
				return runQuery(teamArea, queryParms, index, hits);
		}
		
		return hits;
	}
	
	private boolean isProjectAreaUri(IProjectArea teamArea, String value) {
		// The base is the projects prefix followed by the project name.
		String base = "/jazz/projects/" + teamArea.getName();
		String[] uris = Http.parseArgumentList(value);
		// A value holding one URI, or one that parses to nothing, is tested as given instead of as
		// a list.
		if (uris.length <= 1)
			uris = new String[] { value };
		for (String u : uris) {
			// Every URI must equal the base or lie below it. For base B, "B/x" passes while "BX"
			// fails, because a "/" must follow the base.
			if (u == null || !(u.equals(base) || u.startsWith(base + "/")))
				return false;
		}
		return true;
	}
	
	/**
	 * AND that tolerates nulls: it returns the other predicate when one side is null.
	 */
	private IPredicate and(IPredicate p1, IPredicate p2) {
		if (p1 == null) return p2;
		if (p2 == null) return p1;
		return p1._and(p2);
	}
	
	private String buildPageLink (String baseUrl, String rel, String token, int page, String properties) {

		// Token "abc", page 2 and extra "pageSize=50" give
		// baseUrl?queryToken=abc&queryPage=2&pageSize=50.
		String url = baseUrl + "?" + "queryToken" + "=" + token + "&" + 
		"queryPage" + "=" + page;
		
		if (properties != null)
			url += "&" + properties;
	
		return Atom.buildLinkStr(rel, url, ContentTypes.CT_APP_ATOM_FEED);
	}
	
	private QueryParameters processParms(String queryString) throws IllegalArgumentException, TeamRepositoryException {
		// Http.parseQueryString maps each key to all of its values.
		HashMap<String,String[]> parms = Http.parseQueryString(queryString);
		QueryParameters queryParameters = new QueryParameters();
		Map<String, String> prefixToNS = new HashMap<String, String>();
		String defaultNS = null;
		
		for (Map.Entry<String, String[]> entry : parms.entrySet()) {
			
			String key = entry.getKey();
			String[] values = entry.getValue();
			int colonIndex = key.indexOf(':');
			
			// The default namespace accepts one URI. Repeating the key throws, which results in
			// 400.
			if (key.equals(QUERY_NS_DECL)) {
				
				if(values.length > 1) {
					throw new IllegalArgumentException(getTooManyNamespacesMessage(values));
				}
				defaultNS = values[0];
			} else if (key.startsWith(QUERY_NS_DECL+":")) {
				String prefix = key.substring(QUERY_NS_DECL.length()+1);
				if ("".equals(prefix)) {
					throw new IllegalArgumentException(getBadQueryDeclarationMessage("Bad queryNS declaration: " + key + "=", values));
				}
				if (values.length > 1) {
					throw new IllegalArgumentException(getTooManyNamespacesMessage(values));
				}
				prefixToNS.put(prefix, values[0]);
			} else if (colonIndex == 0) {
				
				// bail - bad namespace
				throw new IllegalArgumentException(getBadQueryDeclarationMessage("Bad queryNS delcaration: no prefix supplied for argument " + key + "=", values));
			} else if (colonIndex > 0){
				
				// The text before the first colon is the prefix: "ex:title" gives prefix "ex" and
				// key "title".
				String prefix = key.substring(0,colonIndex);
				key = key.substring(colonIndex+1);
				
				// handle absolute URIs that contain colons
				
				if ("http".equals(prefix) && entry.getKey().startsWith("http://")) {
					prefix = null;
					key = entry.getKey();
				}
				queryParameters.add(new NamespacedParameter(key, values, prefix, null));
			} else
				queryParameters.add(new NamespacedParameter(key, values, null, null));
		}
		
		// now that we know all the mappings, remap the keys
		queryParameters.resolveParameters(prefixToNS, defaultNS);
		
		// Keys are resolved only after every queryNS declaration in the string has been seen,
		// whatever their order.
		return queryParameters;
	}

	/**
	 * Appends the values comma-separated: message "x=" with values a and b gives "x=a,b". A null
	 * array returns the message unchanged.
	 */
	private static String getBadQueryDeclarationMessage(String message, String[] values) {
		if (values != null) {
			String comma = "";
			// comma is empty before the first value, so no separator leads the list.
			for (String file : values) {

				message = new StringBuilder(message).append(comma).append(file).toString();
				comma = ",";
			}
			return message;
		}
		
		return message;
	}

	private String getTooManyNamespacesMessage(String[] values) {
		return getBadQueryDeclarationMessage("Bad queryNS declaration, Only 1 uri allowed: ", values);
	}

	// builds a predicate that queries system indexes for resource attributes
	// it may add parameters to the args array that returns, in the correct order
	private IPredicate buildPredicate(IProjectArea teamArea, NamespacedParameter parm, ArrayList<Object> args, IDataQuery dataQuery) throws TeamRepositoryException, IllegalArgumentException {
		
		// There are three paths. Resource keys go to buildResourcePredicate. rdf:type matches the
		// root element in the URL triples table. Any other key matches a predicate name and value
		// in the triples table chosen by parm.type. Values are added to args in the order the
		// matching input args are created: name first, then value.
		IPredicate p = null;
		BaseIndexEntryQueryModel.IndexEntryQueryModel queryModel = entryQueryModel();
		if (parm.isResourceParameter()) {
			
			p = buildResourcePredicate(teamArea, parm.key, parm.values, args, dataQuery);
			
		} else if (parm.isRootElementParameter()) {
			// rdf:type is a special case: its the root element type, which we want to do a prefix search on
			
			// we have to look at the rdf:type or default-in internal_xyz_triples table
			
			// setup args - prepend rdf:type
			args.add(XmlIndexer.KEY_ROOT_ELEMENT);
			// These two values bind to the two string args that buildRootElementPredicate creates,
			// in the same order.
			args.add(parm.values[0]);
			
			p = buildRootElementPredicate(dataQuery);
			
		} else {
			
			// otherwise, this is a potentially namespaced extension query, rooted at one of our internal tables
			
			args.add(parm.stateExtensionKey());
			IPredicate extensionPredicate = null;
			IPredicate valuePredicate = null;
			
			// case: standard extension table, case: URL table, case: long table, case: string table
			switch (parm.type) {
			case 3: // date (timestamp)
				
				// Date values are parsed as XML date strings and bound as a Timestamp. A parse
				// failure becomes TeamRepositoryException, which results in 500.
				extensionPredicate = queryModel.internalTimestampTriples().predicate()._eq(dataQuery.newStringArg());
				valuePredicate = queryModel.internalTimestampTriples().object()._eq(dataQuery.newDateTimeArg());
				// TODO fix sqlrow - replace type arguments with arg types, as extra sanity check
				// fix up value to be canonical
				try {
	                Date date = Formatter.parseXmlString(parm.values[0]);
	                Timestamp timeStamp = new Timestamp(date.getTime());
	                args.add(timeStamp);
	            } catch (ParseException e) {
	                // TODO not sure what to do here
                    throw new TeamRepositoryException(e);
	            }
				break;
			case 1: // integer
		      
				// we also need to check our alias
				extensionPredicate = queryModel.internalIntegerTriples().predicate()._eq(dataQuery.newStringArg());
				valuePredicate = queryModel.internalIntegerTriples().object()._eq(dataQuery.newIntegerArg());
				// A non-numeric value throws NumberFormatException, which results in 400 in the
				// URI-style handler.
				args.add(Integer.valueOf(parm.values[0]));
				break;
			case 4: // URI
				// this is the URI table - we need to parse the URI prefix, look up the ID at the server, and we need to add the server path stub to the URI.
				String queryUri = parm.values[0];
				
				// A trailing '*' makes this a prefix search. The value is made absolute against
				// the project's resources base before any translation.
				boolean wildcard = isPatternString(queryUri);
				queryUri = buildAbsoluteUrlPath(teamArea, queryUri, wildcard);
				
				if (wildcard) {
					String pattern = translatePattern(queryUri);
					args.add(pattern);
					extensionPredicate = queryModel.internalUrlTriples().predicate()._eq(dataQuery.newStringArg());
					valuePredicate = queryModel.internalUrlTriples().object()._like(dataQuery.newStringArg(), ESCAPE);
				} else {
					args.add(queryUri);
					extensionPredicate = queryModel.internalUrlTriples().predicate()._eq(dataQuery.newStringArg());
					valuePredicate = queryModel.internalUrlTriples().object()._eq(dataQuery.newStringArg());
				}
				break;
			case 2: // boolean
				// we also need to check our alias
				extensionPredicate = queryModel.internalBooleanTriples().predicate()._eq(dataQuery.newStringArg());
				valuePredicate = queryModel.internalBooleanTriples().object()._eq(dataQuery.newBooleanArg());
				// Boolean.valueOf yields true only for "true", ignoring case; any other text
				// matches false.
				args.add(Boolean.valueOf(parm.values[0]));
				break;
			case 0: // string
			    
				// generic string namespaced property case
				if (isPatternString(parm.values[0])) {
					String pattern = translatePattern(parm.values[0]);
					args.add(pattern);
					
				    // we also need to check our alias
					extensionPredicate = queryModel.internalStringTriples().predicate()._eq(dataQuery.newStringArg());
					valuePredicate = queryModel.internalStringTriples().object()._like(dataQuery.newStringArg(), ESCAPE);
				} else {
					args.add(parm.values[0]);
					
				    // we also need to check our alias
					extensionPredicate = queryModel.internalStringTriples().predicate()._eq(dataQuery.newStringArg());
					valuePredicate = queryModel.internalStringTriples().object()._eq(dataQuery.newStringArg());
				}
				break;  
			default:
				break;
			}
			
			// do the generic query
			p = extensionPredicate._and(valuePredicate);
			
		}

		return p;
	}
	
	/**
	 * Resolves a query URI against the project's resources base, keeping a trailing wildcard.
	 */
	private String buildAbsoluteUrlPath(IProjectArea teamArea, String queryUri, boolean wildcard) {
		// strip of wildcard
		if (wildcard)
			queryUri = queryUri.substring(0, queryUri.length() - 1);
		
		// short cut, assume "/jazz/resources" base path
		
		String base = "/jazz/resources/".substring("/jazz/".length()) + teamArea.getName(); 
		// The base is "resources/" plus the project name, made absolute by Http.makeBaseURL.
		try {
			
			// The system local names are passed so that the absolute path is built for this
			// server.
			URL absoluteBaseUri = Http.makeBaseURL(base);
			queryUri = Http.constructAbsoluteUrlPath(getSystemLocalNames(), absoluteBaseUri, queryUri);
		} catch (MalformedURLException e) {
			getLog().error("Error, could not parse query URL, error: " + e);
		}
		
		// now add back wildcard
		if (wildcard)
			queryUri = queryUri + "*";
		// If the base URL is malformed, the error is logged and the URI continues in its relative
		// form; the wildcard is still put back.
		return queryUri;

	}

	/**
	 * Only a trailing '*' counts as a wildcard; a '*' elsewhere is matched literally.
	 */
	private boolean isPatternString(String queryParm) {
		return queryParm.endsWith("*");
	}
	
	/**
	 * Backslashes are escaped first, so the escapes added next are not doubled. Example: "a_b%*"
	 * becomes "a\_b\%%".
	 */
	private String translatePattern(String queryParm) {
		
		// first, we need to escape the escape characters
		queryParm = queryParm.replace("\\", "\\\\");
		
		// escape percents and underscores
		queryParm = queryParm.replace("%", "\\%");
		// An unescaped % or _ would act as a SQL LIKE wildcard, so user text is escaped with
		// ESCAPE.
		queryParm = queryParm.replace("_", "\\_");
		
		// it's a wildcard pattern - we need to convert to like
		if (queryParm.endsWith("*")) {
			// Only the final '*' becomes %, giving a prefix match.
			queryParm = queryParm.substring(0,queryParm.length()-1);
			queryParm = queryParm + "%";
		}
		
		return queryParm;
	}

	/**
	 * Reduces a resource URI to the project-relative form used in the index. For project P, "r"
	 * becomes "P/r" and a path under the resources prefix loses that prefix.
	 */
	private String fixupResoureUri(IProjectArea teamArea, String uri) {
		// Any other absolute path is returned unchanged.
		if (!uri.startsWith("/")) { // if no leading '/', prefix it with team area
			uri = teamArea.getName() + "/" + uri;
		} else if (uri.startsWith("/jazz/resources/")) { // if we start with /jazz/resources/, remove that
			uri = uri.substring("/jazz/resources/".length());
		}
		return uri;
	}

	/**
	 * Builds the predicate for one system resource key. The keys it accepts are compared exactly,
	 * and any other key throws IllegalArgumentException, which results in 400.
	 */
	private IPredicate buildResourcePredicate(IProjectArea teamArea, String key, String[] values, ArrayList<Object> args, IDataQuery dataQuery) throws TeamRepositoryException, IllegalArgumentException {
		BaseIndexEntryQueryModel.IndexEntryQueryModel queryModel = entryQueryModel();

		// rdf:about accepts a comma-separated list that becomes an IN predicate with one string
		// arg per URI.
		if (PROP_ABOUT.equals(key) ||
				("uri:"+PROP_ABOUT).equals(key)) {
			// comes in as 'subject' or 'http://www.w3.org/1999/02/22-rdf-syntax-ns#about'
			// or the shortcut method for urls with :// in it
			// need to match only rdf:about (uri),
			
			// accepts a comma-separated list of URIs
			String[] uris = Http.parseArgumentList(values[0]);
			
			// In the IN case, '*' is not treated as a wildcard.
			if (uris.length > 1) {
				// use IN
				for (String uri : uris) {
					try {
						// When encoding fails, the error is logged and the unencoded URI is used.
						uri = Http.encodeSafeUri(uri);
					} catch (URISyntaxException e) {
						getLog().error("Error while trying to encode a safe URI.", e);
					}
					
					uri = fixupResoureUri(teamArea, uri);
					args.add(uri);
				}
				IStringInputArg[] uriArgs = new IStringInputArg[uris.length];
				for (int i = 0; i < uriArgs.length; i++)
					uriArgs[i] = dataQuery.newStringArg();
				return queryModel.resource().uri()._in(uriArgs);
			} else { // parse other case
				// A single about URI is encoded and made project-relative. The wildcard test reads
				// the original value.
				String uri = values[0];
				try {
                    uri = Http.encodeSafeUri(uri);
                } catch (URISyntaxException e) {
                    getLog().error("Error while trying to encode a safe URI.", e);
                }
				
				uri = fixupResoureUri(teamArea, uri);
				// A trailing '*' turns the match into an escaped LIKE on the resource URI.
				if (isPatternString(values[0])) {
					
					args.add(translatePattern(uri));
					return queryModel.resource().uri()._like(dataQuery.newStringArg(), ESCAPE);
				}
				
				args.add(uri);
				return queryModel.resource().uri()._eq(dataQuery.newStringArg());
			}
		} else if (PROP_RESOURCE_COLLECTION.equals(key) ||
				("uri:"+PROP_RESOURCE_COLLECTION).equals(key)) {

			// resource collection (parent URI) - exact match of collection or
			// wildcard match if it ends with *
			String uri = values[0];
			// The collection value is matched against the resource's parent column, after the same
			// encoding and project-relative fixup.
			try {
                uri = Http.encodeSafeUri(uri);
            } catch (URISyntaxException e) {
                getLog().error("Error while trying to encode a safe URI.", e);
            }
			
			uri = fixupResoureUri(teamArea, uri);
			if (isPatternString(values[0])) {
				
				args.add(translatePattern(uri));
				return queryModel.resource().parent()._like(dataQuery.newStringArg(), ESCAPE);
			}
			
			args.add(uri);
			return queryModel.resource().parent()._eq(dataQuery.newStringArg());

		} else if (PROP_OWNING_TEAM.equals(key) ||
				("uri:"+PROP_OWNING_TEAM).equals(key)) {
			
			// team name
			String teamName = values[0];
			
			// The owning team is compared with the context URI exactly as given, without any
			// fixup.
			args.add(teamName);
			return queryModel.resource().contextUri()._eq(dataQuery.newStringArg());
			
		} else if (PROP_RESOURCE_ENTRY.equals(key) ||
				("uri:"+PROP_RESOURCE_ENTRY).equals(key)) {
			
			String uri = values[0];
			
			try {
				uri = Http.encodeSafeUri(uri);
			} catch (URISyntaxException e) {
				getLog().error("Error while trying to encode a safe URI.", e);
			}
			
			// A resource entry is looked up in the URL triples table. The predicate name is
			// PROP_RESOURCE_ENTRY and the object is the absolute entry URL.
			uri = fixupResoureUri(teamArea, uri);
			
			// resource entry URL - exact match or
			// wildcard match if it ends with *
			IPredicate extensionPredicate = null;
			IPredicate valuePredicate = null;
			// Here the wildcard test reads the fixed-up URI rather than the raw value.
			boolean wildcard = isPatternString(uri);
			
			uri = buildAbsoluteUrlPath(teamArea, uri, wildcard);
			
			// look up the value in our URL triples table
			args.add(PROP_RESOURCE_ENTRY);
			// The PROP_RESOURCE_ENTRY name added to args just before this binds to this first
			// string arg.
			extensionPredicate = queryModel.internalUrlTriples().predicate()._eq(dataQuery.newStringArg());
			
			if (wildcard) {
				String pattern = translatePattern(uri);
				args.add(pattern);
				
				valuePredicate = queryModel.internalUrlTriples().object()._like(dataQuery.newStringArg(), ESCAPE);
			} else{
				args.add(uri);
				valuePredicate = queryModel.internalUrlTriples().object()._eq(dataQuery.newStringArg());
			}
			
			return extensionPredicate._and(valuePredicate);
			
		} else if (PROP_CONTENT_TYPE.equals(key)) {

			// content type
			if (isPatternString(values[0])) {
				// Only the exact content-type key reaches this branch; a trailing '*' switches to
				// an escaped LIKE.
				args.add(translatePattern(values[0]));
				return queryModel.resource().contentType()._like(dataQuery.newStringArg(), ESCAPE);
			}
			
			args.add(values[0]);
			return queryModel.resource().contentType()._eq(dataQuery.newStringArg());

		} else if (PROP_MODIFIED_SINCE.equals(key)) {
			
			// last modified - internet style dates format
			Date date = null;
			
			try {
				// The internet date format is tried first, then the XML format. If both fail, a
				// TeamRepositoryException is thrown, which results in 500.
				date = Formatter.parseInternetString(values[0]);
			} catch (ParseException e) {
				try {
					date = Formatter.parseXmlString(values[0]);
				} catch (ParseException e1) {
					throw new TeamRepositoryException("Bad date format: " + values[0]);
				}
			}
			
			// canonicalize date
			Timestamp timeStamp = new Timestamp(date.getTime());

			args.add(timeStamp);
			
			// modified-since is an open-ended lower bound: modified >= date.
			return queryModel.resource().modified()._gtOrEq(dataQuery.newDateTimeArg());
			
		} else if (PROP_MODIFIED.equals(key) ||
				("date:"+PROP_MODIFIED).equals(key)) {

			// last modified - internet style date format
			
			Date date = null;

			try {
				date = Formatter.parseInternetString(values[0]);
			} catch (ParseException e) {
				try {
					date = Formatter.parseXmlString(values[0]);
				} catch (ParseException e1) {
					throw new TeamRepositoryException("Bad date format: " + values[0]);
				}
			}
			
			// canonicalize date
			Timestamp timeStamp = new Timestamp(date.getTime());
			// The modified match is an inclusive one-second window: date T matches modified times
			// from T through T + 1000 ms.
			Timestamp incr = new Timestamp(date.getTime() + 1000); // add second 
			args.add(timeStamp);
			args.add(incr);
			
			return queryModel.resource().modified()._gtOrEq(dataQuery.newDateTimeArg())._and(queryModel.resource().modified()._ltOrEq(dataQuery.newDateTimeArg()));
		} else if (PROP_CREATED.equals(key) ||
				("date:"+PROP_CREATED).equals(key)) {
			
			// created - internet style date format
			
			Date date = null;

			try {
				date = Formatter.parseInternetString(values[0]);
			} catch (ParseException e) {
				try {
					date = Formatter.parseXmlString(values[0]);
				} catch (ParseException e1) {
					throw new TeamRepositoryException("Bad date format: " + values[0]);
				}
			}
			
			// canonicalize date
			Timestamp timeStamp = new Timestamp(date.getTime());
			// The created match uses the same inclusive one-second window on the created time.
			Timestamp incr = new Timestamp(date.getTime() + 1000); // add second 
			args.add(timeStamp);
			args.add(incr);
			
			return queryModel.resource().created()._gtOrEq(dataQuery.newDateTimeArg())._and(queryModel.resource().created()._ltOrEq(dataQuery.newDateTimeArg()));			
		} else if (PROP_MODIFIED_BY.equals(key) || ("uri:" + PROP_MODIFIED_BY).equals(key)) {
			
			// user id modified by
			if (!values[0].contains("/jazz/users/"))
				return null;
			
			// A value that does not name a user path, or names an unknown user, returns null.
			// runQuery then returns no hits.
			String userId = values[0].substring("/jazz/users/".length());
			IContributorHandle contributor = getContributor(userId);
			if (contributor == null)
				return null;
			
			// The match uses the contributor handle, not the user id text.
			return queryModel.resource().modifiedBy()._eq(contributor);
	
		} else if (PROP_CREATOR.equals(key) || ("uri:" + PROP_CREATOR).equals(key)) {
			
			// user id created by
			if (!values[0].contains("/jazz/users/"))
				return null;
			
			String userId = values[0].substring("/jazz/users/".length());
			IContributorHandle contributor = getContributor(userId);
			if (contributor == null)
				return null;
			
			return queryModel.resource().creator()._eq(contributor);
			
		} else
			throw new IllegalArgumentException(key + " is not a supported query parameter.");

	}
	
	/**
	 * Resolves a user id to a contributor handle through the contributor service.
	 */
	private IContributorHandle getContributor(String id) throws TeamRepositoryException {
		
		IContributorService contributorService = (IContributorService)getService(IContributorService.class);
		return contributorService.fetchContributorByUserId(id);
	}

	/**
	 * Creates two string args in order: the root-element key and the type value, both added to
	 * args by buildPredicate.
	 */
	private IPredicate buildRootElementPredicate(IDataQuery dataQuery) {
		BaseIndexEntryQueryModel.IndexEntryQueryModel queryModel = entryQueryModel();
	    // this looks up the value in our special string table for external data
		IPredicate extensionPredicate = queryModel.internalUrlTriples().predicate()._eq(dataQuery.newStringArg());
		IPredicate valuePredicate = queryModel.internalUrlTriples().object()._eq(dataQuery.newStringArg());
		return extensionPredicate._and(valuePredicate);
	}

	/**
	 * Fills the cache lazily when activate has not run or deactivate cleared it.
	 */
	private List<String> getSystemLocalNames() {
		if (SYSTEM_LOCAL_NAMES == null) {
			SYSTEM_LOCAL_NAMES = Http.getSystemLocalNames();
		}
		return SYSTEM_LOCAL_NAMES;
	}

	
	/**
	 * The timestamp URI is read by validateConditionalHeaders when If-Modified-Since is present.
	 */
	private static final String TIMESTAMP_URI_BASE = "/jazz/indexing/";
	private static final String TIMESTAMP_URI = TIMESTAMP_URI_BASE + "timestamp";
}
