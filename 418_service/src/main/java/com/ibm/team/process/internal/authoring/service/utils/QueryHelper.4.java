/*
 * Builds SPARQL query text for association and practice resources in the client's storage areas,
 * runs it through the JFS client, and reads the returned XML result feed into URIs, source lists,
 * ElementView lists or PracticeView maps. Each query method follows the same sequence: substitute
 * escaped URIs and literals into a query template, run the query, turn a non-200 status into a
 * ProcessAuthoringException carrying the response body, parse the body with QueryResultModel, then
 * walk each result entry's bindings by variable name. The response is handed to finalizeResponse
 * in a finally block whether the query succeeds or fails. getPracticeViews chains queryPractices
 * up to three times, filling one shared map and narrowing the URI filter to the practices still
 * missing after each pass.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IFeed;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.PracticeView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Helpers that run SPARQL queries for process authoring associations, sources, targets
 * and practice views, and turn the query results into view objects.
 */
public class QueryHelper {

	/**
	 * Looks for the association whose jtp:source is the given source, converted to its storage
	 * URI, within the association storage area. Returns the URI bound to ?resource in the first
	 * result entry. Returns null when the feed is missing or empty, or when the first entry has no
	 * resource binding. Only the first entry is read, so further matching associations are
	 * ignored. If that entry binds resource more than once, the last binding wins.
	 */
	public static String getAssociationURL(String source, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		String SPARQL_GET_ASSOCIATION = new StringBuilder("PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" //$NON-NLS-1$
				+ "PREFIX dc: <http://purl.org/dc/terms/>\n") //$NON-NLS-1$
			.append("SELECT ?resource\n") //$NON-NLS-1$
			.append("WHERE {\n") //$NON-NLS-1$
			.append(" ?resource jtp:source <") //$NON-NLS-1$
			.append(escapeIri(jfsClient.getURIConverter().toStorageURI(source)))
			.append('>') //$NON-NLS-1$
			.append(".\n ?resource dc:isPartOf <") //$NON-NLS-1$
			.append(jfsClient.getAssociationStorageURL())
			.append('>') //$NON-NLS-1$
			.append("\n}").toString(); //$NON-NLS-1$
	
		String url = null;
		HttpResponse queryResponse = null;
		try {
			// The current request's If-Modified-Since header is forwarded to the query when there
			// is a request; with no request, null is passed.
			String modifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE) : null;
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_ASSOCIATION, modifiedSince); 
			int statusCode = queryResponse.getStatusLine().getStatusCode(); 
			
			// Any status other than 200 ends the call, using the response body read as UTF-8 as
			// the exception message.
			if (statusCode != HttpStatus.SC_OK) {
				throw new ProcessAuthoringException(EntityUtils.toString(queryResponse.getEntity(), "UTF-8")); //$NON-NLS-1$
			}
			
			HttpEntity entity = queryResponse.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$

			// initialize reports a parse failure by returning the exception rather than throwing
			// it, so it is wrapped and thrown here.
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IFeed feed = model.getFeed();
			if (feed != null) {
				List<IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					IResultEntry entry = entries.get(0);
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$
								String uri = binding.getUri();
								url = uri;
							}
						}
					}
				}
			}			
			
		} catch (URISyntaxException e) {
			// Only URISyntaxException and IOException are wrapped here; a
			// ProcessAuthoringException raised above passes out unchanged, as does any runtime
			// exception.
			throw new ProcessAuthoringException(e);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			// Runs on success and failure alike; anything finalizeResponse throws is swallowed, so
			// it cannot replace the result or the exception already in flight.
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
				}
			}
		}

		return url;
	}

	/*
	 * Get the list of sources associated to a target.
	 */
	public static List<String> getSourcesByTarget(String target, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		// The target is IRI-escaped but not converted to a storage URI, and is matched through the
		// association's jtp:targets node; the query selects the source of each matching
		// association in the association storage area.
		String sparql = new StringBuilder("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" //$NON-NLS-1$
				+ "PREFIX dc: <http://purl.org/dc/terms/>\n" //$NON-NLS-1$
				+ "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n") //$NON-NLS-1$
			.append("SELECT ?source\n") //$NON-NLS-1$
			.append("WHERE {\n ?resource dc:isPartOf <") //$NON-NLS-1$
			.append(jfsClient.getAssociationStorageURL())
			.append('>')
			.append(".\n ?resource jtp:source ?source") //$NON-NLS-1$
			.append(".\n ?resource jtp:targets ?targets") //$NON-NLS-1$
			.append(".\n ?targets jtp:target <").append(escapeIri(target)).append('>') //$NON-NLS-1$
			.append("\n}").toString(); //$NON-NLS-1$
	
		HttpResponse queryResponse = null;		
		try {
			String modifiedSince = jfsClient.getRequest() != null ? jfsClient.getRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE) : null;
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, -1);
			int statusCode = queryResponse.getStatusLine().getStatusCode(); 
			
			if (statusCode != HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}
			
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
	
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IFeed resultFeed = model.getFeed();
			// Each entry contributes its source binding, so a row that binds no source adds
			// nothing, and rows repeating a source add it again.
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<String> sources = new ArrayList<String>();
				for (IResultEntry entry : entries) {
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("source")) { //$NON-NLS-1$
								sources.add(binding.getUri());
							}
						}
					}
				}
				return sources;
			}
		}catch (Exception e) {
			// A ProcessAuthoringException from the status or parse checks is rethrown as is; every
			// other exception, checked or runtime, is wrapped once.
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
				}
			}
		}

		// Reached only when the feed has no entries; the empty list returned here is immutable,
		// unlike the list built above.
		return Collections.emptyList();	
	}
	
	/**
	 * Finds associations by source, target or both, choosing one of three query shapes from which
	 * arguments are non-null. Returns one ElementView per result entry that binds resource. With
	 * both arguments null it returns an empty list without running a query. A null modifiedSince
	 * falls back to the current request's If-Modified-Since header; maxWaitSeconds is passed
	 * through unchanged.
	 */
	public static List<ElementView> getAssociationBySourceTarget(String source, String target, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		String sparql = null;
		if (target != null) {
			// The target is mapped with MappingHelper.toJpi through the converter's mapping
			// service and escaped once here, so the branches below insert it without escaping
			// again. The source is instead converted with toStorageURI and escaped inside each
			// branch.
			target = escapeIri(MappingHelper.toJpi(target, jfsClient.getURIConverter().getMappingService()));
		}
		if (source != null && target != null) {
			// Both given: the association must lie in the storage area, have this source and list
			// this target under jtp:targets. String.replace fills every occurrence of each
			// placeholder.
			sparql = ("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + "PREFIX dc: <http://purl.org/dc/terms/>\n" + "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + "SELECT ?resource\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "WHERE {\n" + " ?resource dc:isPartOf <${storage-area}>.\n" + " ?resource jtp:source <${source-uri}>.\n" + " ?resource jtp:targets ?targets.\n" + " ?targets jtp:target <${target-uri}>\n" + "}").replace("${storage-area}", jfsClient.getAssociationStorageURL()).replace("${source-uri}", escapeIri(jfsClient.getURIConverter().toStorageURI(source))).replace("${target-uri}", target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		} else if (source != null) {
			// Only a source: every association with that source in the storage area matches,
			// whatever its targets.
			sparql = ("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + "PREFIX dc: <http://purl.org/dc/terms/>\n" + "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + "SELECT ?resource\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "WHERE {\n" + " ?resource dc:isPartOf <${storage-area}>.\n" + " ?resource jtp:source <${source-uri}>\n" + "}").replace("${storage-area}", jfsClient.getAssociationStorageURL()) //$NON-NLS-1$ //$NON-NLS-2$ 
					.replace("${source-uri}", escapeIri(jfsClient.getURIConverter().toStorageURI(source))); //$NON-NLS-1$
		} else if (target != null) {
			// Only a target: associations in the storage area whose jtp:targets include it match,
			// whatever their source.
			sparql = ("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + "PREFIX dc: <http://purl.org/dc/terms/>\n" + "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + "SELECT ?resource\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ "WHERE {\n" + " ?resource dc:isPartOf <${storage-area}>.\n" + " ?resource jtp:targets ?targets.\n" + " ?targets jtp:target <${target-uri}>\n" + "}").replace("${storage-area}", jfsClient.getAssociationStorageURL()).replace("${target-uri}", target); //$NON-NLS-1$ //$NON-NLS-2$ 
		} else {
			return Collections.emptyList();
		}

		HttpResponse queryResponse = null;
		try {
			// An explicit modifiedSince argument takes precedence over the request header.
			if (modifiedSince == null) {
				if (jfsClient.getRequest() != null) {
					modifiedSince = jfsClient.getRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE);
				}
			}

			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$

			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}

			IFeed resultFeed = model.getFeed();
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<ElementView> elements = new ArrayList<ElementView>();
				for (IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$
								view.setUri(binding.getUri());
							}
						}
					}
					// Entries without a resource binding produce no view, so the list can be
					// shorter than the entry count. It can even be empty and still be returned in
					// place of the immutable empty list.
					if (view.getUri() != null) {
						elements.add(view);
					}
				}
				return elements;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Lists every resource in the association storage area as an ElementView holding only its URI.
	 * Unlike getAssociationBySourceTarget, a null modifiedSince is passed on as is, with no
	 * fallback to the request header.
	 */
	public static List<ElementView> getAssociations(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		String sparql = ("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + "PREFIX dc: <http://purl.org/dc/terms/>\n" + "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + "SELECT ?resource\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "WHERE {\n" + " ?resource dc:isPartOf <${storage-area}>\n" + "}").replace("${storage-area}", jfsClient.getAssociationStorageURL()); //$NON-NLS-1$ //$NON-NLS-2$ 

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(sparql, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}

			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$

			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}

			IFeed resultFeed = model.getFeed();
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<ElementView> elements = new ArrayList<ElementView>();
				for (IResultEntry entry : entries) {
					ElementView view = new ElementView();
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$
								view.setUri(binding.getUri());
							}
						}
					}
					if (view.getUri() != null) {
						elements.add(view);
					}
				}
				return elements;
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException)
				throw (ProcessAuthoringException) e;
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
				}
			}
		}

		return Collections.emptyList();
	}
	
	/**
	 * Returns a PracticeView for each result row in the practice storage area. A row is included
	 * when the practice is owned by the given process description and its text content is either
	 * in the given language or marked jtp:default 'true'. The language is escaped as a
	 * single-quoted literal and the owner URI as an IRI. Views carry the URI, the title and, when
	 * the optional jtp:archived value is bound, the archived flag.
	 */
	public static List<? extends PracticeView> getPrivatePractices(String processDescriptionURI, String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		String SPARQL_GET_PRIVATE_PRACTICE_VIEWS = new StringBuilder("PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" //$NON-NLS-1$
				+ "PREFIX dc: <http://purl.org/dc/terms/>\n") //$NON-NLS-1$
		.append("SELECT ?resource ?title ?language ?archived \n") //$NON-NLS-1$
		.append("WHERE {\n ?resource jtp:text-content ?content .\n ?resource jtp:owner <") //$NON-NLS-1$
		.append(escapeIri(processDescriptionURI))
		.append("> ") //$NON-NLS-1$
		.append(".\n ?resource dc:isPartOf <") //$NON-NLS-1$
		.append(jfsClient.getPracticeStorageURL())
		.append("> ") //$NON-NLS-1$
		.append(".\n OPTIONAL { ?resource jtp:archived ?archived } ") //$NON-NLS-1$
		.append(".\n ?content dc:language ?language ") //$NON-NLS-1$
		.append(".\n ?content dc:title ?title ")  //$NON-NLS-1$
		.append(".\n OPTIONAL { ?content jtp:default ?default } ") //$NON-NLS-1$
		.append(".\n FILTER ( ?language = '" + escapeLiteral(language) + "' || ?default = 'true' ) .\n")  //$NON-NLS-1$ //$NON-NLS-2$ TODO : could be multiple results otherwise !
		.append("}").toString(); //$NON-NLS-1$
	
		HttpResponse queryResponse = null;		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_PRIVATE_PRACTICE_VIEWS, modifiedSince, maxWaitSeconds);
			int statusCode = queryResponse.getStatusLine().getStatusCode(); 
			
			if (statusCode != HttpStatus.SC_OK) {
				String msg = EntityUtils.toString(queryResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				throw new ProcessAuthoringException(msg);
			}
			
			HttpEntity entity = queryResponse.getEntity();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
	
			QueryResultModel model = new QueryResultModel();
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IFeed resultFeed = model.getFeed();
			List<IResultEntry> entries = resultFeed.getEntries();
			if (entries.size() > 0) {
				List<PracticeView> practices = new ArrayList<PracticeView>(); 
				// Each row becomes its own view with no merging by URI, so a practice with several
				// content nodes that pass the filter appears once per such node, each with that
				// node's title.
				for (IResultEntry entry : entries) {
					PracticeView view = new PracticeView();
					List<IBinding> bindings = entry.getBindings();
					for (IBinding binding : bindings) {
						String name = binding.getName();
						if (name != null) {
							if (name.equals("resource")) { //$NON-NLS-1$
								view.setUri(binding.getUri());
							} else if (name.equals("title")) { //$NON-NLS-1$
								view.setTitle(binding.getLexicalValue());
							} else if (name.equals("archived")){ //$NON-NLS-1$
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case; when archived is unbound this setter is never called and
								// the view keeps its own default.
								view.setArchived(Boolean.parseBoolean(binding.getLexicalValue()));
							}
						}
					}
					if (view.getUri() != null) {
						practices.add(view);
					}				
				}
				return practices;
			}			
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException) {
				ProcessAuthoringException ex = (ProcessAuthoringException)e;
				throw ex;
			} 			
			throw new ProcessAuthoringException(e);
		} finally {
			if (queryResponse != null) {
				try {
					jfsClient.finalizeResponse(queryResponse);
				} catch (Exception e) {
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Runs one practice query over the practice storage area and puts a PracticeView into the
	 * caller's map, keyed by URI, for each result row that binds resource. With a language, the
	 * content must carry that dc:language; with null, content marked jtp:default 'true' is used
	 * instead. Returns the number of puts, so a URI repeated across rows is counted each time and
	 * its later view replaces the earlier one.
	 */
	public static int queryPractices(String filter, Map<String, PracticeView> uriToViewMap, String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
		int resultCount = 0;
		String sparql = language != null
				? "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" //$NON-NLS-1$
					+ "PREFIX dc: <http://purl.org/dc/terms/>\n" //$NON-NLS-1$
					+ "SELECT ?resource ?title ?shared ?archived\n" //$NON-NLS-1$
					+ "WHERE {\n ?resource jtp:text-content ?content.\n ?resource dc:isPartOf <${storage-area}>.\n ?content dc:language '${language}'.\n ?content dc:title ?title.\n" //$NON-NLS-1$
					+ " OPTIONAL { ?resource jtp:archived ?archived }.\n OPTIONAL { ?resource jtp:shared ?shared }.\n" //$NON-NLS-1$
					+ " FILTER ( ${uri-filter} )\n}" //$NON-NLS-1$
				: "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" //$NON-NLS-1$
					+ "PREFIX dc: <http://purl.org/dc/terms/>\n" //$NON-NLS-1$
					+ "SELECT ?resource ?title ?shared ?archived\n" //$NON-NLS-1$
					+ "WHERE {\n ?resource jtp:text-content ?content.\n ?resource dc:isPartOf <${storage-area}>.\n ?content jtp:default 'true'.\n ?content dc:title ?title.\n" //$NON-NLS-1$
					+ " OPTIONAL { ?resource jtp:archived ?archived }.\n OPTIONAL { ?resource jtp:shared ?shared }.\n" //$NON-NLS-1$
					+ " FILTER ( ${uri-filter} )\n}"; //$NON-NLS-1$
		if (language != null) {
			// Substituted only when non-null, because the template chosen for a null language has
			// no ${language} placeholder.
			sparql = sparql.replace("${language}", escapeLiteral(language)); //$NON-NLS-1$
		}
		// filter must already be a complete SPARQL boolean expression, since it is inserted
		// between the FILTER parentheses as given.
		sparql = sparql.replace("${storage-area}", jfsClient.getPracticeStorageURL()).replace("${uri-filter}", filter); //$NON-NLS-1$ //$NON-NLS-2$ 

		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparql, modifiedSince, HttpConstants.HttpMethod.POST);
			int statusCode = response.getStatusLine().getStatusCode(); 
			if (statusCode != HttpStatus.SC_OK) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8")); //$NON-NLS-1$
			}
			
			HttpEntity entity = response.getEntity();
			QueryResultModel model = new QueryResultModel();
			String xml = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$
	
			Exception ex = model.initialize(xml);
			if (ex != null) {
				throw new ProcessAuthoringException(ex);
			}
			
			IFeed feed = model.getFeed();
			// A null feed is tolerated here and yields a count of zero with the map left
			// unchanged.
			if (feed != null) {
				List<IResultEntry> entries = feed.getEntries();
				if (entries.size() > 0) {
					for (IResultEntry entry : entries) {
						PracticeView view = new PracticeView();
						List<IBinding> bindings = entry.getBindings();
						for (IBinding binding : bindings) {
							String name = binding.getName();
							if (name != null) {
								if (name.equals("resource")) { //$NON-NLS-1$
									view.setUri(binding.getUri());
								} else if (name.equals("title")) { //$NON-NLS-1$
									view.setTitle(binding.getLexicalValue());
								} else if (name.equals("shared")){ //$NON-NLS-1$
									view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								} else if (name.equals("archived")){ //$NON-NLS-1$
									view.setArchived(Boolean.parseBoolean(binding.getLexicalValue()));
								}
							}
						}
						if (view.getUri() != null) {
							uriToViewMap.put(view.getUri(), view);
							resultCount ++;
						}
					}
				}
			}		
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException) {
				ProcessAuthoringException ex = (ProcessAuthoringException) e;
				throw ex;
			}
			throw new ProcessAuthoringException(e);
		} finally {
			if (response != null) {
				try {
					jfsClient.finalizeResponse(response);
				} catch (Exception e) {
				}
			}
		}
		return resultCount;
	}

	/**
	 * Percent-encodes each control character, space and each of < > " { } | ^ ` \ as % plus two
	 * uppercase hex digits, so the value cannot close the <...> IRI reference it is placed in. For
	 * example, a b<c becomes a%20b%3Cc. Other characters, including non-ASCII ones, are copied as
	 * is, and null stays null.
	 */
	private static String escapeIri(String iri) {
		if (iri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(iri.length());
		for (int i = 0; i < iri.length(); i++) {
			char c = iri.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append('%').append(String.format("%02X", Integer.valueOf(c))); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslash-escapes backslash, both quote kinds, newline, carriage return and tab so the value
	 * stays inside a quoted SPARQL literal; for example, it's becomes it\'s. Null stays null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
			case '\'': sb.append("\\'"); break; //$NON-NLS-1$
			case '"': sb.append("\\\""); break; //$NON-NLS-1$
			case '\n': sb.append("\\n"); break; //$NON-NLS-1$
			case '\r': sb.append("\\r"); break; //$NON-NLS-1$
			case '\t': sb.append("\\t"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a map from practice URI to PracticeView for the given URIs in up to three passes.
	 * The passes try the requested language, then the owning process description's default
	 * language, then content marked jtp:default 'true'. Each later pass filters only on URIs not
	 * yet in the map, and all results accumulate in that one map. An empty collection returns an
	 * immutable empty map without querying.
	 */
	public static Map<String, PracticeView> getPracticeViews(Collection<String> uriCollection, String language, String owningProcessDescriptionDefaultLanguage, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		if (uriCollection.isEmpty()) {
			return Collections.emptyMap();
		}
			
		Map<String, PracticeView> map = new HashMap<String, PracticeView>();
		
		// addToFilter appends each URI to the filter text that queryPractices places inside FILTER
		// ( ... ).
		StringBuilder filter = new StringBuilder();
		for (String uri : uriCollection) {
			addToFilter(filter, uri);
		}
		
		int resultCountInCurrentLang = queryPractices(filter.toString(), map, language, jfsClient, null);
		
		// Example: with 5 URIs of which 3 are found in the language, 2 are missing and the filter
		// is rebuilt from those 2. A URI counts as found only if map.get on the exact string given
		// returns a view.
		if (resultCountInCurrentLang < uriCollection.size()) { // some practices are missing in the one specified language  try default language
			filter = new StringBuilder();
			for (String uri : uriCollection) {
				if (map.get(uri) == null) {
					addToFilter(filter, uri);
				}
			}
			
			// The default-language pass is skipped when no default is known or it equals the
			// requested language, going straight to the default-content pass.
			if (owningProcessDescriptionDefaultLanguage != null && !owningProcessDescriptionDefaultLanguage.equals(language)) {
				int resultCountInDefaultLang = queryPractices(filter.toString(), map,  owningProcessDescriptionDefaultLanguage, jfsClient, null);
				// Continuing the example: 2 were missing, so if the default language finds 1, then
				// 1 < 5 - 3 holds and a third pass runs for the 1 still absent. If it finds both,
				// no third pass runs.
				if (resultCountInDefaultLang < uriCollection.size() - resultCountInCurrentLang) {
					// still missing results, query whatever existing
					filter = new StringBuilder();
					for (String uri : uriCollection) {
						if (map.get(uri) == null) {
							addToFilter(filter, uri);
						}
					}
					// URIs still missing after this last pass are simply absent from the returned
					// map.
					queryPractices(filter.toString(), map, null, jfsClient, null);
				}
			} else {
				queryPractices(filter.toString(), map, null, jfsClient, null);
			}
		}
		
		return map;
	}
}
