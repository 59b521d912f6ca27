/*
 * Answers multi-fetch requests by turning a query, a text search or a resource list into the
 * RDF/XML descriptions of the matching resources, optionally with their public and private
 * bookmark tags and comment feeds. A POST body is split by getQueryMap, and calculateSparqlQuery
 * then either builds an extended SPARQL SELECT or collects resource URIs to describe directly; a
 * GET with token, page and size continues an earlier paged result. On the query path,
 * executeQueryForRelevantHits pages through backend results into per-resource AggregateCacheEntry
 * objects, getCachedElementsAndUpdateDescribeUrls separates cached from uncached resources,
 * executeDescribeQuery describes and caches the rest, and the generate methods serialize the
 * document with an optional next-page link. The bookmark, private bookmark and comment feed maps
 * are shared by these steps, and a distributed map keyed by next-page URL carries the resources to
 * drop from the following page.
 */
package com.ibm.rdm.fronting.server.services.multifetch.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.cache.ICacheType;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheEntry;
import com.ibm.rdm.fronting.server.cache.aggregate.IAggregateCacheEntry;
import com.ibm.rdm.fronting.server.cache.multifetch.IMultiFetchCacheService;
import com.ibm.rdm.fronting.server.cache.multifetch.MultiFetchBaselineCacheType;
import com.ibm.rdm.fronting.server.cache.multifetch.MultiFetchCacheType;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.multifetch.MultiFetchUtil;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.DescribeEtagHandler;
import com.ibm.rdm.fronting.server.core.jpi.internal.JTSQueryService;
import com.ibm.rdm.fronting.server.core.query.parsers.JPIQueryResultsParser;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.CompositeETag;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.baselines.internal.BaselineStatusUtil;
import com.ibm.rdm.fronting.server.services.multifetch.MultiFetchService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.query.internal.TextSearchResultsSaxHandler;
import com.ibm.rdm.fronting.server.services.tags.internal.TagOwnerUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.eclipse.osgi.util.NLS;

/**
 * Multi-fetch service: evaluates a query, text search or describe request and
 * returns the RDF/XML descriptions of the matching resources.
 */
public class MultiFetchServiceInternal extends InternalDomainServiceBase {
	private static Log logger = LogFactory
			.getLog(MultiFetchServiceInternal.class);
	
	/**
	 * Result limit handed to getMultiFetchResponseInput for GET continuation pages; at 0,
	 * addElementEntry adds resources without a cap and describeChunkedWithNodes sizes its batches
	 * from the configured describe size alone.
	 */
	int defaultLimit = 0;
	
	/**
	 * SPARQL variable that calculateSparqlQuery adds to the SELECT clause and binds to jazz:etag;
	 * processQueryResults reads it back through the ETAG_PROPERTY binding name, so the two names
	 * must stay in step.
	 */
	private static final String ETAG_SPARQL_VAR = "?etag"; //$NON-NLS-1$
	private static final String QUERY_AMP =  "&";	 //$NON-NLS-1$
	private static final String GREATER_THAN_SPARQL =  ">";	 //$NON-NLS-1$
	private static final String LESS_THAN_SPARQL =  "<";	 //$NON-NLS-1$
	private static final String EQUAL_STRING =  "="; //$NON-NLS-1$
	private static final String QUERY_CHARACTER =  "?"; //$NON-NLS-1$
	private static final String ORDER_BY_SPARQL = "ORDER BY"; //$NON-NLS-1$
	/**
	 * Prefix lines that calculateSparqlQuery inserts just before the last PREFIX of the generated
	 * query when that exact line is not already present; the nav, dc and comfeed prefixes back the
	 * bookmark and comment-feed UNION blocks.
	 */
	public static final String PREFIX_NAV_SPARQL =  "PREFIX nav: <http://com.ibm.rdm/navigation#>\n"; //$NON-NLS-1$
	private static final String PREFIX_SPARQL =  "PREFIX"; //$NON-NLS-1$;
	public static final String PREFIX_JAZZ_SPARQL = "PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n";  //$NON-NLS-1$
	public static final String PREFIX_DC_SPARQL = "PREFIX dc: <http://purl.org/dc/terms/>\n";  //$NON-NLS-1$
	public static final String PREFIX_COMFEED_SPARQL = "PREFIX comfeed: <http://com.ibm.rdm/commentsfeed#>\n";  //$NON-NLS-1$
	private static final String CLOSE_BRACKET_SPARQL = "}";  //$NON-NLS-1$
	private static final String OPEN_BRACKET_SPARQL = "{";  //$NON-NLS-1$
	private static final String WHERE_SPARQL = "WHERE";  //$NON-NLS-1$
	/**
	 * Binding names read from each result row in processQueryResults; calculateSparqlQuery adds
	 * SELECT variables with these same names, so renaming one side alone would leave the etag,
	 * bookmark or comment-feed bindings unread.
	 */
	private static final String BOOKMARK_ETAG_PROPERTY = "bookmarkEtag";  //$NON-NLS-1$
	private static final String BOOKMARK_PROPERTY = "bookmark";  //$NON-NLS-1$
	private static final String BOOKMARK_SCOPE_PROPERTY = "bookmarkScope";  //$NON-NLS-1$
	private static final String ETAG_PROPERTY = "etag"; //$NON-NLS-1$  	
	private static final String RESOURCE_PROPERTY = "resource"; //$NON-NLS-1$
	private static final String COMFEED_ETAG_PROPERTY = "comFeedEtag";  //$NON-NLS-1$
	private static final String COMFEED_PROPERTY = "comFeed";  //$NON-NLS-1$
	private static final String SELECT_SPARQL = "SELECT"; //$NON-NLS-1$
	/**
	 * Opening and closing of the RDF/XML document that generateRDFResponseInput wraps around all
	 * descriptions; only the rdf namespace is declared here because each property element declares
	 * its own ns prefix inline.
	 */
	public static String RDF_XML_Start = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"; //$NON-NLS-1$
	public static String RDF_XML_End = "</rdf:RDF>\n";   //$NON-NLS-1$
	/**
	 * Fragments of an rdf:Description: the about form is used for resources and the nodeID form
	 * for blank nodes, and both use RDF_DESC_XML_End_1 to close the opening tag after the escaped
	 * identifier.
	 */
	public static String RDF_DESC_XML_Start_1 = "<rdf:Description rdf:about=\"";  //$NON-NLS-1$
	public static String RDF_DESC_XML_End_1 = "\">\n"; //$NON-NLS-1$;
	public static String RDF_DESC_XML_End_2 = "</rdf:Description>\n";  //$NON-NLS-1$
	public static String RDF_DESC_NODE_XML_Start_1 =  "<rdf:Description rdf:nodeID=\""; //$NON-NLS-1$
	/**
	 * Next-page link template; generateRDFResponseInput replaces the placeholder with the
	 * XML-escaped relative URL and places the element directly after the rdf:RDF start tag, before
	 * the descriptions.
	 */
	private static String atomNext = "<link rel=\"next\" href=\"{$PAGE_URL}\" />"; //$NON-NLS-1$
	/**
	 * Reserved keys in an entry's triples map, written by executeDescribeQuery and read by
	 * generateResourceDescribeRDF: NODES holds the entry's blank node IDs joined by NODES_DELIM,
	 * and a node ID followed by NODE_ATTR_SUFFIX holds the property element that refers to that
	 * node.
	 */
	private static String NODES = "NODES"; // //$NON-NLS-1$	  
	private static String NODE_ATTR_SUFFIX = "NODE_ATTR"; //$NON-NLS-1$
	private static String NODES_DELIM = ","; //$NON-NLS-1$
	
	
	/**
	 * Returns no service description, whatever the request URI.
	 */
	protected RRCConstants.Service getServiceInfo(String requestURI) {
		return null;
	}	
	
	/**
	 * Handles a single HTTP POST request and returns response.
	 */
	@Override
	public void doPostInternal(InternalHttpExecutionContext context) throws Exception {
		// The body is read whole into a string before parsing; its parameters come from
		// getQueryMap, while the URL query string is consulted for the page size alone.
		HttpRequest request = context.getRequest();
		HttpResponse response = context.getResponse();
		String input = StreamUtil.inputStreamToString(((HttpEntityEnclosingRequest)request).getEntity().getContent());
		
		Map<String,String[]>queryParameterMap = RequestUtils.getParameterMap(request);
		// getQueryMap splits the raw body without URL-decoding, so values such as the query reach
		// calculateSparqlQuery exactly as sent.
		Map<String,String>paramMap = getQueryMap(input);

		
		
		String q =	paramMap.get("query");	//$NON-NLS-1$
		String s =	paramMap.get("search");	//$NON-NLS-1$
		String n =	paramMap.get("namespaces");	//$NON-NLS-1$
		String d =	paramMap.get("describe"); //$NON-NLS-1$
		// A "resource" parameter is used in place of "describe" when the latter is absent; either
		// one is handed to constructDescribeQueryUrl through calculateSparqlQuery.
		if (d==null)
		{
			d =	paramMap.get("resource"); //$NON-NLS-1$
		}
		String fConstraintValue = paramMap.get("fConstraint"); //$NON-NLS-1$
		MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS fConstaint = MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS.MAY;		
		// Enum valueOf needs the exact constant name; an unknown fConstraint or mode value throws
		// IllegalArgumentException and ends the request.
		if (fConstraintValue!=null)
		{
			fConstaint = MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS.valueOf(fConstraintValue);
		}
		
		String modeValue = paramMap.get("mode");		//$NON-NLS-1$
		MultiFetchUtil.MultiFetchSettings.MODE mode = MultiFetchUtil.MultiFetchSettings.MODE.BASIC;		
		if (modeValue!=null)
		{
			mode = MultiFetchUtil.MultiFetchSettings.MODE.valueOf(modeValue);
		}
		
		// The page size starts at 512 and a "size" query parameter can lower it but not raise it:
		// size=100 gives 100, size=1000 stays 512. A value that is not an integer throws
		// NumberFormatException.
		String[] pageSizeValue = (String[] )queryParameterMap.get("size");	 //$NON-NLS-1$
		int pageSize = Integer.valueOf("512"); //$NON-NLS-1$
		if ((pageSizeValue!=null) && (pageSizeValue.length>0))
		{
			int defaultPageSize = Integer.valueOf("512"); //$NON-NLS-1$
			int specifiedPageSize = Integer.valueOf(pageSizeValue[0]);
			if (specifiedPageSize < defaultPageSize) {
				pageSize = specifiedPageSize;
			}

		}

		// call method to execute query and return input stream
		String[] nextPage = new String[1];
		// nextPage is a one-slot out parameter that executeQueryForRelevantHits fills with the
		// following page's URL; starting it as null makes the query run from its first page, and
		// no query context is passed.
		InputStream responseInput = doPerformMultiFetch(context, q, s, n, d, fConstaint, mode, pageSize, nextPage, null);

				
		// do ETag manipulation
		Model model = RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.RDFXML,
				StreamUtil.toBytes(responseInput), ""); //$NON-NLS-1$
		// The hand-built RDF/XML is parsed into a Jena model so DescribeEtagHandler.update can
		// rewrite the model before it is serialized back to RDF/XML for the response.
		DescribeEtagHandler.update(model);
		responseInput = StreamUtil.toStream(RDFWriterUtil.serializeModelToUTF8(RDFWriterUtil.RDFLanguage.RDFXML, model, "")); //$NON-NLS-1$

		// The entity streams the rewritten document, and the content type is set on both the
		// entity and the response header.
		BasicHttpEntity outEntity = new BasicHttpEntity();
		response.setEntity(outEntity);

		outEntity.setContent(responseInput);
		outEntity.setContentType("application/rdf+xml"); //$NON-NLS-1$
		
		response.setStatusCode(HttpStatus.SC_OK);	
		response.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	/**
	 * Chooses one of three paths from what calculateSparqlQuery returns: a SPARQL query run
	 * through getMultiFetchResponseInput, a direct describe when the query named resources
	 * literally, or an empty Atom feed when neither was produced. limit and describeList are
	 * one-slot and collection out parameters filled by calculateSparqlQuery.
	 */
	public InputStream doPerformMultiFetch(InternalHttpExecutionContext context, 
			String q, 
			String s, 
			String n,
			String d,
			MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS fConstaint,
			MultiFetchUtil.MultiFetchSettings.MODE mode,
			int pageSize,
			String[] nextPage,
			String queryContext) throws Exception {

		Map<String, String> replacedProperties = new HashMap<String, String>();
		List<TextSearchResultsSaxHandler.SearchResult> textSearchResults = new ArrayList<TextSearchResultsSaxHandler.SearchResult>();
		HashMap<String, String> returnedProps = new HashMap<String, String>();
		int[] limit = new int[1];
		Set<String> describeList = new HashSet<String>();
		
		String sparql = calculateSparqlQuery(q, s, n, d, mode, fConstaint, context, replacedProperties, textSearchResults, returnedProps, limit, describeList);
		
		// log message if query resulted in in memory search
		try{
			// A FILTER anywhere past the first character marks the query as needing a linear
			// search, so the full request is logged as a warning; the surrounding catch keeps a
			// logging failure from ending the request.
			if ((sparql!=null) && ((sparql.indexOf("FILTER")>0)))
			{
				logger.warn("CRRRS4111W  Multifetch request resulted in a query that requires linear search (FILTER):"+sparql); //$NON-NLS-1$
				logger.warn("CRRRS4111W  Multifetch parameters are q, s, n, d"+q+","+s+","+n+","+d); //$NON-NLS-1$
				logger.warn("CRRRS4111W  MultiFetchSettings.CONSTRAINT_CONDITIONS is"+fConstaint); //$NON-NLS-1$
				logger.warn("CRRRS4111W  Multifetch MODE"+mode); //$NON-NLS-1$
			}
		} catch (Exception e) {}

		
		
		InputStream responseInput = null;
		// On the query path the inBaseline value found while generating the query selects the
		// baseline for the query, the describe and the cache type.
		if (sparql != null) {
			responseInput = getMultiFetchResponseInput(context, pageSize, limit[0], nextPage, sparql
					.toString(), queryContext, textSearchResults, returnedProps.get("inBaseline")); //$NON-NLS-1$
		} else if (!describeList.isEmpty()) {
			// handle describe response
			responseInput = getDescribeResponseInput(context, 
					mode, 
					limit[0], 
					nextPage, 
					returnedProps, 
					describeList);
		} else {
			// no query to execute, return empty results
			String noResults = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>Query Results</title>\n<generator>Jazz Resource Services</generator>\n</feed>"; //$NON-NLS-1$
			responseInput = new ByteArrayInputStream(noResults
					.getBytes("UTF-8")); //$NON-NLS-1$
		}
		return responseInput;
	}

	/**
	 * Serves describe-like requests by describing the listed URIs straight from the query service,
	 * without consulting or updating the multi-fetch cache. Navigation-namespace entries are kept
	 * in EXTENDED and EXTENDED_COMMENT modes, and tag entries among them also need TagOwnerUtil to
	 * keep the tag for the current user; comment-feed entries are kept in EXTENDED_COMMENT mode.
	 */
	private InputStream getDescribeResponseInput(InternalHttpExecutionContext context, 
			MultiFetchUtil.MultiFetchSettings.MODE mode, 
			int limit, 
			String[] nextPage, 
			HashMap<String, String> returnedProps, 
			Set<String> describeList) 
			throws IOException, Exception {
		StringBuffer requestURI = new StringBuffer(RequestUtils.getRequestURI(context.getRequest()));		
		String baselineUrl = returnedProps.get("inBaseline");//$NON-NLS-1$
		// The limit from calculateSparqlQuery caps the describe batch size; results come back
		// keyed by subject, blank nodes included.
		Map<String, DescribeResult> describeMap = describeChunkedWithNodes(describeList, baselineUrl, context, limit);
		
		Map<String, StringBuffer> describeContents = new HashMap<String, StringBuffer>();

		boolean returnBookmark = false;
		boolean returnComments = false;
		// BASIC returns neither bookmarks nor comments, EXTENDED adds bookmarks, and
		// EXTENDED_COMMENT adds both.
		if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED) {
			returnBookmark = true;
		} else if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED_COMMENT) {
			returnBookmark = true;
			returnComments = true;
		}
		
		IProjectAreaService projects = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);// $codepro.audit.disable leakedResource

		for (DescribeResult result : describeMap.values()) {
			// Blank node results open with rdf:nodeID instead of rdf:about, so the nodeID
			// properties written below can point at them.
			StringBuffer sb = new StringBuffer(result.isNode() ? RDF_DESC_NODE_XML_Start_1 : RDF_DESC_XML_Start_1);
			sb.append(XMLUtil.escapeStringForXML(result.getAboutResourceURL()));
			sb.append(RDF_DESC_XML_End_1);
			describeContents.put(result.getAboutResourceURL(), sb);
			
			for (DescribeEntry entry : result.getDescribeEntryList()) {	
				// This is a substring match on the namespace, so any namespace containing this
				// text counts as navigation.
				if (entry.getNamespace().indexOf("http://com.ibm.rdm/navigation") > -1) {
					if (returnBookmark) {
						// Each tag is checked on its own against the owner map; an empty filtered
						// map means the tag is not visible to the current user and the entry is
						// dropped. Navigation entries other than tags pass through unfiltered.
						if (entry.getName().equals("tag")) {
							String tag = entry.getValue();
							List<String> tags = new ArrayList<String>();
							tags.add(tag);
							String currentUser = projects.getCurrentUser(context);
							Map<String, String> cachedTagOwnerMap = TagOwnerUtil.getOwnerMap(baselineUrl, context);
							Map<String, String> tagOwnerMap = TagOwnerUtil.filterInvalidTagsForCurrentUser(tags,
									cachedTagOwnerMap, currentUser, baselineUrl, context);
							if (tagOwnerMap.isEmpty()) {
								continue;
							}
						}
					} else {
						continue;
					}
				} else if (returnComments == false && entry.getNamespace().indexOf("http://com.ibm.rdm/commentsfeed") > -1) {
					continue;
				}
				
				// Every property element declares its namespace under the local prefix ns, so no
				// namespace table has to be collected for the document.
				sb.append("<ns:"+entry.getName()+" xmlns:ns=\""//$NON-NLS-1$ //$NON-NLS-2$
						+ entry.getNamespace() + "\"");//$NON-NLS-1$
				
				// The binding type picks the element form: a URI becomes rdf:resource, a blank
				// node rdf:nodeID, and anything else escaped text content.
				if (entry.getBindingType() ==  DescribeEntry.BINDING_TYPE.URI) {
					sb.append(" rdf:resource=\"" + XMLUtil.escapeStringForXML(entry.getValue())+"\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (entry.getBindingType() ==  DescribeEntry.BINDING_TYPE.NODE) {
					sb.append(" rdf:nodeID=\"" + XMLUtil.escapeStringForXML(entry.getValue())+"\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					sb.append(">" + XMLUtil.escapeStringForXML(entry.getValue())+"</ns:"+entry.getName()+">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
			
			sb.append(RDF_DESC_XML_End_2);					
		}
		
		// The caller's nextPage is passed on unchanged, so a next link appears here only if that
		// slot already holds a URL.
		InputStream responseInput = generateRDFResponseInput(nextPage, 
				baselineUrl, 
				requestURI, 
				describeContents);
		return responseInput;
	}
	
	/**
	 * Handles a single HTTP GET request and returns response.
	 */
	@Override
	public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
		// Continues a paged result: token, size and page query parameters are all required, and a
		// request lacking any of them throws the bad-request parameters exception.
		HttpRequest request = context.getRequest();
		HttpResponse response = context.getResponse();	

		List<TextSearchResultsSaxHandler.SearchResult> textSearchResults = new ArrayList<TextSearchResultsSaxHandler.SearchResult>();
		
		Map<String,String[]>queryParameterMap = RequestUtils.getParameterMap(request);	
		
		InputStream responseInput;
		
		String[] inBaseline = (String[] )queryParameterMap.get("inBaseline");		//$NON-NLS-1$
		String baseline = null;		
		if (inBaseline != null && inBaseline.length > 0) {
			baseline = inBaseline[0];
		}
		
		String[] token = (String[] )queryParameterMap.get("token");		//$NON-NLS-1$
		String tokenValue = null;		
		if (token != null && token.length > 0) {
			tokenValue = token[0];
		}
		
		String[] jfsPageSize = (String[] )queryParameterMap.get("size");		//$NON-NLS-1$
		String jfsPageSizeValue = null;		
		if (jfsPageSize != null && jfsPageSize.length > 0) {
			jfsPageSizeValue = jfsPageSize[0];
		}		
		
		String[] jfsPage = (String[] )queryParameterMap.get("page");		//$NON-NLS-1$
		String jfsPageValue = null;		
		if (jfsPage != null && jfsPage.length > 0) {
			jfsPageValue = jfsPage[0];
		}
		
		if (tokenValue != null && jfsPageSizeValue != null && jfsPageValue != null)
		{
			// The continuation URL is RelativeUriUtil.getRelativeUri of the configured base query
			// URL and the request path with its query string removed, followed by the three
			// parameters: token=t, page=2 and size=50 give "?token=t&page=2&size=50".
			String relative = Config.getInstance().getJFSBaseQueryUrl();
			String requestURI = RequestUtils.getRequestURI(request);
			int indexOfQuery = requestURI.indexOf("?"); //$NON-NLS-1$
			if (indexOfQuery > -1) {
				requestURI = requestURI.substring(0, indexOfQuery);
			}
			StringBuffer nextPageBuffer = new StringBuffer();
			nextPageBuffer = new StringBuffer(RelativeUriUtil.getRelativeUri(relative, requestURI));
			nextPageBuffer.append("?"); //$NON-NLS-1$
			nextPageBuffer.append("token="+tokenValue+QUERY_AMP); //$NON-NLS-1$
			nextPageBuffer.append("page="+jfsPageValue+QUERY_AMP); //$NON-NLS-1$
			nextPageBuffer.append("size="+jfsPageSizeValue); //$NON-NLS-1$
			
			String relativeNextPage = nextPageBuffer.toString();			
			String[] nextPage = new String[1];
			// With sparql null and nextPage set, executeQueryForRelevantHits fetches this page URL
			// instead of running a new query; size must parse as an integer and becomes the page
			// size.
			nextPage [0] = relativeNextPage;
			
			// call method to execute query and return input stream
			responseInput = getMultiFetchResponseInput(context, Integer
					.valueOf(jfsPageSizeValue), defaultLimit, nextPage, null, null, textSearchResults, baseline);

			BasicHttpEntity outEntity = new BasicHttpEntity();
			response.setEntity(outEntity);

			outEntity.setContent(responseInput);
			outEntity.setContentType("application/rdf+xml"); //$NON-NLS-1$
			
			response.setStatusCode(HttpStatus.SC_OK);	
			response.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$			
			
		}
		else {
			throw RRSException.newBadRequestParametersException();
		}
	}

	
	/**
	 * Runs the query path in a fixed order: collect hits with their etags, take valid entries from
	 * the cache, describe the remaining resources (which also fills and caches their entries),
	 * then render descriptions and wrap them with an optional next-page link. The four maps are
	 * shared by these steps, and nextPage is read as the starting page and then overwritten with
	 * the following one.
	 */
	public InputStream getMultiFetchResponseInput(InternalHttpExecutionContext context, 
			int pageSize,  
			int limit,
			String[] nextPage,
			String sparql,
			String queryContext,
			List<TextSearchResultsSaxHandler.SearchResult> textSearchResults,
			String inBaseline) throws Exception {
		InputStream responseInput;
		
		Map<String, String> bookmarkMap = new HashMap<String, String>(); // key
																	// resource
																	// URL //
																	// value
																	// navigation
																	// resource
																	// URL
		Map<String, String> privateBookmarkMap = new HashMap<String, String>(); // key
																	// resource
																	// URL //
																	// value
																	// private
																	// navigation
																	// resource
																	// URL
		Map<String, String> commentsFeedMap = new HashMap<String, String>(); // key
																	// resource
																	// URL //
																	// value
																	// comments
																	// feed
																	// resource
																	// URL

		Map<String, String> describeUrls = new HashMap<String, String>(); // key
																			// resource
																			// url
																			// //
																			// value
																			// resource
																			// url

		// get query results and build data structure in memory from results
		StringBuffer requestURI = new StringBuffer(RequestUtils
				.getRequestURI(context.getRequest()));		

		// Keys are resource URIs; each entry lists the resource plus its bookmark and feed graphs,
		// each with the etag used to validate cached content.
		Map<String, AggregateCacheEntry> initialElements = executeQueryForRelevantHits(
				sparql, queryContext, bookmarkMap, privateBookmarkMap, commentsFeedMap, 
				pageSize,
				limit, nextPage, inBaseline, context);

		// Besides returning the valid cached entries, this fills describeUrls with the uncached
		// resources and replaces hits that have stale cache entries with entries built from those,
		// which executeDescribeQuery then completes.
		Map<String, AggregateCacheEntry> finalElements = getCachedElementsAndUpdateDescribeUrls(describeUrls, 
				initialElements, 
				bookmarkMap, 
				privateBookmarkMap, 
				commentsFeedMap,  
				inBaseline,
				context);

		// execute describe queries to retrieve the data of the uncached elements
		executeDescribeQuery(describeUrls, initialElements, finalElements,
				bookmarkMap, privateBookmarkMap,
				commentsFeedMap, inBaseline, context, limit);

		// Rendering needs the maps again so bookmark graphs are folded into their owning resource
		// rather than described on their own.
		Map<String, StringBuffer> describeContents = generateResourceDescribeRDF(
				finalElements, bookmarkMap, privateBookmarkMap,
				commentsFeedMap, textSearchResults);

		responseInput = generateRDFResponseInput(nextPage, 
				inBaseline, 
				requestURI, 
				describeContents);
		
		return responseInput;
	}

	/**
	 * Builds the final RDF/XML bytes. When a next page exists, the request URI loses its query
	 * string and gets inBaseline, token, size and page in that order, the last three taken from
	 * the nextPage URL; the trailing & is trimmed and the result is made relative to the
	 * front-side multi-fetch URL before being escaped into the link.
	 */
	private InputStream generateRDFResponseInput(String[] nextPage,
			String inBaseline, StringBuffer requestURI,
			Map<String, StringBuffer> describeContents) throws Exception {
		InputStream responseInput;
		StringBuffer rdfContents = new StringBuffer(RDF_XML_Start);

		if (nextPage != null && nextPage.length > 0 && nextPage[0] != null) {
			if (requestURI.indexOf("?")>-1) { //$NON-NLS-1$
				requestURI = new StringBuffer(requestURI.toString().substring(0, requestURI.indexOf("?")));					
			}
			requestURI.append("?"); //$NON-NLS-1$
			if (inBaseline!=null) {
				requestURI.append("inBaseline="+inBaseline+QUERY_AMP); //$NON-NLS-1$
			}

			// must parse the query parameters out of nextPage link
			Map<String,String[]>jfsNextPageParams = RequestUtils.getQueryParameterMapFromUrl(nextPage[0]);
			// Example: request "/multifetch?x=1", inBaseline null and nextPage
			// "...?token=t&page=3&size=50" yield "/multifetch?token=t&size=50&page=3" before it is
			// made relative.
			String[] token = (String[] )jfsNextPageParams.get("token");		//$NON-NLS-1$
			if (token != null && token.length > 0) {
				requestURI.append("token="+token[0]+QUERY_AMP); //$NON-NLS-1$
			}
	
			String[] jfsPageSize = (String[] )jfsNextPageParams.get("size");		//$NON-NLS-1$
			if (jfsPageSize != null && jfsPageSize.length > 0) {
				requestURI.append("size="+jfsPageSize[0]+QUERY_AMP); //$NON-NLS-1$
			}	
			
			String[] jfsPage = (String[] )jfsNextPageParams.get("page");		//$NON-NLS-1$
			if (jfsPage != null && jfsPage.length > 0) {
				requestURI.append("page="+jfsPage[0]+QUERY_AMP); //$NON-NLS-1$
			}			
			
			// Each appended parameter ends with &, so the last one is removed; if no parameter was
			// found the URI ends with a bare ?.
			if (requestURI.toString().endsWith(QUERY_AMP)) {
				requestURI.delete(requestURI.toString().length() - 1, requestURI
						.toString().length());
			}
			
			String nextPageUrl = RelativeUriUtil.getRelativeUri(
					requestURI.toString(), 
					Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.MultiFetch.getName());	 //$NON-NLS-1$
			rdfContents
				.append(atomNext.replace("{$PAGE_URL}", XMLUtil.escapeStringForXML(nextPageUrl))); //$NON-NLS-1$ ;
		}
		
		// Descriptions come from a HashMap, so their order in the document is not defined.
		for (StringBuffer st : describeContents.values()) {
			rdfContents.append(st.toString());
		}
		
		rdfContents.append(RDF_XML_End);
		// UTF-8 bytes match the encoding declared in RDF_XML_Start.
		responseInput = new ByteArrayInputStream(rdfContents.toString()
				.getBytes(CharSet.Utf8.toString()));
		
		return responseInput;
	}

	/**
	 * Renders one rdf:Description per final element from the triples map stored in its cache
	 * entry: the resource's own properties, a text-search weight, its public and private bookmark
	 * and comment-feed properties, and the properties that reference blank nodes, followed by
	 * sibling descriptions of those nodes. Entries whose URL is itself a bookmark graph are
	 * skipped, since their triples are folded into the owning resource.
	 */
	private Map<String, StringBuffer> generateResourceDescribeRDF(
			Map<String, AggregateCacheEntry> finalElements,
			Map<String, String> bookmarkMap,
			Map<String, String> privateBookmarkMap,
			Map<String, String> commentsFeedMap,
			List<TextSearchResultsSaxHandler.SearchResult> textSearchResults) {
		// create the describe result
		Map<String, StringBuffer> describeContents = new HashMap<String, StringBuffer>();
		// nodeCount runs across all resources, so renamed node IDs differ within one response: a
		// node "n1" seen first becomes "n1B0", and the next node seen gets suffix B1.
		long nodeCount = 0;
		for (String resourceUrl : finalElements.keySet()) {				 
			AggregateCacheEntry entry = finalElements.get(resourceUrl);
			// The contents map is keyed by resource URL, graph URLs, node IDs and the reserved
			// NODES keys, as written by executeDescribeQuery.
			Map<String,String> triples = (Map<String,String>) entry.getContents();
			// A bookmark graph appears as a value in the bookmark maps; this is a linear scan of
			// those values for each resource.
			if (bookmarkMap.values().contains(resourceUrl) || privateBookmarkMap.values().contains(resourceUrl)) {
				continue;
			}
			
			StringBuffer stringBuffer = describeContents.get(resourceUrl);
			if (stringBuffer == null) {
				stringBuffer = new StringBuffer(RDF_DESC_XML_Start_1);
				stringBuffer.append(XMLUtil.escapeStringForXML(resourceUrl));
				stringBuffer.append(RDF_DESC_XML_End_1);
				describeContents.put(resourceUrl, stringBuffer);
			} 
			
			stringBuffer.append(triples.get(resourceUrl));
			
			// The first search result with the same URL supplies the score, written as an
			// RRS_weight element.
			for (int i = 0; i < textSearchResults.size(); i++)
			{
				TextSearchResultsSaxHandler.SearchResult searchResult = textSearchResults.get(i);
				String url = searchResult.url;
				if (resourceUrl.equals(url))
				{
					stringBuffer.append("<ns:RRS_weight xmlns:ns=\"http://www.ibm.com/xmlns/rrm/1.0/\">" + searchResult.score + "</ns:" + "RRS_weight" + ">"); 
					break;
				}
			}
			
			// Bookmark and feed triples are stored in the resource's own triples map under the
			// graph URL, so the bookmark or feed map gives the key to look up.
			String publicBookmark = bookmarkMap.get(resourceUrl);
			if (publicBookmark != null) {
				String publicBookmarkTriples = triples.get(publicBookmark);
				if (publicBookmarkTriples != null) {
					stringBuffer.append(publicBookmarkTriples);
				}
			}
			
			String privateBookmark = privateBookmarkMap.get(resourceUrl);
			if (privateBookmark != null) {
				String privateBookmarkTriples = triples.get(privateBookmark);
				if (privateBookmarkTriples != null) {
					stringBuffer.append(privateBookmarkTriples);
				}
			}
			
			String commentsFeed = commentsFeedMap.get(resourceUrl);
			if (commentsFeed != null) {
				String commentsTriples = triples.get(commentsFeed);
				if (commentsTriples != null) {
					stringBuffer.append(commentsTriples);
				}
			}
			
			String nodes = triples.get(NODES);
			Map<String, String> nodeMapping = new HashMap<String, String>();				
			// Node IDs are renamed per response, and the same rename is applied to the quoted ID
			// inside the referring property element, so rdf:nodeID="n1" becomes rdf:nodeID="n1B0".
			if (nodes != null)
			{
				StringTokenizer st = new StringTokenizer(nodes, NODES_DELIM);
				while (st.hasMoreTokens()) {
					String node = st.nextToken();
					String nodeReplace = node + "B" + nodeCount++; //$NON-NLS-1$
					nodeMapping.put(node, nodeReplace);
					String nodeAttribute = triples.get(node + NODE_ATTR_SUFFIX);
					if (nodeAttribute != null)
					{									
						String replacedAttribute = nodeAttribute.replace("\"" + node + "\"", "\"" + nodeReplace + "\"");
						stringBuffer.append(replacedAttribute);
					}
				}
			}
			// The resource description is closed before the node descriptions, which are written
			// as siblings rather than nested.
			stringBuffer.append(RDF_DESC_XML_End_2);

			// Nodes listed under NODES get a description when triples are stored for them;
			// otherwise only the reference remains.
			for (String node : nodeMapping.keySet())
			{
				String nodeTriples = triples.get(node);
				if (nodeTriples != null)
				{
					stringBuffer.append(RDF_DESC_NODE_XML_Start_1);
					stringBuffer.append(XMLUtil.escapeStringForXML(nodeMapping.get(node)));
					stringBuffer.append(RDF_DESC_XML_End_1);
					stringBuffer.append(nodeTriples);
					stringBuffer.append(RDF_DESC_XML_End_2);
				}
				
			}
		}
		return describeContents;
	}

	/**
	 * Describes uncached resources and stores their rendered property elements in the matching
	 * initialElements entry, which is then cached and added to finalElements. Outside a baseline
	 * each entry is sorted into resource, public bookmark, private bookmark, tag or comment-feed
	 * text; inside a baseline entries are written to resource text. Blank node descriptions are
	 * attached to the resource that referenced them, and a node seen before its parent waits in
	 * orphanedNodes until the parent is processed.
	 */
	private void executeDescribeQuery(Map<String, String> describeUrls,
			Map<String, AggregateCacheEntry> initialElements,
			Map<String, AggregateCacheEntry> finalElements,
			Map<String, String> bookmarkMap,
			Map<String, String> privateBookmarkMap,
			Map<String, String> commentsFeedMap, 
			String inBaseline,
			InternalHttpExecutionContext context, int limit) throws Exception {
		IMultiFetchCacheService service = (IMultiFetchCacheService) Activator.getInstance().getService(IMultiFetchCacheService.class);// $codepro.audit.disable leakedResource

		context.getClientWrapper();		
		context.getRequest();
		// Baseline and non-baseline results are kept under separate cache types.
		ICacheType cacheType = inBaseline==null? MultiFetchCacheType.INSTANCE:MultiFetchBaselineCacheType.INSTANCE;
		// While a baseline is in progress, results are still returned but not written to the
		// cache.
		boolean baselineInProgress = (inBaseline==null) ? false: BaselineStatusUtil.isBaselineInProgress(inBaseline);
		// now execute a describe query for describe set
		if (describeUrls.size() > 0) {
			Map<String, DescribeResult> describeWithNodes = describeChunkedWithNodes(describeUrls.keySet(), 
					inBaseline,
					context,
					limit);			
			
			// nothing to process if the describe returned no results
			if (describeWithNodes.isEmpty()) {
				MultiFetchService.getMultiFetchServiceLogger().debug("CRRRS4120I   The DESCRIBE Query returned no results\n");
				return;
			}
			
			IProjectAreaService projects = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);// $codepro.audit.disable leakedResource
			String currentUser = projects.getCurrentUser(context);
			List<DescribeResult> describeResultList = new ArrayList<DescribeResult>(describeWithNodes.values());
			// The owner map is loaded once per call and reused for the tags of every result.
			Map<String, String> cachedTagOwnerMap = new HashMap<String, String>();
			if (!describeResultList.isEmpty()) {
				cachedTagOwnerMap = TagOwnerUtil.getOwnerMap(inBaseline, context);
			}
			
			// nodeMap maps a blank node ID to the resource that referenced it; orphanedNodes holds
			// node triples whose parent has not been processed yet. Both live across the results
			// loop because describe results arrive in HashMap order.
			Map<String, String> nodeMap = new HashMap<String, String>();
			Map<String, String> orphanedNodes = new HashMap<String, String>();
			for (DescribeResult result : describeResultList) {
				
				StringBuffer resourceTriples = new StringBuffer();
				StringBuffer bookmarkTriples = new StringBuffer();
				StringBuffer privateBookmarkTriples = new StringBuffer();
				StringBuffer commentFeedTriples = new StringBuffer();
				Map<String, String> tagTriples = new HashMap<String, String>();				
				Map<String, String> nodeAttrs = new HashMap<String, String>();
								
				String about = result.getAboutResourceURL();
				String bookmarkAbout = null;
				String privateBookmarkAbout = null;
				String commentFeedAbout = null;
				String nodeID = null;
				// A node result has no entry of its own; its parent's URL from nodeMap selects the
				// entry, and the node ID is kept as the key for its triples.
				if (result.isNode()) {
					nodeID = result.getAboutResourceURL();
					about = nodeMap.get(nodeID);
				}
				
				result.getDescribeEntries("key");
				for (DescribeEntry entry : result.getDescribeEntryList()) {					
					String tag = null;
					StringBuffer sb = null;
					// In a baseline, node references are recorded in nodeMap and every entry is
					// written to the resource text.
					if (inBaseline != null) {
						if (entry.getBindingType() == DescribeEntry.BINDING_TYPE.NODE && !result.isNode()) {
							nodeMap.put(entry.getValue(), about);
							sb = new StringBuffer();
						} 
						sb = resourceTriples;
					} else {
						// Navigation entries: tags go to a throwaway buffer and are sorted by
						// owner later, other navigation properties go to the bookmark text. The
						// graph URLs are looked up once per result from the maps filled by
						// processQueryResults.
						if (entry.getNamespace().indexOf("http://com.ibm.rdm/navigation") > -1) {					
							if (entry.getName().equals("tag")) {
								sb = new StringBuffer();
								tag = entry.getValue();					
							} else {
								sb = bookmarkTriples;
							}
							
							if (bookmarkAbout == null) {
								bookmarkAbout = bookmarkMap.get(about);
							} 
							
							if (privateBookmarkAbout == null) {
								privateBookmarkAbout = privateBookmarkMap.get(about);
							}
						
						} else if (entry.getBindingType() == DescribeEntry.BINDING_TYPE.NODE) {
							// Node references go to a separate buffer so they stay out of the
							// resource text; the rendered element is kept in nodeAttrs for
							// renaming at render time.
							nodeMap.put(entry.getValue(), about);
							sb = new StringBuffer();
						} else if (commentsFeedMap.get(about) != null && entry.getNamespace().indexOf("http://com.ibm.rdm/commentsfeed") > -1) {
							// Comment-feed entries are separated only when the query returned a
							// feed graph for this resource; otherwise they fall through to the
							// resource text.
							sb = commentFeedTriples;
							if (commentFeedAbout == null) {
								commentFeedAbout = commentsFeedMap.get(about);
							}
						} else {
							sb = resourceTriples;
						}
					}
					
					sb.append("<ns:"+entry.getName()+" xmlns:ns=\""//$NON-NLS-1$ //$NON-NLS-2$
							+ entry.getNamespace() + "\"");//$NON-NLS-1$
					
					if (entry.getBindingType() ==  DescribeEntry.BINDING_TYPE.URI) {
						sb.append(" rdf:resource=\"" + XMLUtil.escapeStringForXML(entry.getValue())+"\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (entry.getBindingType() ==  DescribeEntry.BINDING_TYPE.NODE) {
						sb.append(" rdf:nodeID=\"" + XMLUtil.escapeStringForXML(entry.getValue())+"\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
						// nodeAttrs maps the node ID to the buffer's text at this point, which
						// outside a baseline is just this reference element.
						nodeAttrs.put(entry.getValue(), sb.toString());
					} else {
						sb.append(">" + XMLUtil.escapeStringForXML(entry.getValue())+"</ns:"+entry.getName()+">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
					
					if (tag != null) {
						tagTriples.put(tag, sb.toString());
					}
	
				}
				
				// Tags not visible to the current user are dropped by the filter; a null owner
				// marks a public tag, which joins the public bookmark text, while an owned tag
				// joins the private bookmark text.
				Map<String, String> tagOwnerMap = TagOwnerUtil.filterInvalidTagsForCurrentUser(new ArrayList<String>(tagTriples.keySet()), 
						cachedTagOwnerMap, currentUser, inBaseline, context);
				for (String tag : tagOwnerMap.keySet()) {
					String owner = tagOwnerMap.get(tag);
					String tagTriple = tagTriples.get(tag);
					if (owner == null) {
						bookmarkTriples.append(tagTriple);
					} else {
						privateBookmarkTriples.append(tagTriple);
					}
				}
				
				// For a node result, about is the parent URL from nodeMap, or null when the parent
				// has not been described yet.
				AggregateCacheEntry aggregateCacheEntry = initialElements.get(about);
				
				if (aggregateCacheEntry != null) {
					Map<String, String> triplesMap = (Map<String, String>) aggregateCacheEntry.getContents();
					if (triplesMap == null) {
						triplesMap = new HashMap<String, String>();
					} 
					// Node triples are stored under the node ID in the parent's triples map;
					// continue skips bookmark storage, caching and finalElements for node results.
					if (result.isNode()) {
						triplesMap.put(nodeID, resourceTriples.toString());
						continue;
					} else {
						triplesMap.put(about, resourceTriples.toString());
						List<String> adoptedOrphans = new ArrayList<String>();
						// Earlier orphans whose parent is this resource are moved into its map;
						// removal happens after the loop so the key set is not modified during
						// iteration.
						for (String orphan : orphanedNodes.keySet()) {
							String orphanParent = nodeMap.get(orphan);
							if (orphanParent != null &&
								orphanParent.equals(about))
							{
								triplesMap.put(orphan, orphanedNodes.get(orphan));
								adoptedOrphans.add(orphan);								
							}
						}
						
						for (String adoptedOrphan : adoptedOrphans)
						{
							orphanedNodes.remove(adoptedOrphan);
						}
						if (!result.isNode()) 
						{
							if (!nodeAttrs.keySet().isEmpty())
							{
								// Example: node IDs a and b give NODES "a,b" (in HashMap order)
								// plus keys "aNODE_ATTR" and "bNODE_ATTR" holding their reference
								// elements.
								StringBuffer nodeListString = new StringBuffer();
								for (String node : nodeAttrs.keySet())
								{
									nodeListString.append(node + NODES_DELIM);
									triplesMap.put(node + NODE_ATTR_SUFFIX, nodeAttrs.get(node));
								}
								if (nodeListString.length() > 0)
								{
									nodeListString.deleteCharAt(nodeListString.length() - 1);
								}
								triplesMap.put(NODES, nodeListString.toString());
							}
						}						
					}
					
					// Bookmark and feed triples are keyed by their graph URLs, which is how
					// generateResourceDescribeRDF finds them.
					if (bookmarkAbout != null) {
						triplesMap.put(bookmarkAbout, bookmarkTriples.toString());
					}
					if (privateBookmarkAbout != null) {
						triplesMap.put(privateBookmarkAbout, privateBookmarkTriples.toString());
					}
					if (commentFeedAbout != null) {
						triplesMap.put(commentFeedAbout, commentFeedTriples.toString());
					}
					
					// The entry gets the complete triples map before caching, and it is added to
					// finalElements so it is rendered in this response.
					aggregateCacheEntry.setContents(triplesMap);
					
					if (!baselineInProgress) {						
						service.updateResourceContent(cacheType, aggregateCacheEntry);
					}
					finalElements.put(about, aggregateCacheEntry);
				} else if (nodeID != null) {
					orphanedNodes.put(nodeID, resourceTriples.toString());
				}

			}
		}	
	}

	/**
	 * Describes URIs in batches. The configured describe size and the limit each count when at
	 * least 1: with neither, one describe covers every URI; with one, it sets the batch size; with
	 * both, the smaller wins. Results of all batches are merged into one map, later batches
	 * replacing equal keys.
	 */
	private Map<String, DescribeResult> describeChunkedWithNodes(Set<String> describeUrls, 
			String inBaseline, 
			InternalHttpExecutionContext context, 
			int limit) throws InvalidQuerySyntax, IOException {
		int CHUNK = Config.getInstance().getRDMMultiFetchDescribeSize();
		// if we don't want to chunk aka we aren't allowing any limiting of the describe
		if (CHUNK < 1 && limit < 1) {
			// do the describe of all the URLS as usual
			Map<String, DescribeResult> describeMap = QueryServiceUtil.describeWithNodes(
					describeUrls, 
					inBaseline,
					context)
					.getDescribeResultMap();
			
			
			return describeMap;

			
		} else {
			// check if limit is set and chunk is unset change CHUNK so that it matches limit
			if (CHUNK < 1) {
				CHUNK = limit;
			} else {
				// if limit is set too, use the smaller of the two
				if (limit > 0) {
					// set CHUNK to the minimum of the 2
					CHUNK = Math.min(CHUNK, limit);
				}
			}

			int start = 0;
			Map<String,DescribeResult> describeMap = new HashMap<String,DescribeResult>(describeUrls.size());
			List<String> resourceURIs = new ArrayList<String>(describeUrls);			
			// Example: 10 URIs with CHUNK 4 give batches [0,4), [4,8) and [8,10); i and start
			// advance together.
			for (int i = 0; i < resourceURIs.size(); i+=CHUNK){
				int end = 
					(start + CHUNK) < resourceURIs.size() ? 
							start + CHUNK				     :
							resourceURIs.size();

				List<String> tempList = resourceURIs.subList(start, end);

				describeMap.putAll( 
							QueryServiceUtil
								.describeWithNodes(
										tempList, 
										inBaseline,
										context)
										.getDescribeResultMap());
				
				start = start + CHUNK;
			}
			
			return describeMap;
		}
	}

	/**
	 * Splits the query hits into cached and uncached. A cache entry valid for the current etags
	 * goes straight to the returned finalElements. Otherwise the resource is queued in
	 * describeUrls, and if an older entry exists under its key,
	 * MultiFetchCacheType.cloneAndMergeEntry builds a copy with the current aggregate elements
	 * that replaces the hit in initialElements, so executeDescribeQuery updates that copy.
	 */
	private Map<String, AggregateCacheEntry> getCachedElementsAndUpdateDescribeUrls(
			Map<String, String> describeUrls,
			Map<String, AggregateCacheEntry> initialElements,
			Map<String, String> bookmarkMap, 
			Map<String, String> privateBookmarkMap, 
			Map<String, String> commentsFeedMap, 
			String inBaseline, 
			InternalHttpExecutionContext context) {
		Map<String, AggregateCacheEntry> finalElements = new HashMap<String, AggregateCacheEntry>();

		IMultiFetchCacheService service = (IMultiFetchCacheService) Activator.getInstance().getService(IMultiFetchCacheService.class);// $codepro.audit.disable leakedResource

		ICacheType cacheType = inBaseline==null? MultiFetchCacheType.INSTANCE:MultiFetchBaselineCacheType.INSTANCE;
		
		// stale cache entries merged with the current aggregate elements, to be fetched again
		Map<String, AggregateCacheEntry> possiblyFreshElements = 
			new HashMap<String,AggregateCacheEntry>();
		for (String key : initialElements.keySet()) {
			IAggregateCacheEntry entry = initialElements.get(key);

			AggregateCacheEntry cacheEntry = (AggregateCacheEntry) service
					.getCacheEntry(cacheType, entry, context);

			if (cacheEntry != null) {
				// If there is a valid cache element retrieved, it can be
				// returned as the final result.
				finalElements.put(entry.getUrl(), cacheEntry);
			} else {
				//check to see if we have any old stale results that might contain
				//some of the elements we want
				RestParams params = context.getRestParams();
				// Second lookup by key and REST parameters, which can return an entry whose etags
				// no longer match the current ones.
				cacheEntry = 
					(AggregateCacheEntry) service.getCacheEntry(cacheType, key, params);
				
				if (cacheEntry != null) {
					//prepare an entry to be fetched again but that isn't the stale one
					AggregateCacheEntry clone = MultiFetchCacheType.cloneAndMergeEntry(cacheEntry, entry.getAggregateElements());
					possiblyFreshElements.put(key, clone);
				}
				// Make describe URI's if not a valid cache element
				describeUrls.put(entry.getUrl(), entry.getUrl());
			}
		}
		
		// Replacements are applied after the loop so initialElements is not modified while its
		// keys are iterated.
		initialElements.putAll(possiblyFreshElements);
		
		return finalElements;
	}

	/**
	 * Reads query results page by page until pageSize new resources are counted or no next page
	 * remains. The first page comes from running the SPARQL query, or from fetching nextPage[0]
	 * when the caller continues a result. Resources stored for exclusion under a fetched page URL
	 * in the distributed map are removed from the hits, and before returning, peekAhead scans
	 * following pages to store the exclusions for the next request.
	 */
	private Map<String, AggregateCacheEntry> executeQueryForRelevantHits(
			String sparql, 
			String queryContext,
			Map<String, String> bookmarkMap, 
			Map<String, String> privateBookmarkMap, 
			Map<String, String> commentsFeedMap, 
			int pageSize,
			long limit,
			String[] nextPage, 
			String inBaseline, 
			InternalHttpExecutionContext context) throws Exception {
		HttpRequest request = context.getRequest();
		// The request's parameters are copied so size, baseline and context can be overridden
		// without touching the request.
		Map<String, String[]> parameterMap = new HashMap<String, String[]>();
		parameterMap.putAll(RequestUtils.getParameterMap(request));
		
		// override page size if one was given
		if (pageSize > 0) {
			parameterMap.put("size", new String[] {String.valueOf(pageSize)});
		}
		// set the baseline url to querySparql method so the query can be executed 
		// against the proper baseline
		if (inBaseline != null) {
			parameterMap.put("baseline", new String[] {inBaseline});
		}
		
		// An explicit context parameter wins, then the owning-context header, then queryContext.
		if (!parameterMap.keySet().contains("context")) { //$NON-NLS-1$
			Header resourceContextHeader = request
					.getFirstHeader("net.galbenia.jfs.owning-context"); //$NON-NLS-1$
			if (resourceContextHeader != null) {
				parameterMap.put("context", new String[] { resourceContextHeader //$NON-NLS-1$
						.getValue() });
			} else if (queryContext != null) {
				parameterMap.put("context", new String[] { queryContext }); //$NON-NLS-1$
			}
		}

		IHttpClientWrapperService httpClient = context.getClientWrapper();
		
		Map<String, AggregateCacheEntry> elements = new HashMap<String, AggregateCacheEntry>();
		
		List<String> excludedElements = new ArrayList<String>();

		HttpResponse jfsResponse = null;
		String nextQueryResultsPage = nextPage[0];
		QueryResults queryResults;
		long curResultCount = 0;
		// execute the query and process the results
		try {
			// With a pageSize of 0 or below the loop reads no page, so the hits start empty.
			while (curResultCount < pageSize) {
				queryResults = null;
				// create query object
				if (nextQueryResultsPage == null) {
					queryResults = QueryServiceUtil.querySparql(sparql
							.toString(), context, parameterMap, false, false);
	
				} else {
					// The relative next-page URL is resolved first against the front-side
					// multi-fetch URL and then against the configured base query URL.
					String frontSideURL = Config.getInstance()
							.getRDMFrontSideURL();
					String nextPageUrl = RelativeUriUtil.resolveRelativeUri(
							frontSideURL + "/" //$NON-NLS-1$
									+ RRCConstants.Service.MultiFetch.getName(),
							nextQueryResultsPage);
					// we always want to resolve off of the global jfsBaseQueryUrl
					// parameter, regardless of baseline
					nextPageUrl = RelativeUriUtil.resolveRelativeUri(Config
							.getInstance().getJFSBaseQueryUrl(), nextPageUrl);
	
					// A non-OK status from the backend page ends the request with an RRSException
					// built from that response.
					jfsResponse = httpClient.getResource(nextPageUrl, request);			
					if (jfsResponse != null
							&& jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						
						throw new RRSException(jfsResponse);
					}
					
					IDistributedDataService distributedDataService = (IDistributedDataService) Activator.getInstance().getService(IDistributedDataService.class);// $codepro.audit.disable leakedResource
					IDistributedMap<String, ArrayList<String>, DistributedOperationException> cache = distributedDataService
					.getMap(MultiFetchServiceInternal.class.getName(),
							new SerializeableSerializer(this.getClass().getClassLoader()));
					// The exclusion list is keyed by the fully resolved page URL, the same form
					// used when it was stored; it is removed after reading, so a later request for
					// that page sees none.
					List<String> exclusions = 	cache.get(nextPageUrl);
					if (exclusions != null) {
						excludedElements.addAll(exclusions);
						cache.remove(nextPageUrl);
					}
					
					InputStream inputStream = jfsResponse.getEntity().getContent();
					
					queryResults = JPIQueryResultsParser.parse(inputStream);
	
					if (queryResults == null) {
						logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_Null_Query_Results, sparql.toString()));
						logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).Multi_Fetch_Results_Next_Page, nextPageUrl));
						queryResults = new QueryResults();
					}
					
				}
				
				// The running count carries across pages, so hits from several backend pages can
				// fill one response page.
				curResultCount = processQueryResults(bookmarkMap, privateBookmarkMap, commentsFeedMap,
						elements, curResultCount, limit, inBaseline, queryResults);

				//trim out the already seen elements
				for (String excluded : excludedElements) {
					// Removal happens after counting, so excluded resources still count towards
					// pageSize.
					if (elements.keySet().contains(excluded)) {
						elements.remove(excluded);
					}
				}
				
				//Add JFS query results' lastIndexedResourceTimeStamp into the response header
				if (queryResults.getLastIndexedResourceTimeStamp() != null) {
					context.getResponse().addHeader("X-Last-Modified-XSD", queryResults.getLastIndexedResourceTimeStamp());//$NON-NLS-1$
				}
				
				// The backend's next-page URL is resolved against the base query URL and then the
				// front-side URL, matching how pages are resolved before they are fetched.
				if (queryResults.getNextPageUrl() == null) {
					nextQueryResultsPage = null;
					break;
				} else {
					nextQueryResultsPage = queryResults.getNextPageUrl();
					// we always want to resolve off of the global jfsBaseQueryUrl
					// parameter, regardless of baseline
					nextQueryResultsPage = RelativeUriUtil.resolveRelativeUri(Config
							.getInstance().getJFSBaseQueryUrl(), nextQueryResultsPage);
					nextQueryResultsPage = RelativeUriUtil.resolveRelativeUri(
							Config.getInstance().getRDMFrontSideURL() + "/" //$NON-NLS-1$
									+ RRCConstants.Service.MultiFetch.getName(), nextQueryResultsPage);
				}
			}
	
			// prepare for the next page
			nextPage[0] = nextQueryResultsPage;
			
			//need to peek to see if we have results that we should exclude
			//from the next page
			if (nextPage[0] != null) {
			
				// Collects resources from this page that reappear on the following page with
				// bookmark rows.
				ArrayList<String> newExcludedElements = new ArrayList<String>();
				
				//to try to discover if the next page has any previously seen elements,
				//and cache them up to be excluded, we peek ahead and scan pages
				//until one with new elements is found
				peekAhead(elements, bookmarkMap, privateBookmarkMap,
						commentsFeedMap, 
						limit, nextPage, newExcludedElements, inBaseline, context);
				
				// The list is stored under the resolved URL of the next page; putIfAbsent leaves
				// an existing list for that URL in place.
				if (nextPage[0] != null && !newExcludedElements.isEmpty()) {
					String frontSideURL = Config.getInstance()
							.getRDMFrontSideURL();
					String nextPageUrl = RelativeUriUtil.resolveRelativeUri(
							frontSideURL + "/" //$NON-NLS-1$
									+ RRCConstants.Service.MultiFetch.getName(),
							nextPage[0]);
					// we always want to resolve off of the global jfsBaseQueryUrl
					// parameter, regardless of baseline
					nextPageUrl = RelativeUriUtil.resolveRelativeUri(Config
							.getInstance().getJFSBaseQueryUrl(), nextPageUrl);									
					
									
					IDistributedDataService distributedDataService = (IDistributedDataService) Activator.getInstance().getService(IDistributedDataService.class);// $codepro.audit.disable leakedResource
					IDistributedMap<String, ArrayList<String>, DistributedOperationException> cache = distributedDataService
					.getMap(MultiFetchServiceInternal.class.getName(),
							new SerializeableSerializer(this.getClass().getClassLoader()));
					cache.putIfAbsent(nextPageUrl, newExcludedElements);	
					
					logger.debug("CRRRS4120I The use of tags via multifetch is deprecated"); //$NON-NLS-1$
				
				}
			}
	
			return elements;
		} finally {
			// The backend response fetched last is released here, whether the method returns or
			// throws.
			if (jfsResponse != null) {
				httpClient.finalizeResponse(jfsResponse);
			}
		}
	}

	/**
	 * Turns each result row into aggregate elements: the resource with its composite etag, the
	 * baseline URL as a further key when a baseline is set, and bookmark and comment-feed graphs
	 * with their etags. Bookmark graphs are filed in the public or private map by scope and feeds
	 * in commentsFeedMap. Returns the updated count of distinct new resources.
	 */
	private long processQueryResults(Map<String, String> bookmarkMap,
			Map<String, String> privateBookmarkMap,
			Map<String, String> commentsFeedMap,
			Map<String, AggregateCacheEntry> elements, long curResultCount,
			long limit, String inBaseline, QueryResults queryResults) {
		if (queryResults != null && queryResults.getResults() != null) {
			for (Result result : queryResults.getResults()) {
				String resourceUri = null;
				if (result.getBindingByName(RESOURCE_PROPERTY) != null) {
					resourceUri = result.getBindingByName(RESOURCE_PROPERTY)
							.getUri();
				}
		
				if (resourceUri != null
						&& result.getBindingByName(ETAG_PROPERTY) != null) {						
					String resourceEtag = result.getBindingByName(
							ETAG_PROPERTY).getLiteral().getContent();
					
					// The backend etag is wrapped with the service's own etag into a composite, so
					// a change on either side invalidates the cache entry.
					resourceEtag = CompositeETag.create(
							RRSRestServiceBase.getJPIEtag(),
							new String[] {resourceEtag}).getCompositeETag();
					
					curResultCount = addElementEntry(elements, resourceUri, resourceUri,
							resourceEtag, curResultCount, limit);
				}
		
				// add etag for baseline
				if (resourceUri != null && inBaseline != null) {
					curResultCount = addElementEntry(elements, resourceUri, resourceUri,
							inBaseline, curResultCount, limit);
				}
		
				if (result.getBindingByName(BOOKMARK_PROPERTY) != null
						&& result.getBindingByName(BOOKMARK_ETAG_PROPERTY) != null) {
					String graphUri = result.getBindingByName(
							BOOKMARK_PROPERTY).getUri();					
					String graphEtag = result.getBindingByName(BOOKMARK_ETAG_PROPERTY)
							.getLiteral().getContent();
					
					graphEtag = CompositeETag.create(
							RRSRestServiceBase.getJPIEtag(),
							new String[] {graphEtag}).getCompositeETag();
		
					// The scope binding is read whenever bookmark and bookmarkEtag are bound; a
					// scope other than PUBLIC files the graph as private.
					String graphScope = result.getBindingByName(
							BOOKMARK_SCOPE_PROPERTY).getLiteral().getContent();
					
					Scope scope = Scope.fromValue(graphScope);
					if (scope == Scope.PUBLIC) {
						bookmarkMap.put(resourceUri, graphUri);
					} else {
						privateBookmarkMap.put(resourceUri, graphUri);
					}
		
					curResultCount = addElementEntry(elements, resourceUri, graphUri,
							graphEtag, curResultCount, limit);
				}
		
				if (result.getBindingByName(COMFEED_PROPERTY) != null
						&& result.getBindingByName(COMFEED_ETAG_PROPERTY) != null) {
					String graphUri = result.getBindingByName(
							COMFEED_PROPERTY).getUri();
					String graphEtag = result.getBindingByName(COMFEED_ETAG_PROPERTY)
							.getLiteral().getContent();
					
					graphEtag = CompositeETag.create(
							RRSRestServiceBase.getJPIEtag(),
							new String[] {graphEtag}).getCompositeETag();
		
					commentsFeedMap.put(resourceUri, graphUri);
					curResultCount = addElementEntry(elements, resourceUri, graphUri, graphEtag, curResultCount, limit);
				}
				
				// Stops once a resource past the limit has been counted: with limit 2, the third
				// new resource is not added because addElementEntry saw a count of 2, the count
				// rises to 3, and it is set back to 2 before the loop ends.
				if (limit > 0 && curResultCount > limit) {
					curResultCount --;				
					break;
				}
			}		
		}
		return curResultCount;
	}

	/**
	 * Adds an aggregate element to the entry for resourceUri. A new resource creates an entry
	 * while under the limit, or with no limit, and raises the count either way; for an existing
	 * entry the element is appended unless an equal one is already listed, and the count is
	 * unchanged.
	 */
	private long addElementEntry(Map<String, AggregateCacheEntry> elements,
			String resourceUri, String aggregateResource, String aggregateKey,
			long curResultCount, long limit) {
		IAggregateCacheEntry aggregateElementEntry = elements
				.get(resourceUri);
		IAggregateCacheEntry.AggregateElement aggregateElement = new IAggregateCacheEntry.AggregateElement(aggregateResource, aggregateKey);
		if (aggregateElementEntry == null) {
			if ((limit > 0 && curResultCount < limit)
					|| limit < 1) {								
				List<IAggregateCacheEntry.AggregateElement> aggregateElements = new ArrayList<IAggregateCacheEntry.AggregateElement>();
				aggregateElements.add(aggregateElement);
				elements.put(resourceUri, new AggregateCacheEntry(
						resourceUri, aggregateElements, null));
			}			
			curResultCount++;
		} else if (!aggregateElementEntry.getAggregateElements().contains(
				aggregateElement)) {
			aggregateElementEntry.getAggregateElements().add(
					aggregateElement);
		}
		return curResultCount;
	}

	/**
	 * Looks ahead at following pages for resources already returned here that reappear with
	 * bookmark rows. Each page is processed into a copy of elements, and the keys beyond elements
	 * count as new resources. Repeated resources with public or private bookmarks get their
	 * bookmark URI and entry taken into this page and are listed in excludedElements. Scanning
	 * stops at a page that still has a new resource, at the last page, or on a 500 error.
	 */
	private void peekAhead(Map<String, AggregateCacheEntry> elements,
			Map<String, String> bookmarkMap,
			Map<String, String> privateBookmarkMap,
			Map<String, String> commentsFeedMap, 
			long limit,
			String[] nextQueryResultsPage, 
			List<String> excludedElements, 
			String inBaseline,
			InternalHttpExecutionContext context) throws Exception {
		long curResultCount = 0;
		QueryResults queryResults;
		HttpRequest request = context.getRequest();
		IHttpClientWrapperService httpClient = context.getClientWrapper();
		while(curResultCount < 1 && nextQueryResultsPage[0] != null ) {
			
			Map<String, AggregateCacheEntry> localElements = new HashMap<String, AggregateCacheEntry>();
			// The copy shares entry objects with elements, so aggregate elements added for
			// resources already present also appear in elements.
			localElements.putAll(elements);
			Map<String, String> localBookmarkMap = new HashMap<String, String>(); // key
			// resource
			// URL //
			// value
			// navigation
			// resource
			// URL
			Map<String, String> localPrivateBookmarkMap = new HashMap<String, String>(); // key
			// resource
			// URL //
			// value
			// private
			// navigation
			// resource
			// URL
			Map<String, String> localCommentsFeedMap = new HashMap<String, String>();
			
						
			String frontSideURL = Config.getInstance()
					.getRDMFrontSideURL();
			String nextPageUrl = RelativeUriUtil.resolveRelativeUri(
					frontSideURL + "/" //$NON-NLS-1$
							+ RRCConstants.Service.MultiFetch.getName(),
					nextQueryResultsPage[0]);					
				// we always want to resolve off of the global jfsBaseQueryUrl
				// parameter, regardless of baseline
			nextPageUrl = RelativeUriUtil.resolveRelativeUri(Config
					.getInstance().getJFSBaseQueryUrl(), nextPageUrl);
		
			HttpResponse jfsResponse = null;
			
			try {
				jfsResponse = httpClient.getResource(nextPageUrl, request);			
				// An unauthorized status is the one status raised here; other statuses go on to
				// parsing.
				if (jfsResponse != null
						&& jfsResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {				
					throw new RRSException(jfsResponse);
				}
				
				InputStream inputStream = jfsResponse.getEntity().getContent();			
				queryResults = JPIQueryResultsParser.parse(inputStream);
				
				processQueryResults(localBookmarkMap, localPrivateBookmarkMap,
						localCommentsFeedMap, localElements, curResultCount, limit, inBaseline, queryResults);
				
				// calculate the number of new requests included in local map but not in elements map
				curResultCount = localElements.size() - elements.size();
				
				// Example: 50 elements and a page bringing 3 new resources give a count of 3,
				// lowered by one for each repeated bookmarked resource taken over below.
				if (curResultCount > 0) {
					for (String resourceUri : localBookmarkMap.keySet()) {
						if (elements.get(resourceUri) != null) {
							String bookmarkUri = localBookmarkMap.get(resourceUri);
							bookmarkMap.put(resourceUri, bookmarkUri);							
							AggregateCacheEntry aggregateCacheEntry = localElements.get(resourceUri);
							elements.put(resourceUri, aggregateCacheEntry);																
						
							if (!excludedElements.contains(resourceUri))
							{
								excludedElements.add(resourceUri);
								curResultCount--;
							}
						}				
					}
					
					for (String resourceUri : localPrivateBookmarkMap.keySet()) {
						if (elements.get(resourceUri) != null) {
							String bookmarkUri = localPrivateBookmarkMap.get(resourceUri);
							privateBookmarkMap.put(resourceUri, bookmarkUri);									
							AggregateCacheEntry aggregateCacheEntry = localElements.get(resourceUri);
							elements.put(resourceUri, aggregateCacheEntry);																
						
							if (!excludedElements.contains(resourceUri))
							{
								excludedElements.add(resourceUri);
								curResultCount--;
							}
						}								
					}
				}
				
				// At least one new resource remains, so nextQueryResultsPage keeps pointing at
				// this page for the next request.
				if(curResultCount >= 1) {
					return;
				}
				
				String nextPageValue = queryResults.getNextPageUrl();
				if (nextPageValue != null) {								
					nextPageValue = RelativeUriUtil.resolveRelativeUri(Config
							.getInstance().getJFSBaseQueryUrl(), nextPageValue);
					nextPageValue = RelativeUriUtil.resolveRelativeUri(
							Config.getInstance().getRDMFrontSideURL() + "/" //$NON-NLS-1$
									+ RRCConstants.Service.MultiFetch.getName(), nextPageValue);
				}
				// No new resources: the look-ahead moves on to the following page, or ends with
				// null when there is none.
				nextQueryResultsPage[0] = nextPageValue;
			} catch (RRSException rrsException) {
				// An RRSException carrying status 500 ends the look-ahead and clears the next
				// page, so the response gets no next link.
				if (rrsException.getErrorCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					nextQueryResultsPage[0] = null;
					return;
				}
			} finally {
				if (jfsResponse != null) {
					httpClient.finalizeResponse(jfsResponse);
				}
			}
		}				
		
	}

	/**
	 * Builds the SPARQL text for the request and fills the out parameters: limit with the query's
	 * LIMIT or a default, describeList with resource URIs when the query names resources
	 * literally, and returnedProps with values such as inBaseline. A null return means either the
	 * describe path or nothing to run. Outside a baseline the SELECT is extended for the mode with
	 * etag, bookmark and comment-feed variables and UNION blocks, its LIMIT is scaled, and rows
	 * are ordered by ?resource.
	 */
	private String calculateSparqlQuery(String q, String s, String n,
			String d, MultiFetchUtil.MultiFetchSettings.MODE mode,
			MultiFetchUtil.MultiFetchSettings.CONSTRAINT_CONDITIONS fConstraint,
			InternalHttpExecutionContext context,
			Map<String, String> replacedProperties,
			List<TextSearchResultsSaxHandler.SearchResult> textSearchResults,
			HashMap<String, String> returnedProps, int[] limit,
			Set<String> describeList) throws Exception {
		StringBuffer sparql;
		String query = q;
		String sparql1 = null;
		
		// Populate the map of returned properties
		sparql1 = QueryServiceUtil.constructDescribeQueryUrl(d, query, context, returnedProps);
		
		// Without a describe query, a text search runs first and any hits are folded into the
		// query by JTSQueryService; a query already starting with DESCRIBE is used as is, and
		// anything else goes to generateQuery.
		if (sparql1 == null) {
			if (s != null) {
				List<TextSearchResultsSaxHandler.SearchResult> localResults = QueryServiceUtil.performTextSearch(
						s, null, null, null, query, context, returnedProps, null, 512);
				textSearchResults.addAll(localResults);
				if (!textSearchResults.isEmpty()) {
					query = JTSQueryService.updateQueryWithTextSearchResults(query, textSearchResults);
				}
			}
			if (query == null) {
				sparql1 = null;
			} else { // $codepro.audit.disable chainedIfThenElse
				if (query != null && query.startsWith("DESCRIBE")) {
					sparql1 = query;
				} else {
					sparql1 = QueryServiceUtil.generateQuery(query, null, n, replacedProperties, returnedProps,
							null, false, context);
				}
			}
		}
		String generatedSparqlQuery = sparql1;
		String inBaseline = returnedProps.get("inBaseline");//$NON-NLS-1$
		
		if (generatedSparqlQuery == null) {
			return null;
		}
		
		//if there is already a limit set on the query, use it, if not use the default limit
		String check = "LIMIT ";
		int limitIndex = generatedSparqlQuery.indexOf(check);
		// Example: "... LIMIT 25\n" sets limit to 25; the value runs up to the next newline after
		// LIMIT, and text that fails to parse keeps MAX_JFS_QUERY_RESULTS_DEFAULT.
		limit[0] = QueryServiceUtil.MAX_JFS_QUERY_RESULTS_DEFAULT;
		
		if (limitIndex > -1) {
			String limitValue = generatedSparqlQuery.substring(limitIndex + check.length(), generatedSparqlQuery.indexOf("\n", limitIndex));
			try {
				limit[0] = Integer.valueOf(limitValue);
			} catch (Exception e) {	}			
		}
		
		// Detects queries that just name resources, such as resource=<u> or resource in [<a>,<b>],
		// optionally followed by /limit=N, when there is no search and no baseline; every <...>
		// span is collected, so the second form yields a and b.
		if (s == null && q != null && inBaseline == null)
		{
			//test for string that would resolve into a DESCRIBE-LIKE query			
			String resourceEquals = "resource\\s*=\\s*<[^<]*>\\s*(/limit=-?\\d+)?"; //$NON-NLS-1$
			String resourceIn = "resource\\sin\\s\\[[^\\[]*\\]\\s*(/limit=-?\\d+)?"; //$NON-NLS-1$
			boolean matches = Pattern.matches(resourceEquals, q) || Pattern.matches(resourceIn, q);
			if (matches) {
				int resourceStart = q.indexOf(LESS_THAN_SPARQL);
				while (resourceStart > -1) {
					int resourceEnd = q.indexOf(GREATER_THAN_SPARQL, resourceStart);
					if (resourceEnd > -1) {
						describeList.add(q.substring(resourceStart + 1, resourceEnd));
					} else {
						break;
					}
					resourceStart = q.indexOf(LESS_THAN_SPARQL, resourceEnd);
				}				
			}
		}
		
		// Collected URIs switch the caller to the direct describe path, so no SPARQL is returned.
		if (!describeList.isEmpty())
		{
			return null;
		}
		else
		{
			sparql = new StringBuffer(generatedSparqlQuery);
			if (inBaseline == null) {
				// BASIC: PREFIX_JAZZ_SPARQL, DISTINCT and ?etag are added, and the etag triple
				// pattern goes before the last closing brace, taken as the end of the WHERE block.
				if (mode == MultiFetchUtil.MultiFetchSettings.MODE.BASIC) {
					if (sparql.indexOf(PREFIX_JAZZ_SPARQL) < 0) {
						sparql.insert(sparql.lastIndexOf(PREFIX_SPARQL), PREFIX_JAZZ_SPARQL);
					}
					if (sparql.indexOf("DISTINCT") == -1) { //$NON-NLS-1$
						// DISTINCT is inserted one character past SELECT, turning "SELECT
						// ?resource" into "SELECT DISTINCT ?resource".
						sparql.insert(sparql.indexOf(SELECT_SPARQL)
								+ SELECT_SPARQL.length() + 1, "DISTINCT "); //$NON-NLS-1$
					}
					sparql.insert(sparql.indexOf(WHERE_SPARQL) - 1, ETAG_SPARQL_VAR	+ " "); //$NON-NLS-1$
					sparql.insert(sparql.lastIndexOf(CLOSE_BRACKET_SPARQL), "    ?"+RESOURCE_PROPERTY+" " + "jazz:etag" + " " + ETAG_SPARQL_VAR + " . \n"); //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$
				} else {
					IProjectAreaService projects = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);// $codepro.audit.disable leakedResource
					String currentUser = projects.getCurrentUser(context);
					

					if (sparql.indexOf(PREFIX_JAZZ_SPARQL) < 0) {
						sparql.insert(sparql.lastIndexOf(PREFIX_SPARQL), PREFIX_JAZZ_SPARQL);
					}
					
					if (sparql.indexOf(PREFIX_NAV_SPARQL) < 0) {
						sparql.insert(sparql.lastIndexOf(PREFIX_SPARQL), PREFIX_NAV_SPARQL);
					}					
					
					if (sparql.indexOf(PREFIX_DC_SPARQL) < 0) {
						sparql.insert(sparql.lastIndexOf(PREFIX_SPARQL), PREFIX_DC_SPARQL);
					}
					
					if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED_COMMENT) {
						if (sparql.indexOf(PREFIX_COMFEED_SPARQL) < 0) {
							sparql.insert(sparql.lastIndexOf(PREFIX_SPARQL), PREFIX_COMFEED_SPARQL);
						}	
					}
					
					// If ?etag is already in the query, just the bookmark variables are added to
					// the SELECT; otherwise ?etag is added with them.
					if (sparql.indexOf(ETAG_SPARQL_VAR) > -1) {
					
						if (sparql.indexOf("DISTINCT") == -1) { //$NON-NLS-1$
							sparql.insert(sparql.indexOf(SELECT_SPARQL)
									+ SELECT_SPARQL.length() + 1, "DISTINCT "); //$NON-NLS-1$
						}
						sparql.insert(sparql.indexOf(WHERE_SPARQL) - 1, "?" + BOOKMARK_PROPERTY + " ?" + BOOKMARK_ETAG_PROPERTY + " ?" + BOOKMARK_SCOPE_PROPERTY + " "); //$NON-NLS-1$					
					} else {
						if (sparql.indexOf("DISTINCT") == -1) { //$NON-NLS-1$
							sparql.insert(sparql.indexOf(SELECT_SPARQL)
									+ SELECT_SPARQL.length() + 1, "DISTINCT "); //$NON-NLS-1$
						}
						sparql.insert(sparql.indexOf(WHERE_SPARQL) - 1, ETAG_SPARQL_VAR 
								+ " ?" //$NON-NLS-1$				
								+ BOOKMARK_PROPERTY + " ?" + BOOKMARK_ETAG_PROPERTY + " ?" + BOOKMARK_SCOPE_PROPERTY + " "); 
					}
					if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED_COMMENT) {
						sparql.insert(sparql.indexOf(WHERE_SPARQL) - 1, "?" + COMFEED_PROPERTY + " ?" + COMFEED_ETAG_PROPERTY + " "); //$NON-NLS-1$				
					}
					// The etag pattern becomes its own group, followed by UNION groups for public
					// bookmarks, private bookmarks created by the current user and, in
					// EXTENDED_COMMENT mode, the comment feed; each is inserted before the last
					// closing brace, so they appear in this order after the query's own patterns.
					sparql.insert(sparql.lastIndexOf(CLOSE_BRACKET_SPARQL), "    " + OPEN_BRACKET_SPARQL+ "\n     ?"+RESOURCE_PROPERTY+" " + "jazz:etag" + " " + ETAG_SPARQL_VAR + " . \n    "+CLOSE_BRACKET_SPARQL); //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$
					sparql.insert(
						sparql.lastIndexOf(CLOSE_BRACKET_SPARQL), 
							" UNION " 
							+ OPEN_BRACKET_SPARQL 
							+ "\n"
							+ "     ?" + BOOKMARK_PROPERTY + " nav:about ?" + RESOURCE_PROPERTY + " .\n" //$NON-NLS-1$ //$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$
							+ "     ?" + BOOKMARK_PROPERTY + " nav:scope \"public\" .\n" //$NON-NLS-1$
							+ "     ?" + BOOKMARK_PROPERTY + " nav:scope ?" + BOOKMARK_SCOPE_PROPERTY + " .\n" //$NON-NLS-2$
							+ "     ?" + BOOKMARK_PROPERTY + " jazz:etag ?" + BOOKMARK_ETAG_PROPERTY + " .\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ "    "
							+ CLOSE_BRACKET_SPARQL
							);
					sparql.insert( //$NON-NLS-1$
							sparql.lastIndexOf(CLOSE_BRACKET_SPARQL), 
							" UNION " 
							+ OPEN_BRACKET_SPARQL 
							+ "\n" 
							+ "     ?" + BOOKMARK_PROPERTY + " nav:about ?" + RESOURCE_PROPERTY + " .\n" //$NON-NLS-1$
							+ "     ?" + BOOKMARK_PROPERTY + " nav:scope \"private\" .\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ "     ?" + BOOKMARK_PROPERTY + " dc:creator <" + currentUser + "> .\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ "     ?" + BOOKMARK_PROPERTY + " nav:scope ?" + BOOKMARK_SCOPE_PROPERTY + " .\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ "     ?" + BOOKMARK_PROPERTY + " jazz:etag ?" + BOOKMARK_ETAG_PROPERTY + " .\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ "    "
							+ CLOSE_BRACKET_SPARQL);
					if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED_COMMENT) {
						sparql.insert(
								sparql.lastIndexOf(CLOSE_BRACKET_SPARQL),
								" UNION "
								+ OPEN_BRACKET_SPARQL 
								+ "\n" 
								+ "     ?" + COMFEED_PROPERTY + " comfeed:feedfor ?" + RESOURCE_PROPERTY + " .\n" //$NON-NLS-1$				
								+ "     ?" + COMFEED_PROPERTY + " jazz:etag ?" + COMFEED_ETAG_PROPERTY + " . \n"				
								+ "    "
								+ CLOSE_BRACKET_SPARQL);
					}				
				}
				
				// check if we need to adjust limit
				limitIndex = sparql.indexOf(check);
				// The LIMIT is multiplied because the UNION groups return separate rows for the
				// resource, its bookmarks and its feed: limit 100 becomes LIMIT 300 in EXTENDED
				// and 400 in EXTENDED_COMMENT. limit[0] stays unscaled and counts resources in
				// processQueryResults.
				if (limitIndex > -1)
				{
					int multiplier = 1;
					if (mode == MultiFetchUtil.MultiFetchSettings.MODE.BASIC)
					{
						multiplier = 1;
					}
					else if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED)
					{
						multiplier = 3;
					}
					else if (mode == MultiFetchUtil.MultiFetchSettings.MODE.EXTENDED_COMMENT)
					{
						multiplier = 4;
					}
					
					int value = limit[0];
					value *= multiplier;
					
					sparql.replace(limitIndex+check.length(), sparql.indexOf("\n", limitIndex), String.valueOf(value));
				}
				
				// put the resources into uri order
				int orderBy = sparql.indexOf(ORDER_BY_SPARQL);
				// When an ORDER BY lacks ?resource, ?resource becomes its first key; otherwise
				// ORDER BY ?resource is inserted before LIMIT when there is one, or appended,
				// keeping a resource's rows next to each other.
				if (orderBy > -1 && sparql.indexOf("?"+RESOURCE_PROPERTY, orderBy) < 0) {
					sparql.insert(orderBy + ORDER_BY_SPARQL.length() + 1, "?"+RESOURCE_PROPERTY + " "); //$NON-NLS-1$					
				} else if (limitIndex > -1) {
					sparql.insert(limitIndex, ORDER_BY_SPARQL + " ?"+RESOURCE_PROPERTY + "\n"); //$NON-NLS-1$
				} else {
					sparql.append(ORDER_BY_SPARQL + " ?"+RESOURCE_PROPERTY+"\n"); //$NON-NLS-1$
				}
				
				
			}
		}
		
		return sparql.toString();
	}

	
	/**
	 * Splits a form-style body into name and value pairs without URL-decoding. An & ends a value
	 * when it is outside double quotes and the text after it begins with a known parameter name;
	 * otherwise it stays in the value. Example: "query=a&b&mode=BASIC" gives query "a&b" and mode
	 * "BASIC". A repeated name keeps its last value.
	 */
	private Map<String,String> getQueryMap(String input) {
		boolean parseName = true;
		boolean parseVal = true;
		boolean inQuotes = false;
		String name = null;
		Map<String,String> paramMap = new HashMap<String,String>();
		StringBuffer val = new StringBuffer();		
		for (int i = 0; i < input.length(); i++ ) {
			if (parseName) {
				int nextIndex = input.indexOf('=',i);
				name = input.substring(i, nextIndex);				
				// The loop's increment then steps past the '=' to the first value character.
				i = nextIndex;
				parseName = false;
				parseVal = true;				
			} else if (parseVal) {
				// A quote preceded by a backslash does not toggle the quoted state.
				if (input.charAt(i) == '"' && input.charAt(i-1) != '\\') {
					inQuotes = !inQuotes;
				}
				if (input.charAt(i) == '&' && !inQuotes) {					
					if (i+1 < input.length()) {
						String upcomingString = input.substring(i+1);
						if (upcomingString.startsWith("query") ||
							upcomingString.startsWith("search") ||
							upcomingString.startsWith("properties") ||
							upcomingString.startsWith("namespaces") ||
							upcomingString.startsWith("describe") ||
							upcomingString.startsWith("mode") ||
							upcomingString.startsWith("fConstraint") ||
							upcomingString.startsWith("wConstraint")) {
							paramMap.put(name, val.toString());
							parseName = true;
							parseVal = false;
							val = new StringBuffer();
						} else {
							val.append(input.charAt(i));
						}
					} else {
						val.append(input.charAt(i));
					}											
				} else {
					val.append(input.charAt(i));					
				}
			}								
		}				
		
		// The last value has no closing separator, so it is stored here; an empty body stores an
		// empty value under the null name.
		if (parseVal) {
			paramMap.put(name, val.toString());
		}
		
		return paramMap;
	}
	
	/**
	 * This service requires license check
	 */
	@Override
	public boolean requiresLicenseCheck() {
		// Requests to this service go through the license check.
		return true;
	}
}
