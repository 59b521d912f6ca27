/*
 * Runs SPARQL queries through the given client to find ownership and membership links among
 * process descriptions, practices, practice elements, text contents and attachments, and returns
 * the results as maps, lists or single URIs. Each method that runs a query follows the same steps:
 * it builds the query text with caller-supplied IRIs passed through iri, sends it with
 * runSparqlQuery, turns any non-200 reply into an exception carrying the body, parses the body
 * into a QueryResultModel, walks the bindings, and releases the response in finally. The
 * getAllStorageResourceURLs methods chain these lookups, going down from a process description to
 * its practices and from each practice to its elements. No state is kept between calls.
 */
package com.ibm.team.process.internal.authoring.service.utils;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IFeed;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers only; each call is given the client, which supplies the storage URLs, the current
 * request, the query endpoint and the URI converter.
 */
public class QueryHelper {

	/**
	 * Percent-encodes the characters that may not appear inside a SPARQL IRI reference.
	 */
	private static String iri(String value) {
		// The parameter is typed String, so String.valueOf(Object) is chosen and a null value
		// becomes the text "null"; the loop never sees null.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Control characters, space and the listed delimiters become a percent sign plus two
			// uppercase hex digits, and every other character, including non-ASCII, is copied
			// unchanged. For example "a b<c" becomes "a%20b%3Cc", since space is 0x20 and '<' is
			// 0x3C.
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) //$NON-NLS-1$
				sb.append(String.format("%%%02X", Integer.valueOf(c))); //$NON-NLS-1$
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 *
	 * @param predicates array of RDF predicates of interest
	 * @param subjectURIs list of resource URIs
	 * @param jfsClient
	 * @return Key = resource URI in collection, value = map of predicate/property values
	 * @throws ProcessAuthoringException
	 */
	public static Map<String /* resourceURL */, Map<String /* predName */, String /* propVal */>> getProperties(
			String[] predicates,
			Collection<String> subjectURIs,
			AbstractProcessAuthoringJfsClient jfsClient
	) throws ProcessAuthoringException {
		
		// Rows of the result are keyed below by the binding named resource, so the query built
		// here must select it for the keys to be non-null.
		String sparql = createSparql(predicates, subjectURIs);
		HttpResponse response = null;
		try {
			// Forwards the caller's If-Modified-Since header when an incoming request is
			// available; when there is no request, null is passed instead.
			String ifModifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
			response = jfsClient.runSparqlQuery(sparql, ifModifiedSince);
			// Any status other than 200, including 304, becomes an exception whose message is the
			// response body read as UTF-8.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
        		String msg = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.name());
        		throw new ProcessAuthoringException(msg);
        	}
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			QueryResultModel queryResultModel = new QueryResultModel();
			// initialize reports a parse failure by returning the exception instead of throwing
			// it, so the result must be checked before the feed is read.
			Exception error = queryResultModel.initialize(responseBody);				
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			IFeed feed = queryResultModel.getFeed();
			List<IResultEntry> resultEntries = feed.getEntries();
			// An empty feed yields Collections.emptyMap(), which callers cannot modify; a
			// non-empty feed yields a mutable HashMap.
			if (resultEntries.size() > 0) {
				// resource URI --> map of predicate/property value
				Map<String /* resourceURL */, Map<String /* predName */, String /* propVal */>> resourceProperties = new HashMap<String, Map<String, String>>();
				for (IResultEntry entry : resultEntries) {
					List<IBinding> bindings = entry.getBindings();
					// uri stays null when a row has no resource binding, and that row's properties
					// are then stored under a null key, which HashMap accepts.
					String uri = null;
					Map<String,String> properties = new HashMap<String,String>();
					for(IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							// Example: a row binding resource=<r1> and title="Draft" produces {r1
							// -> {title -> Draft}}. A binding with no lexical value stores its URI
							// as the value.
							if(name.equals("resource")) {
								uri = binding.getUri();
							}
							else {
								String value = binding.getLexicalValue();
								if (value == null) {
									value = binding.getUri();
								}
								properties.put(name, value);
							}
						}
					}
					// A later row with the same resource URI replaces the earlier row's map, so
					// only the last row's properties are kept for that resource.
					resourceProperties.put(uri, properties);
				}
				return resourceProperties;
			}
			
			return Collections.emptyMap();
		}
		catch(Exception e) {
			// Wraps every other failure, runtime exceptions included, so callers only ever see
			// ProcessAuthoringException from this method.
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			else
				throw new ProcessAuthoringException(e);
		}
		finally{
			// Releases the response on success and on failure; response stays null, and nothing is
			// released, if runSparqlQuery itself threw.
			if (response != null)
				jfsClient.finalizeResponse(response);
		}		
	}
	
	/**
	 * Asks getProperties for the resourceContext property of a single resource and maps the value
	 * to a URL through the client's mapping service.
	 */
	public static String getSecurityContext(String resourceURI, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		Map<String, Map<String, String>> uriToPropertiesMap = QueryHelper.getProperties(new String[] { "resourceContext" }, Collections.singletonList(resourceURI), jfsClient); //$NON-NLS-1$
		Map<String, String> props = uriToPropertiesMap.get(resourceURI);
		// Returns null when the resource has no row, no resourceContext value, or a value ending
		// in _PUBLIC_CONTEXT. Only other contexts are converted and returned.
		if (props != null) {
			String securityContext = props.get("resourceContext"); //$NON-NLS-1$
			// public security contexts are not converted
			if (securityContext != null && !securityContext.endsWith("_PUBLIC_CONTEXT")) { //$NON-NLS-1$
				try {
					securityContext = jfsClient.getURIConverter().getMappingService().jpiToUrl(securityContext);
					return securityContext;
				} catch (TeamRepositoryException e) {
					// jpiToUrl failures are rethrown as ProcessAuthoringException.
					throw new ProcessAuthoringException(e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds a resource in attachment storage whose jtp:content is the given text content URI, and
	 * returns the URI of the first owner binding, or null when nothing matches.
	 */
	public static String getContentOwningPratice(String textContentURI, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		
		// Only the content URI is passed through iri; the attachment storage URL is inserted
		// exactly as the client returns it.
		String sparql = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
		                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
		                "PREFIX dc: <http://purl.org/dc/terms/>\n" +
		                "SELECT ?owner\n" +
		                "WHERE {\n" +
		                " ?resource dc:isPartOf <" + jfsClient.getAttachmentStorageURL() + ">.\n" +
		                " ?resource jtp:content <" + iri(textContentURI) + ">.\n" +
		                " ?resource jtp:owner ?owner" +
		                "}";
		
		HttpResponse queryResponse = null;
		try {
			// Forwards the caller's If-Modified-Since header in the same way as getProperties.
			String modifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
			
			if (queryResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    		throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), StandardCharsets.UTF_8.name()));
	    	}
			
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			
			Exception error = queryResultModel.initialize(responseBody);						
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			IFeed feed = queryResultModel.getFeed();		
			// The first binding named owner across all rows wins. Its URI is returned, not a
			// literal value, so an owner bound as a literal gives whatever getUri returns.
			if (feed != null) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if (resultEntries.size() > 0) {
					for (IResultEntry entry : resultEntries) {
						List<IBinding> bindings = entry.getBindings();
						for(IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("owner")) {  //$NON-NLS-1$
								String uri = binding.getUri();
								return uri;
							}
						}
					}
				}
			}
			
			return null;
			
		} catch (URISyntaxException e) {
			// Only URI-syntax and I/O failures are wrapped here. A ProcessAuthoringException from
			// a bad status or parse passes through, and runtime exceptions escape unwrapped.
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null)
				jfsClient.finalizeResponse(queryResponse);
		}
	}
	
	/**
	 * Works like getContentOwningPratice, but the text content is the subject itself: it is
	 * matched by a FILTER equality among resources in text content storage, and its first owner
	 * URI is returned.
	 */
	public static String getOwnerUrl(String textContentURI, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		
		String sparql = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
		                "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
		                "PREFIX dc: <http://purl.org/dc/terms/>\n" +
		                "SELECT ?owner\n" +
		                "WHERE {\n" +
		                " ?resource dc:isPartOf <" + jfsClient.getTextContentStorageURL() +">.\n" +
		                " ?resource jtp:owner ?owner" +".\n" +
		                " FILTER ( ?resource = <" + iri(textContentURI) + "> )\n" +
		                "}";
		
		HttpResponse queryResponse = null;
		try {
			// The caller's If-Modified-Since header is forwarded when a request exists.
			String modifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince);
			
			if (queryResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    		throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), StandardCharsets.UTF_8.name()));
	    	}
			
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			
			Exception error = queryResultModel.initialize(responseBody);						
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			IFeed feed = queryResultModel.getFeed();		
			if (feed != null) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if (resultEntries.size() > 0) {
					for (IResultEntry entry : resultEntries) {
						List<IBinding> bindings = entry.getBindings();
						for(IBinding binding : bindings) {
							String name = binding.getName();
							// Returns on the first owner binding found, so any further rows are
							// ignored.
							if (name != null && name.equals("owner")) {  //$NON-NLS-1$
								String uri = binding.getUri();
								return uri;
							}
						}
					}
				}
			}
			
			return null;
			
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null)
				jfsClient.finalizeResponse(queryResponse);
		}
	}
	
	/**
	 * Finds the practice that lists the element: it searches practice storage for a resource whose
	 * jtp:element equals the element URL built from the element storage URL and the id.
	 */
	public static String getPracticeElementPractice(String practiceElementId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// iri encodes the whole joined URL, storage part included. For an id "a b" the last
		// segment becomes "a%20b".
		String PEToFind = iri(jfsClient.getPracticeElementStorageURL() + '/' + practiceElementId);
		String SPARQL_GET_PRACTICE = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
		                             "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
		                             "PREFIX dc: <http://purl.org/dc/terms/>\n" +
		                             "SELECT ?resource ?element\n" +
		                             "WHERE {\n" +
		                             " ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">.\n" +
		                             " ?resource jtp:element ?element" +
		                             ".\n FILTER ( ?element = <" + PEToFind + "> )\n" +
		                             "}";
		
		HttpResponse queryResponse = null;
		try {
			// Passes null in place of the caller's If-Modified-Since header, unlike the other
			// queries here.
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_PRACTICE, null);
			
			if (queryResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    		throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), StandardCharsets.UTF_8.name()));
	    	}
			
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			Exception error = queryResultModel.initialize(responseBody);						
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			IFeed feed = queryResultModel.getFeed();		
			if (feed != null) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if (resultEntries.size() > 0) {
					for (IResultEntry entry : resultEntries) {
						List<IBinding> bindings = entry.getBindings();
						for(IBinding binding : bindings) {
							String name = binding.getName();
							// The first resource binding is passed through the client's URI
							// converter with toFrontSideURI before being returned, so callers get
							// the converted form, not the raw storage URI.
							if (name != null && name.equals("resource")) {  //$NON-NLS-1$
								String practiceURI = binding.getUri();
								return jfsClient.getURIConverter().toFrontSideURI(practiceURI);
							}
						}
					}
				}
			}
			
			return null;
			
		} catch (URISyntaxException e) {
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null)
				jfsClient.finalizeResponse(queryResponse);
		}
	}

	/**
	 * Only builds and returns query text that selects resources in element storage owned by the
	 * given practice URI; nothing is executed.
	 */
	public static String getPracticeElementURLsQuery(String practiceURI, AbstractProcessAuthoringJfsClient jfsClient) {
		practiceURI = iri(practiceURI);
		String sparql = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
			"PREFIX dc: <http://purl.org/dc/terms/>\n" +
			"SELECT ?resource\n" +
			"WHERE {\n" +
			" ?resource jtp:owner <" + practiceURI + ">" + ".\n" + 
			" ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">" +
			"\n}";
		return sparql;
	}

	/**
	 * Get all Practice Element URLs given a Practice ID
	 * 
	 * @param practiceId
	 * @param jfsClient
	 * @param includeArchived include archived Practice Elements in the results
	 * @throws ProcessAuthoringException
	 */
	public static List<String /*practiceElementURL*/> getPracticeElementURLs(String practiceId, AbstractProcessAuthoringJfsClient jfsClient,
			boolean includeArchived) throws ProcessAuthoringException {

		// Builds the practice URL from the practice storage URL, '/' and the id, then encodes the
		// whole string, so it matches the owner values only if they were stored in that form.
		String practiceURI = iri(jfsClient.getPracticeStorageURL() + '/' + practiceId);
		String sparql = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
			"PREFIX dc: <http://purl.org/dc/terms/>\n" +
			"SELECT ?resource\n" +
			"WHERE {\n" +
			" ?resource jtp:owner <" + practiceURI + ">" + ".\n" + 
			" ?resource dc:isPartOf <" + jfsClient.getPracticeElementStorageURL() + ">";
		// Without includeArchived, the OPTIONAL pattern and FILTER keep only resources that have
		// no jtp:archived value or have it equal to the literal 'false'; any other value, such as
		// 'true', drops the resource. Both branches close the WHERE block.
		if (!includeArchived)
			sparql += 
				".\n OPTIONAL { ?resource jtp:archived ?archived } .\n FILTER ( !bound(?archived) || ?archived = 'false' ) \n}";
		else
			sparql += "\n}";
		HttpResponse response = null;
		try {
			String ifModifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
			response = jfsClient.runSparqlQuery(sparql, ifModifiedSince);
			
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    		throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8.name()));
	    	}

			HttpEntity entity = response.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			Exception error = queryResultModel.initialize(responseBody);						
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			List<String> list = new ArrayList<String>();
			IFeed feed = queryResultModel.getFeed();		
			if (feed != null) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if (resultEntries.size() > 0) {
					for (IResultEntry entry : resultEntries) {
						List<IBinding> bindings = entry.getBindings();
						String uri = null;
						// Only the first resource binding of each row is taken, because of the
						// break, and rows with no such binding add nothing.
						for(IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) { //$NON-NLS-1$
								uri = binding.getUri();
								break;
							}
						}
						if(uri != null)
							list.add(uri);
					}
				}
			}
			
			// An empty result returns the shared immutable empty list; otherwise the mutable
			// ArrayList is returned.
			if(list.isEmpty())
				return Collections.<String>emptyList();
			else
				return list;
			
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			else
				throw new ProcessAuthoringException(e);
		}
		finally{
			if (response != null) {
				// Errors while releasing the response are swallowed, so they cannot replace the
				// returned list or an exception already on its way out.
				try {
					jfsClient.finalizeResponse(response);
				}
				catch(Exception e) {
					// do nothing
				}
			}
		}
		
	}

	/**
	 * Get all storage resource URLs for this ProcessDescription
	 * 
	 * @param processDescriptionId
	 * @param jfsClient
	 * @param includeArchived include archived Practices and Practice Elements in the results
	 * @throws ProcessAuthoringException
	 */
	public static List<String /*url*/> getAllStorageResourceURLsOfProcessDescription(String processDescriptionId, AbstractProcessAuthoringJfsClient jfsClient,
		boolean includeArchived)
		throws ProcessAuthoringException
	{
		// Entries are added in a fixed order: the process description URL, its text contents, each
		// owned practice's full set, then the description's attachments. Nothing removes
		// duplicates.
		List<String> URLs = new ArrayList<String>();

		// add in ProcessDescription's URL
		String url = jfsClient.getProcessDescriptionStorageURL() + '/' + processDescriptionId;
		URLs.add(url);

		// add in all the TextContents and TextContent URLs for this ProcessDescription
		URLs.addAll(getAllTextContentResourceURLs(url, jfsClient));

		List<String /*practiceURL*/> practiceURLs = null;
		// get the Practices that are 'owned' by this ProcessDescription
		practiceURLs = getPracticeURLs(processDescriptionId, jfsClient, includeArchived);

		// for each Practice 'owned' by this ProcessDescription...
		if(practiceURLs != null) {
			for(String practiceURL: practiceURLs) {
				// Each practice URL is cut down to its resource id because
				// getAllStorageResourceURLsOfPractice rebuilds the URL from the practice storage
				// URL and that id.
				String practiceId = HttpHelper.getResourceId(practiceURL);
				URLs.addAll(getAllStorageResourceURLsOfPractice(practiceId, jfsClient, includeArchived));
			}
		}

		// Each attachment adds two entries: its own URI and its content URI.
		List<? extends AttachmentView> attachmentViews = getAttachmentViewsByOwner(url, jfsClient, null, -1, true);
		for(AttachmentView view: attachmentViews) {
			URLs.add(view.getUri());
			URLs.add(view.getContentURI());
		}

		return URLs;
	}


	/**
	 * Get ALL storage resource URLs for this practice
	 * 
	 * @param practiceId the practice resource id
	 * @param jfsClient
	 * @param includeArchived include archived Practice Elements in the results
	 * @throws ProcessAuthoringException
	 */
	public static List<String /*url*/> getAllStorageResourceURLsOfPractice(String practiceId, AbstractProcessAuthoringJfsClient jfsClient,
			boolean includeArchived)
			throws ProcessAuthoringException
	{
		// Collects the practice URL, its text contents, its owned element URLs, each element's
		// text contents, then the practice's attachments, in that order.
		List<String> URLs = new ArrayList<String>();

		// add in the Practice's URL
		String url = jfsClient.getPracticeStorageURL() + '/' + practiceId;
		URLs.add(url);

		// add in all the TextContents and TextContent URLs for this Practice
		URLs.addAll(getAllTextContentResourceURLs(url, jfsClient));

		List<String /*practiceElementURL*/> practiceElementURLs = null;
		// get the PracticeElements that are 'owned' by this Practice
		practiceElementURLs = getPracticeElementURLs(practiceId, jfsClient, includeArchived);

		// for each PracticeElements 'owned' by this Practice...
		if(practiceElementURLs != null) {
			// All element URLs go in first, followed by each element's text contents, in the order
			// the query returned the elements.
			URLs.addAll(practiceElementURLs);
			for(String practiceElementURL: practiceElementURLs) {
				// add in all the Practice Element's TextContents and TextContent URLs for this Practice Element
				URLs.addAll(getAllTextContentResourceURLs(practiceElementURL, jfsClient));
			}
		}

		// The attachment lookup uses the practice URL built above, not an encoded form of it.
		List<? extends AttachmentView> attachmentViews = getAttachmentViewsByOwner(url, jfsClient, null, -1, true);
		for(AttachmentView view: attachmentViews) {
			URLs.add(view.getUri());
			URLs.add(view.getContentURI());
		}

		return URLs;
	}


	/**
	 * Overload taking a process description URL: it only returns query text for the practices that
	 * URL owns and runs nothing. The three-argument overload builds and runs a similar query from
	 * an id.
	 */
	public static String getPracticeURLs(String processDescriptionURL, AbstractProcessAuthoringJfsClient jfsClient) {
		processDescriptionURL = iri(processDescriptionURL);
		// get all practices owned by this process description
		String sparql = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
			"PREFIX dc: <http://purl.org/dc/terms/>\n" +
			"SELECT ?resource\n" +
			"WHERE {\n" +
			" ?resource jtp:owner <" + processDescriptionURL + ">" + ".\n" + 
			" ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">" +
			"\n}";
		return sparql;
	}

	/**
	 * Get all Practice URLs given a ProcessDescription id
	 * 
	 * @param processDescriptionId
	 * @param jfsClient
	 * @param includeArchived include archived Practices in the results
	 * @throws ProcessAuthoringException
	 */
	public static List<String /*practiceURL*/> getPracticeURLs(String processDescriptionId, AbstractProcessAuthoringJfsClient jfsClient, boolean includeArchived)
			throws ProcessAuthoringException
	{
		// Built from the process description storage URL, '/' and the id, then encoded as a whole,
		// as in getPracticeElementURLs.
		String descriptionURL = iri(jfsClient.getProcessDescriptionStorageURL() + '/' + processDescriptionId);
		String sparql = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
			"PREFIX dc: <http://purl.org/dc/terms/>\n" +
			"SELECT ?resource\n" +
			"WHERE {\n" +
			" ?resource jtp:owner <" + descriptionURL + ">" + ".\n" + 
			" ?resource dc:isPartOf <" + jfsClient.getPracticeStorageURL() + ">";
		// Applies the same archived filter as getPracticeElementURLs: no jtp:archived value, or
		// the literal 'false'.
		if (!includeArchived)
			sparql += 
				".\n OPTIONAL { ?resource jtp:archived ?archived } .\n FILTER ( !bound(?archived) || ?archived = 'false' ) \n}";
		else
			sparql += "\n}";

		List<String> urlList = new ArrayList<String>();
		HttpResponse queryResponse = null;
		try {
			String ifModifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader("If-Modified-Since") : null; //$NON-NLS-1$
			queryResponse = jfsClient.runSparqlQuery(sparql, ifModifiedSince);
			if (queryResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    		throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), StandardCharsets.UTF_8.name()));
	    	}
			
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
			
			Exception error = queryResultModel.initialize(responseBody);						
			if (error != null)
				throw new ProcessAuthoringException(error);
			
			IFeed feed = queryResultModel.getFeed();		
			if (feed != null) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if (resultEntries.size() > 0) {
					for (IResultEntry entry : resultEntries) {
						List<IBinding> bindings = entry.getBindings();
						// Unlike getPracticeElementURLs, every resource binding in a row is added,
						// not only the first. The list is returned even when empty, so callers
						// always receive a mutable list.
						for(IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null && name.equals("resource")) {  //$NON-NLS-1$
								String practiceURI = binding.getUri();
								urlList.add(practiceURI);
							}
						}
					}
				}
			}
			
			return urlList;
			
		} catch (URISyntaxException e) {
			// Only URI-syntax and I/O failures are wrapped; a ProcessAuthoringException from a bad
			// status or parse passes through unchanged.
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			if(queryResponse != null){
				// As in getPracticeElementURLs, errors while releasing the response are ignored so
				// they cannot mask the result.
				try {
					jfsClient.finalizeResponse(queryResponse);
				}
				catch(Exception e) {
					// do nothing
				}
			}
		}
	}

}
