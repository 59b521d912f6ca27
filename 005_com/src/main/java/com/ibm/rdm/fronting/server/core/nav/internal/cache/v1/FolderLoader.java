package com.ibm.rdm.fronting.server.core.nav.internal.cache.v1;

import com.google.common.base.Function;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.FolderUtil;
import com.ibm.rdm.fronting.server.common.folder.Folders;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.Literal;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible executing all the queries episodes (child and grand child queries) needed to return a FolderTreeCacheValue. This class should just be called inside of the
 * {@link FolderTreeCache} and not used stand alone.
 */
public class FolderLoader extends CacheLoader<String, FolderTreeCacheValue> {
	public static final Log fetchLogger = LogFactory.getLog(FolderLoader.class);

	private static final int DEFAULT_CHILD_FOLDER_PAGE_SIZE = 250;
	/**
	 * The rpt rql configuration uri
	 */
	private String configurationUri;
	/**
	 * The internal child folder page size
	 */
	private Integer internalChildFolderPageSize = DEFAULT_CHILD_FOLDER_PAGE_SIZE;
	/**
	 * Read once at construction, so a log level change afterwards does not affect this loader's
	 * debug output.
	 */
	private boolean debug = fetchLogger.isDebugEnabled();

	/**
	 * The constructor
	 * 
	 * @param configurationUri
	 *            , the rpt rql configuration uri
	 */
	public FolderLoader(String configurationUri) {
		this.configurationUri = configurationUri;
	}

	/**
	 * Poll the Search Index
	 * 
	 * @param folderUrl
	 */
	private void pollIndexer(String folderUrl) {
		if (debug) {
			debugPollingIndexer(folderUrl);
		}
		IIndexingHelper indexingHelper = (IIndexingHelper) Activator
				.getInstance().getService(IIndexingHelper.class);
		// Blocks the cache load until the RDF index has caught up to the current time; the wait
		// has no time limit.
		indexingHelper.waitForIndexing();

		if (debug) {
			debugFetchMessage("[POLL INDEXER] Done polling indexer");
		}
	}

	/**
	 * Set the HasChildren flag on the {@link Folder}s returned by the grand children query.
	 * 
	 * @param folderUrl
	 * @param childFolderMap
	 * @param queryResponse
	 */
	private void setGrandchildrenFlagsFromQueryResult(String folderUrl, Map<String, Folder> childFolderMap, IServiceResponse queryResponse) {
		String contentType = queryResponse.getContentType();
		// Only Atom query responses are read; any other content type leaves every hasChildren flag
		// unchanged.
		if (contentType != null && contentType.contains(HttpContentTypes.AtomXml.getMimeType())) {
			QueryResults adapter = (QueryResults) queryResponse.getAdapter(QueryResults.class);
			List<Result> results = adapter.getResults();

			for (Result result : results) {
				// The VALUES clause limits ?parent to this page's folders, so this lookup relies
				// on childFolderMap being keyed by the folder URIs written into the query.
				String folderWithChildren = getProperty(result, "parent");
				Folder f = childFolderMap.get(folderWithChildren);
				// Flags are only ever set to true here, so results from successive pages
				// accumulate on the shared map.
				f.setHasChildren(true);
			}

			if (debug) {
				debugGrandChildrenResults(folderUrl, childFolderMap, results);
			}
			return;
		}

	}

	/**
	 * Returns a SPARQL query that can be used to fetch the children folder of the specified folder
	 * 
	 * @param parentFolderUrl
	 * @return
	 */
	private String getChildrenQuery(String parentFolderUrl) {

		StringBuilder queryBuilder = new StringBuilder();
		// Title and process area are required patterns, so a folder lacking either is not
		// returned; description is OPTIONAL and may come back null. DISTINCT removes identical
		// rows only, so a folder with two titles still yields two rows.
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n")
				.append("PREFIX ns: <http://com.ibm.rdm/navigation#>\n")
				.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n")
				.append("PREFIX dc: <http://purl.org/dc/terms/>\n")
				.append("PREFIX jts: <http://galbenia.net/xmlns/foundation/1.0/>\n")
				.append("SELECT DISTINCT ?resource ?title ?description ?processArea \n ")
				.append("WHERE {")
				.append(new StringBuilder().append("    ?resource ns:parent <").append(encodeIri(parentFolderUrl)).append("> .\n").toString())
				.append("    ?resource rdf:type <http://com.ibm.rdm/navigation#folder> .\n")
				.append("    ?resource dc:title ?title .\n")
				.append("    ?resource rm:processArea ?processArea .\n")
				.append("\t OPTIONAL {")
				.append("    \t?resource dc:description ?description .\n")
				.append("\t }\n")
				.append("}\n");

		return queryBuilder.toString();
	}

	/**
	 * Create the Grand children query using the sparql <code>FILTER EXISTS</code> statement.
	 * 
	 * @param folders
	 *            , folders to get the grand children of
	 * @return
	 */
	private String queryForGrandChildren(Collection<Folder> folders) {
		StringBuilder queryBuilder = new StringBuilder();
		Iterator<Folder> folderItr = folders.iterator();
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
		queryBuilder.append("PREFIX nav: <http://com.ibm.rdm/navigation#>\n");
		queryBuilder.append("SELECT ?parent\n");
		queryBuilder.append("WHERE {\n");
		queryBuilder.append("   VALUES ?parent {\n");

		while (folderItr.hasNext()) {
			// Each URI is percent-encoded before it goes between angle brackets, so it cannot
			// close the IRI early.
			queryBuilder.append("   <").append(encodeIri(folderItr.next().getAbout())).append(">\n");
		}
		queryBuilder.append("   }\n");
		// FILTER EXISTS yields one row per listed parent that has at least one child folder,
		// however many children it has. An empty collection gives an empty VALUES block, which
		// matches nothing.
		queryBuilder.append("   FILTER EXISTS {\n");
		queryBuilder.append("     ?child nav:parent ?parent .\n");
		queryBuilder.append("     ?child rdf:type <http://com.ibm.rdm/navigation#folder> .\n");
		queryBuilder.append("   }\n");
		queryBuilder.append("}\n");
		return queryBuilder.toString();
	}

	/**
	 * Percent-encode the characters that may not appear inside a SPARQL IRI reference
	 * 
	 * @param iri
	 * @return
	 */
	private static String encodeIri(String iri) {
		if (iri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(iri.length());
		for (int i = 0; i < iri.length(); i++) {
			char c = iri.charAt(i);
			// Control characters, space and the characters IRIs forbid become %XX with uppercase
			// hex: a space becomes %20 and '<' becomes %3C. '%' itself and non-ASCII characters
			// pass unchanged, so input that is already encoded is not encoded twice.
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Grab the property from the result
	 * 
	 * @param result
	 * @param property
	 * @return
	 */
	private String getProperty(Result result, String property) {
		Binding binding = result.getBindingByName(property);

		String retVal = null;
		if (binding != null) {
			// A missing binding, a null literal, or a binding type without a case all yield null.
			switch (binding.getBindingType()) {
			case URI:
				retVal = binding.getUri();
				break;
			case LITERAL:
				Literal literal = binding.getLiteral();
				if (literal != null) {
					retVal = literal.getContent();
				}
				break;
			case BNODE:
				retVal = binding.getBnode();
				break;
			}
		}
		return retVal;
	}

	/**
	 * Returns all the folders responses in a {@code Folders} object
	 * 
	 * @param r
	 * @return
	 */
	private Folders getFoldersFromResponse(ServiceResponse r, String parentFolderUri) {
		Folders folders = new Folders();
		String ct = r.getContentType();
		// Atom responses carry SPARQL results, one folder per row, each given parentFolderUri as
		// its parent; a missing results adapter yields an empty Folders.
		if (ct != null && ct.contains(HttpContentTypes.AtomXml.getMimeType())) {
			QueryResults adapter = r.getAdapter(QueryResults.class);
			if (adapter == null)
				return folders;
			List<Result> results = adapter.getResults();
			List<Folder> folderList = Lists.newArrayList();
			for (Result result : results) {
				String resource = getProperty(result, "resource");
				Folder newFolder = new Folder().setAbout(resource).setTitle(getProperty(result, "title"))
						.setDescription(getProperty(result, "description")).setProcessArea(getProperty(result, "processArea")).setParent(parentFolderUri);

				folderList.add(newFolder);
			}

			folders.getFolder().addAll(folderList);
			return folders;
		} else {
			// Any other content type is read as a single serialized folder and returned as a
			// one-element list.
			Folder deserializeFolder = FolderUtil.deserializeFolder(r.getAdapter(InputStream.class));
			folders.getFolder().add(deserializeFolder);
			return folders;
		}
	}

	/*********************************************************************
	 * 
	 * LOGGING METHODS
	 *********************************************************************/
	/**
	 * Log to the debugger that we are paginating to make the grand children query to a set size.
	 * 
	 * @param folderUrl
	 *            , the folder url used when pulling the children
	 */
	private void debugInternalChildPaginParamSet(String folderUrl) {
		StringBuilder logMsg = new StringBuilder();
		logMsg.append(new StringBuilder("[GET CHILDREN INTERNAL CHILD PAGE SIZE] Folder [")
				.append(folderUrl)
				.append("] Child page size = ")
				.append(internalChildFolderPageSize)
				.append(".")
				.toString());
		fetchLogger.debug(logMsg);
	}

	/**
	 * Log all the child folders
	 * 
	 * @param folderUrl
	 *            , the folder url used when pulling the children
	 * @param folders
	 *            , the children folders
	 */
	private void debugChildFolders(String folderUrl, Folders folders) {
		StringBuilder logMsg = new StringBuilder();
		logMsg.append(new StringBuilder("[CHILD FOLDER QUERY] folder [").append(folderUrl)
				.append("] Child query returned ").append(folders.getFolder().size())
				.append(" children:\n").toString());
		for (Folder childFolder : folders.getFolder()) {
			logMsg.append(new StringBuilder("\t - [").append(childFolder.getAbout()).append("]\n").toString());
		}
		fetchLogger.debug(logMsg);
	}

	/**
	 * Log that we are polling the indexer
	 * 
	 * @param folderUrl
	 *            , the folder url used when pulling the children
	 */
	private void debugPollingIndexer(String folderUrl) {
		StringBuilder logMsg = new StringBuilder();
		logMsg.append("[POLL INDEXER] folder [").append(folderUrl).append("]");
		fetchLogger.debug(logMsg);
	}

	/**
	 * Log all the result url's from a grand children query
	 * 
	 * @param folderUrl
	 *            , the folder url used when pulling the children
	 * @param childFolderMap
	 *            , the children folders of folderUrl
	 * @param results
	 *            , the query results of the grand children query
	 */
	private void debugGrandChildrenResults(String folderUrl, Map<String, Folder> childFolderMap, List<Result> results) {
		// Lists.transform is a lazy view, so getProperty runs again on every contains call below;
		// this only happens with debug logging on.
		List<String> resultUrls = Lists.transform(results, new Function<Result, String>() {
			@Override
			public String apply(Result r) {
				return getProperty(r, "parent");
			}
		});

		StringBuilder logMsg = new StringBuilder();
		logMsg.append(new StringBuilder("[GRANDCHILD FOLDER QUERY] Folder [").append(folderUrl)
				.append("] Grandchild query returned ").append(results.size())
				.append(" hits:\n").toString());
		for (String childFolderUrl : childFolderMap.keySet()) {
			logMsg.append("\t - ");
			if (resultUrls.contains(childFolderUrl)) {
				logMsg.append("(Returned in this page ->) ");
			}
			logMsg.append(new StringBuilder("[").append(childFolderUrl).append("] hasChildren = ")
					.append(childFolderMap.get(childFolderUrl).getHasChildren()).append("\n").toString());
		}
		fetchLogger.debug(logMsg);
	}

	/**
	 * Log that we are currently paginating
	 * 
	 * @param folderUrl
	 *            , the folder url used when pulling the children
	 * @param totalPages
	 *            , the total number of page
	 * @param processedPages
	 *            , the current page number
	 */
	private void debugPagedGrandchildrenRequest(String folderUrl, int totalPages, int processedPages) {
		StringBuilder logMsg = new StringBuilder();
		logMsg.append(new StringBuilder("[GRANDCHILD FOLDER QUERY] Folder [").append(folderUrl)
				.append("], Processed Page  ").append(processedPages)
				.append("/").append(totalPages)
				.append(".").toString());
		fetchLogger.debug(logMsg);
	}

	/**
	 * Log a message
	 * 
	 * @param msg
	 *            , the string message
	 */
	private void debugFetchMessage(String msg) {
		fetchLogger.debug(msg);
	}

	/**
	 * Load the {@link FolderTreeCacheValue} for this key
	 * 
	 * @param key
	 *            , the location url
	 * @return
	 */
	@Override
	public FolderTreeCacheValue load(String key) throws Exception {
		// Before we execute the query we must force the indexer to pick up any recent changed (otherwise the query results might not reflect these changes).
		pollIndexer(key);

		// pull the child folder of the location
		String queryForChildFolders = getChildrenQuery(key);

		// Query params (we must use -1 pagesize to get ALL the folders back from the query service)
		QueryParams queryParams = new QueryParams()
				.setConfigurationUri(configurationUri)
				.setPreauthorizedUser()
				.setQuery(queryForChildFolders)
				.setSize(-1);

		if (debug) {
			debugFetchMessage("[CHILD FOLDER QUERY] About to run query to get the child folders");
		}
		IServiceRequest queryForChildren = IQueryService.QUERY.create(queryParams);
		IServiceResponse response = queryForChildren.execute();
		if (debug) {
			debugFetchMessage("[CHILD FOLDER QUERY] Completed to get the child folders");
		}

		// Every child folder built from the response records key as its parent.
		Folders folders = getFoldersFromResponse((ServiceResponse) response, key);
		if (debug) {
			debugChildFolders(key, folders);
		}

		// Initialize the folderPojo
		FolderTreeCacheValue folderPojo = new FolderTreeCacheValue().setLocationURI(key).setFolders(folders);

		// It is possible that we might not have any child folders
		if (debug) {
			debugFetchMessage("[GRANDCHILD FOLDER QUERY] About to start grandchildren query(ies)");
		}

		// Get the child folder map
		Map<String, Folder> childFolderMap = folderPojo.getFolders().getFolderMap();

		// No grandchildren queries are sent when the folder has no child folders, so an empty
		// VALUES block is never built here.
		if (childFolderMap.size() > 0) {

			if (debug) {
				debugInternalChildPaginParamSet(key);
			}

			// partition the list of child folders by page size
			List<List<Folder>> childPartitions = Lists.partition(Lists.newArrayList(childFolderMap.values()), internalChildFolderPageSize);
			int totalPages = childPartitions.size();
			int processedPages = 0;

			// paginate through the results
			for (List<Folder> childFolderList : childPartitions) {

				// Grab the grand children query
				String queryForGrandchildren = queryForGrandChildren(childFolderList);
				// The page number logged here counts from zero; the progress message after the
				// query reports completed pages from one.
				if (debug) {
					debugFetchMessage(new StringBuilder("[GRANDCHILD FOLDER QUERY] Running grandchildren query for page: ")
							.append(processedPages).toString());
				}

				// Construct the params
				QueryParams params = new QueryParams()
						.setConfigurationUri(configurationUri)
						.setPreauthorizedUser();
				params.setQuery(queryForGrandchildren)
						.setSize(-1);
				params.setProjectContext("globalProjectContext");
				
				// Execute query request
				IServiceResponse r = IQueryService.QUERY.create(params).execute();

				// Set the hasChildren flag on the child folders that have grandchildren
				setGrandchildrenFlagsFromQueryResult(key, childFolderMap, r);

				// increment the processed pages number
				processedPages++;

				// Debug statements
				if (debug) {
					debugPagedGrandchildrenRequest(key, totalPages, processedPages);
				}
			}
		}
		if (debug) {
			debugFetchMessage("[GRANDCHILD FOLDER QUERY] Completed grandchildren query(ies)");
		}

		return folderPojo;
	}
}
