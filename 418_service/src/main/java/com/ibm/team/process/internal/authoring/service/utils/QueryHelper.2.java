/*
 * Answers questions about process-authoring resources by building SPARQL text, running it through
 * the JFS client and reading the XML reply through QueryResultModel bindings matched by variable
 * name. It answers whether a resource's owner lies in the practice library storage, which
 * practices or process descriptions match a keyword, and what owns a process description or
 * practice. Keyword search first fetches text-content URIs from the search service, then maps them
 * to owning resources through SPARQL in batches of ten. Each request forwards the caller's
 * If-Modified-Since header when jfsClient has a request, and each response goes to
 * finalizeResponse with its errors ignored.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IFeed;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Query helpers that check library ownership, run full-text searches and read
 * process description and practice hierarchies through SPARQL queries.
 */
public class QueryHelper {

	/**
	 * Static lookup shared by every caller of getIndexProperty; a key with no entry yields null
	 * there.
	 */
	private static final Map<String, String> sysPropToIndexPropMap = new HashMap<>();

	/**
	 * Checks if the given resource is library owned.
	 * A practice library always is; resources that are no practice, practice element,
	 * attachment, process description or content never are. For the others, returns true
	 * iff the owner practice or owner process description found by the query lies within
	 * the practice library storage.
	 */
	public static boolean isLibraryOwned(String resourceUri,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String sparql = null;
		// The checks run in this order and the first match picks the query, so a URI for which
		// several of these predicates hold is handled as the earliest one.
		if (jfsClient.isPractice(resourceUri)) {
			sparql = getLibraryOwnedSparqlForPractice(resourceUri);
		} else if (jfsClient.isPracticeElement(resourceUri) || jfsClient.isAttachment(resourceUri)) {
			sparql = getLibraryOwnedSparqlForPracticeElement(resourceUri);
		} else if (jfsClient.isProcessDescription(resourceUri)) {
			sparql = getLibraryOwnedSparqlForProcessDescription(resourceUri);
		} else if (jfsClient.isContent(resourceUri)) {
			sparql = getLibraryOwnedSparqlForContent(resourceUri, jfsClient);
		} else if (jfsClient.isPracticeLibrary(resourceUri)) {
			// Returned before any query is run, so no response needs finalizing on this path.
			return true;
		} else {
			// Any other resource is not library owned
			return false;
		}

		HttpResponse queryResponse = null;
		try {
			// The caller's If-Modified-Since value, when present, is handed to the query; with no
			// current request it stays null.
			String modifiedSince = null;
			if (jfsClient.getRequest() != null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
			// Any status but 200, 304 included, fails the call with the response body as the
			// exception message.
			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(
						queryResponse.getEntity(), "UTF-8"));
			}
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			// initialize returns an exception instead of throwing one; a non-null result is
			// wrapped and thrown here.
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			// Stays false when the feed is null or has no entries.
			boolean result = false;
			IFeed feed = model.getFeed();
			if (feed != null) {
				List<IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					String practiceOwnerUrl = null;
					String processDescriptionOwnerUrl = null;
					IQueryResult.IResultEntry entry = entries.get(0);
					// Note that we are getting only the first entry, there is
					// possibility that the resource has multiple values for
					// some property and the query return multiple entries
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name == null) {
							continue;
						}
						// Only bindings named pOwner and pdOwner are read; other names are
						// ignored, and a name seen twice keeps its last value.
						if (name.equals("pOwner")) {
							practiceOwnerUrl = binding.getUri();

						} else if (name.equals("pdOwner")) {
							processDescriptionOwnerUrl = binding.getUri();
						}
					}

					String libraryUrlPrefix = new StringBuilder(
							String.valueOf(jfsClient
									.getPracticeLibraryStorageURL())).append(
							'/').toString();
					// Either owner inside the library storage is enough; a null owner simply fails
					// its half of the test.
					result = (processDescriptionOwnerUrl != null && processDescriptionOwnerUrl
							.startsWith(libraryUrlPrefix))
							|| (practiceOwnerUrl != null && practiceOwnerUrl
									.startsWith(libraryUrlPrefix));

				}
			}
			return result;
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			// Runs on every exit once a response was obtained, including a thrown exception; a
			// failure while finalizing is swallowed so it cannot replace the method's own result
			// or exception.
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Returns the index property mapped to the given property name, or null when the map has no
	 * entry for it.
	 */
	public static String getIndexProperty(String prop) {
		return sysPropToIndexPropMap.get(prop);
	}

	/**
	 * Percent-encodes characters that may not appear inside a SPARQL <...> IRI: every char up to
	 * 0x20 (controls and space) and the listed characters, each as % plus two uppercase hex digits
	 * of its code. All other chars, non-ASCII included, pass through, so "a b<c" becomes
	 * "a%20b%3Cc". A null value becomes the text "null" through String.valueOf.
	 */
	private static String encodeIriText(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Finds practices whose text content matches the keyword, restricted to the practice storage
	 * area.
	 */
	public static List<ElementView> searchPractices(String keyword,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return doFullTextSearch(keyword, jfsClient.getPracticeStorageURL(),
				jfsClient);
	}

	/**
	 * Same search as searchPractices, restricted to the process description storage area.
	 */
	public static List<ElementView> searchProcessDescriptions(String keyword,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return doFullTextSearch(keyword,
				jfsClient.getProcessDescriptionStorageURL(), jfsClient);
	}

	/**
	 * Puts a backslash before each character the full-text query syntax treats as an operator so
	 * it is matched literally; for example "C++ (draft)" becomes "C\+\+ \(draft\)". Other
	 * characters, spaces included, are copied unchanged, and a null argument throws
	 * NullPointerException.
	 */
	public static String escapeFullTextSearchQuery(String searchQuery) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < searchQuery.length(); i++) {
			char c = searchQuery.charAt(i);
			if (c == '\\' || c == '+' || c == '-' || c == '!' || c == '('
					|| c == ')' || c == ':' || c == '^' || c == '[' || c == ']'
					|| c == '"' || c == '{' || c == '}' || c == '~' || c == '*'
					|| c == '?' || c == '|' || c == '&') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Phase one asks the search service for text-content resources containing the keyword; phase
	 * two turns those URIs into owning resources under storageArea through getSearchResult.
	 * Returns an empty list for a null keyword or no hits, and otherwise the views in first-seen
	 * order with each resource URI at most once. Failures other than ProcessAuthoringException are
	 * wrapped in one.
	 */
	private static List<ElementView> doFullTextSearch(String keyword,
			String storageArea, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String queryUrl;
		HttpResponse queryResponse = null;
		List<String> textContentResources = new ArrayList<String>();
		try {
			if (keyword == null) {
				return Collections.emptyList();
			}
			// Escaping comes before the quotes are added, so an embedded double quote is sent as
			// \" and cannot close the phrase early; the quoted text is then URL-encoded as UTF-8.
			keyword = escapeFullTextSearchQuery(keyword);
			String encodedQuery = URLEncoder.encode(
					new StringBuilder("\"").append(keyword).append("\"")
							.toString(), "UTF-8");

			// The q value is the encoded phrase, while the isPartOf parameter name and the
			// text-content storage URL are appended without encoding.
			queryUrl = new StringBuilder(String.valueOf(jfsClient.getRootServicesUtil()
					.getSearchService())).append("?q=").append(encodedQuery)
					.append("&http://purl.org/dc/terms/isPartOf=").append(
							jfsClient.getTextContentStorageURL()).toString();

			String modifiedSince = null;
			if (jfsClient.getRequest() != null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}			
			// Headers stay null when there is no If-Modified-Since value, and otherwise hold just
			// that one header for the GET.
			List<? extends Header> headers = null;
			if(modifiedSince!=null){
				headers = Collections.singletonList(new BasicHeader("If-Modified-Since", modifiedSince));				
			}
			queryResponse = jfsClient.getOrHeadResource(queryUrl, "*/*", headers, HttpConstants.HttpMethod.GET);									

			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");

			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IFeed resultFeed = model.getFeed();
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				for (IResultEntry entry : entries) {
					// Each entry contributes only its entry URI, in feed order.
					textContentResources.add(entry.getEntryUri());
				}
			}
		} catch (Exception e) {
			// A ProcessAuthoringException raised above passes through unchanged; any other
			// exception is wrapped so callers handle one type.
			if (e instanceof ProcessAuthoringException) {
				throw (ProcessAuthoringException) e;
			}
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}

		// Returns early when the search found nothing, skipping the batching below.
		if (textContentResources.isEmpty()) {
			return Collections.emptyList();
		}

		try {
			// Each SPARQL query carries at most max URIs in its FILTER. count tracks URIs in the
			// current batch and remainCount those not yet flushed, so the last, shorter batch is
			// flushed when count reaches remainCount. For 23 URIs the flushes come at 10
			// (remainCount 23 to 13), 10 (13 to 3) and 3 (3 to 0).
			int max = 10;
			List<String> queryURIs = new ArrayList<String>();
			StringBuffer filter = new StringBuffer();
			int count = 0;
			int remainCount = textContentResources.size();
			List<ElementView> results = new ArrayList<ElementView>();
			Set<String> resourceURIs = new HashSet<String>();
			for (String uri : textContentResources) {
				if (count > 0) {
					filter.append(" || ");
				}
				// Builds a disjunction such as ?content = <u1> || ?content = <u2>; each URI is
				// IRI-encoded so it cannot break out of the angle brackets.
				filter.append("?content = <").append(encodeIriText(uri)).append(">");
				queryURIs.add(uri);
				count++;

				if (count == max || count == remainCount) {
					List<ElementView> views = getSearchResult(filter.toString(),
							storageArea, jfsClient);
					// resourceURIs spans all batches, so a resource reached through text content
					// in more than one batch is kept once, at its first position.
					for (ElementView elementView : views) {
						String resourceUri = elementView.getUri();
						if (!resourceURIs.contains(resourceUri)) {
							resourceURIs.add(resourceUri);
							results.add(elementView);
						}
					}
					// Resetting count starts the next batch; without it the next filter would
					// begin with " || ".
					remainCount -= count;
					count = 0;
					filter = new StringBuffer();
				}
			}
			return results;
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException) {
				throw (ProcessAuthoringException) e;
			}
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Runs one SPARQL query for a FILTER built by doFullTextSearch and returns one view per
	 * distinct resource found, or an empty list when the feed has no entries.
	 */
	private static List<ElementView> getSearchResult(String filter,
			String storageArea, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		HttpResponse queryResponse = null;
		try {
			// Selects resources in storageArea that have one of the filtered text contents and an
			// owner inside the practice library storage, with the content's language and title
			// required and its description optional. storageArea and the filter are spliced in by
			// plain text replacement, so each must already be valid inside the query.
			String sparql = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\nPREFIX dc: <http://purl.org/dc/terms/>\nSELECT ?resource ?language ?title ?description\nWHERE {\n ?resource jtp:text-content ?content.\n ?resource dc:isPartOf <${storage-area}>.\n ?resource jtp:owner ?owner.\n ?owner dc:isPartOf <${owner-storage-area}>.\n ?content dc:language ?language.\n ?content dc:title ?title.\n OPTIONAL { ?content dc:description ?description }.\n FILTER ( ${uri-filter} )\n}"
					.replace("${storage-area}", storageArea).replace(
							"${uri-filter}", filter);
			// A null library storage URL makes replace throw NullPointerException, which the catch
			// below wraps.
			sparql = sparql
					.replace("${owner-storage-area}",jfsClient.getPracticeLibraryStorageURL());
			String modifiedSince = null;
			if (jfsClient.getRequest() != null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}			
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8");
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8");
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			IFeed resultFeed = model.getFeed();
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				Set<String> resourceURIs = new HashSet<String>();
				List<ElementView> views = new ArrayList<ElementView>();
				for (IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name == null) {
							continue;
						}
						if (name.equals("resource")) {
							String uri = binding.getUri();
							// A resource can come back on several rows, one per combination of
							// values; the first row wins, and a later row for the same URI breaks
							// out before setUri so the check below does not add it.
							if (resourceURIs.contains(uri)) {
								break;
							}
							resourceURIs.add(uri);
							view.setUri(uri);
						} else if (name.equals("language")) {
							view.setLanguage(binding.getLexicalValue());
						} else if (name.equals("title")) {
							view.setTitle(binding.getLexicalValue());
						} else if (name.equals("description")) {
							view.setDescription(binding.getLexicalValue());
						}
					}
					// Rows with no resource binding, or repeats cut off by the break, leave the
					// view without a URI and are dropped.
					if (view.getUri() != null) {
						views.add(view);
					}
				}
				return views;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException) {
				throw (ProcessAuthoringException) e;
			}
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}
		// Reached only when the feed has no entries; a non-empty feed returns from inside the try.
		return Collections.emptyList();
	}

	/**
	 * Looks up the owner and shared flag of the process description with this id in process
	 * description storage. Returns null when the query has no rows; otherwise a HierarchyView
	 * whose descriptionOwner is the ?owner URI and which is marked shared only when ?shared reads
	 * exactly "true".
	 */
	public static HierarchyView getProcessDescriptionHierarchy(
			String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		// The id is IRI-encoded before it is appended, so an id such as "my pd" yields the storage
		// URL followed by "/my%20pd".
		String resourceUri = new StringBuilder(
				String.valueOf(jfsClient.getProcessDescriptionStorageURL())).append('/').append(
				encodeIriText(resourceId)).toString();
		// The FILTER limits matches to that one resource; ?shared is OPTIONAL so a description
		// without the property still returns its owner.
		String SPARQL_GET_HIERARCHY = new StringBuilder(
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\nPREFIX dc: <http://purl.org/dc/terms/>\nSELECT ?owner ?shared\nWHERE {\n ?resource jtp:owner ?owner.\n ?resource dc:isPartOf <")
				.append(jfsClient.getProcessDescriptionStorageURL())
				.append('>').append(
						".\n OPTIONAL { ?resource jtp:shared ?shared }")
				.append(".\n FILTER ( ?resource = <")
				.append(resourceUri).append("> )\n").append(
						"}")
				.toString();
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = null;
			if (jfsClient.getRequest() != null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}			
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);
			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(
						queryResponse.getEntity(), "UTF-8"));
			}
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			HierarchyView result = null;
			IFeed feed = model.getFeed();
			if (feed != null) {
				List<IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					// Note that we are getting only the first entry, there is
					// possibility that the resource has multiple values for
					// some property and the query return multiple entries
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name == null) {
							continue;
						}
						if (name.equals("owner")) {
							result.setDescriptionOwner(binding.getUri());

						} else if (name.equals("shared")) {
							// Compared as text: a lexical value other than "true", such as "false"
							// or "1", does not set shared.
							if (binding.getLexicalValue().equals("true")) {
								result.setShared(true);
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Looks up a practice's owning process description, that description's own owner, and a shared
	 * flag. Returns null when no rows match; only the first row is read.
	 */
	public static HierarchyView getPracticeHierarchy(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		String resourceUri = new StringBuilder(
				String.valueOf(jfsClient.getPracticeStorageURL())).append('/').append(
				encodeIriText(resourceId)).toString();
		// The first UNION branch binds ?owner (the practice's owner), ?owner2 (the owner's owner)
		// and, optionally, the owner's ?shared flag; the second matches only when the practice
		// itself has jtp:shared 'true' and binds just ?shared. A row from the second branch
		// carries no owners, so which branch supplies the row read by entries.get(0) decides what
		// gets filled in.
		String SPARQL_GET_HIERARCHY = new StringBuilder(
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\nPREFIX dc: <http://purl.org/dc/terms/>\nSELECT ?owner ?owner2 ?shared\nWHERE {{\n ?resource jtp:owner ?owner.\n OPTIONAL { ?owner jtp:shared ?shared }.\n ?owner jtp:owner ?owner2.\n ?resource dc:isPartOf <")
				.append(jfsClient.getPracticeStorageURL()).append(
						'>')
				.append(".\n FILTER ( ?resource = <")
				.append(resourceUri)
				.append("> )\n")
				.append("} UNION {\n")
				.append(
						" ?resource jtp:shared ?shared")
				.append(
						".\n ?resource jtp:shared 'true'")
				.append(".\n ?resource dc:isPartOf <").append(
						jfsClient.getPracticeStorageURL()).append('>')
				.append(".\n FILTER ( ?resource = <")
				.append(resourceUri)
				.append("> )\n")
				.append("}}")
				.toString();
		HttpResponse queryResponse = null;
		try {
			String modifiedSince = null;
			if (jfsClient.getRequest() != null) {
				modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");
			}			
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_HIERARCHY, modifiedSince);
			if (queryResponse.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(
						queryResponse.getEntity(), "UTF-8"));
			}
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8");
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			HierarchyView result = null;
			IFeed feed = model.getFeed();
			if (feed != null) {
				List<IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					result = new HierarchyView();
					IQueryResult.IResultEntry entry = entries.get(0);
					// Note that we are getting only the first entry, there is
					// possibility that the resource has multiple values for
					// some property and the query return multiple entries
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name == null) {
							continue;
						}
						// From that first row, owner fills processDescription and owner2 fills
						// descriptionOwner; a missing binding leaves its field unset.
						if (name.equals("owner")) {
							result.setProcessDescription(binding.getUri());
						} else if (name.equals("owner2")) {
							result.setDescriptionOwner(binding.getUri());

						} else if (name.equals("shared")) {
							if (binding.getLexicalValue().equals("true")) {
								result.setShared(true);
							}
						}
					}
				}
			}
			return result;
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

}
