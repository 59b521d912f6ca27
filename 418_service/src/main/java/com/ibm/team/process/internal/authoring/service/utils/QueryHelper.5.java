/*
 * Runs SPARQL queries through the JFS client to list practice elements, archived resources, shared
 * practices and process descriptions, and turns each result row into a view object. Each query
 * method fills a template by plain string replacement and sends it together with the modifiedSince
 * value. Any status other than 200 becomes an error carrying the response body. Otherwise the body
 * is parsed into a QueryResultModel and each binding is mapped by name onto a view setter. Rows
 * without a resource URI are dropped, and the shared practice and process-description paths also
 * drop repeated resource URIs. When such a row has no description, a second pair of fetches reads
 * the model resource and its language-matching text content to fill it in, and every
 * runSparqlQuery response is released through finalizeResponse in a finally block.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.model.AbstractElement;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IFeed;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.ModelResourceModel;
import com.ibm.team.process.internal.authoring.common.model.PropertyElement;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.model.TextContentResourceModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.OwnedElementView;
import com.ibm.team.process.internal.authoring.common.views.PracticeView;
import com.ibm.team.process.internal.authoring.common.views.ProcessDescriptionView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers only: the class has no fields, so calls share nothing except whatever state the
 * passed JFS client keeps.
 */
public class QueryHelper {

	/**
	 * Lists the resources owned by the given owner in the practice element storage area that have
	 * text content in the given language. Each returned view takes its ownerURL from the owner
	 * argument, not from the query result.
	 */
	public static List<OwnedElementView> getPracticeElementViews(String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, String owner) throws ProcessAuthoringException {
		String sparqlQueryTemplate = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
				"PREFIX dc: <http://purl.org/dc/terms/>\n" + 
				"SELECT ?resource ?title\n" + 
				"WHERE {\n" + 
				" ?resource jtp:text-content ?content.\n" + 
				" ?resource jtp:owner <${owner-uri}>.\n" + 
				" ?resource dc:isPartOf <${storage-area}>.\n" + 
				" ?content dc:language '${language}'.\n" + 
				" ?content dc:title ?title\n" + 
				"}";
		
		// The language goes between single quotes, so it is escaped as a literal, and the owner
		// goes between angle brackets, so it is escaped as an IRI. The storage URL comes from the
		// client and is inserted as returned.
		String sparqlQuery = sparqlQueryTemplate.replace("${language}", escapeLiteral(language)).replace("${storage-area}", jfsClient.getPracticeElementStorageURL()).replace("${owner-uri}",escapeIri(owner));
		
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparqlQuery,modifiedSince);
			// The error is thrown inside the try, so the catch rethrows it unchanged and the
			// finally block still releases the response.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
			
			HttpEntity entity = response.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			// initialize reports parse failures by returning the exception rather than throwing
			// it, so a non-null value has to be converted and thrown here.
			Exception exception = queryResultModel.initialize(EntityUtils.toString(entity, "UTF-8"));
			
			if( exception != null )
				throw new ProcessAuthoringException(exception);
			
			List<OwnedElementView> views = new ArrayList<OwnedElementView>();
			
			IFeed feed = queryResultModel.getFeed();
			if( feed != null ) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if( resultEntries.size() > 0 ) {
					for( IResultEntry resultEntry : resultEntries ) {
						OwnedElementView ref = new OwnedElementView();
						List<IBinding> bindings = resultEntry.getBindings();
						// Bindings are matched by name and unknown names are ignored. If a row
						// repeats a name, the later value overwrites the earlier one.
						for( IBinding binding : bindings ) {
							String bindingName = binding.getName();
							if( bindingName != null ) {
								if( bindingName.equals("resource")) {
									ref.setUri(binding.getUri());
									ref.setOwnerURL(owner);
								}
								else if( bindingName.equals("title") )
									ref.setTitle(binding.getLexicalValue());
								else if( bindingName.equals("description"))
									ref.setDescription(binding.getLexicalValue());
							}
						}
						// A row with no resource binding yields no view, even if it carried a
						// title.
						if( ref.getUri() != null )
							views.add(ref);
					}
				}				
			}
			// An empty result is returned as the immutable shared empty list, while a non-empty
			// one is a mutable ArrayList. Callers therefore cannot rely on being able to modify
			// the returned list.
			if (views.isEmpty()) {
				return Collections.<OwnedElementView>emptyList();
			}
			else {
				return views;
			}
		}
		catch( Exception e ) {
			// ProcessAuthoringException passes through as is, and anything else, such as an
			// IOException from reading the entity, is wrapped. Callers thus see a single checked
			// exception type without double wrapping.
			if( e instanceof ProcessAuthoringException )
				throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			// A failure while releasing the response is swallowed, so it cannot replace the
			// returned list or the exception already in flight.
			if( response != null ) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch( Exception e ) {
				}
			}
		}		
	}
	
	/**
	 * Selects only resource URIs whose jtp:archived value is the literal 'true', limited to the
	 * given owner and storage area. Both URLs are escaped as IRIs before substitution.
	 */
	public static List<ElementView> getArchivedResourcesViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, String ownerURL, String storageAreaURL) throws ProcessAuthoringException {
		String sparqlQueryTemplate = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" +
				"PREFIX dc: <http://purl.org/dc/terms/>\n" +
				"SELECT ?resource \n" +
				"WHERE {\n" +
				"?resource jtp:owner <${owner-uri}>.\n" +
				" ?resource dc:isPartOf <${storage-area}>.\n" +
				" ?resource jtp:archived 'true'\n" +
				"}";
		
		String sparqlQuery = sparqlQueryTemplate.replace("${storage-area}",escapeIri(storageAreaURL)).replace("${owner-uri}",escapeIri(ownerURL));
		
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparqlQuery,modifiedSince);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
			
			HttpEntity entity = response.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			Exception exception = queryResultModel.initialize(EntityUtils.toString(entity, "UTF-8"));
			
			if( exception != null )
				throw new ProcessAuthoringException(exception);
			
			List<ElementView> archivedResourcesViews = new ArrayList<ElementView>();
			IFeed feed = queryResultModel.getFeed();
			if( feed != null ) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if( resultEntries.size() > 0 ) {
					for( IResultEntry resultEntry : resultEntries ) {
						ElementView ref = new ElementView();
						List<IBinding> bindings = resultEntry.getBindings();
						for( IBinding binding : bindings ) {
							String bindingName = binding.getName();
							if( bindingName != null ) {
								if( bindingName.equals("resource")) {
									ref.setUri(binding.getUri());
								}
							}
						}
						// The view carries only the URI, so a row without a resource binding has
						// nothing to keep.
						if( ref.getUri() != null )
							archivedResourcesViews.add(ref);
					}
				}				
			}
			if (archivedResourcesViews.isEmpty()) {
				return Collections.<ElementView>emptyList();
			}
			else {
				return archivedResourcesViews;
			}
		}
		catch( Exception e ) {
			if( e instanceof ProcessAuthoringException )
				throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			if( response != null ) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch( Exception e ) {
				}
			}
		}		
	}
	
	/**
	 * Lists shared resources in the practice storage area using each resource's default text
	 * content. The description is OPTIONAL in the query, so a row may lack it, and in that case it
	 * is fetched separately below.
	 */
	public static List<PracticeView> getSharedPracticeViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
		String sparqlQueryTemplate = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
				"PREFIX dc: <http://purl.org/dc/terms/>\n" + 
				"SELECT ?resource ?title ?description ?language\n" + 
				"WHERE {\n" + 
				" ?resource jtp:text-content ?content.\n" + 
				" ?resource jtp:shared 'true'.\n" + 
				" ?resource dc:isPartOf <${storage-area}>.\n" + 
				" ?content jtp:default 'true'.\n" + 
				" ?content dc:language ?language.\n" + 
				" ?content dc:title ?title.\n" + 
				" OPTIONAL { ?content dc:description ?description }\n" + 
				"}";
		String sparqlQuery = sparqlQueryTemplate.replace("${storage-area}", jfsClient.getPracticeStorageURL());
		
		
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparqlQuery,modifiedSince);
			
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
			
			HttpEntity entity = response.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			Exception exception = queryResultModel.initialize(EntityUtils.toString(entity, "UTF-8"));
			
			if( exception != null )
				throw new ProcessAuthoringException(exception);
			
			List<PracticeView> views = new ArrayList<PracticeView>();
			
			IFeed feed = queryResultModel.getFeed();
			if( feed != null ) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if( resultEntries.size() > 0 ) {
					// A resource can appear in more than one row, for example when more than one
					// of its contents is marked default. Only the first row per URI is kept: rows
					// R1, R1, R2 give two views.
					Set<String> resourceURIs = new HashSet<String>();
					for( IResultEntry resultEntry : resultEntries ) {
						PracticeView entry = new PracticeView();
						List<IBinding> bindings = resultEntry.getBindings();
						// This flag records whether the OPTIONAL description matched at all; it
						// does not look at the value.
						boolean descriptionSet = false;
						for( IBinding binding : bindings ) {
							String bindingName = binding.getName();
							if( bindingName != null ) {
								if( bindingName.equals("resource")) {
									String uri = binding.getUri();
									if( !resourceURIs.contains(uri)) { //prevent same resources from added more than once
										resourceURIs.add(uri);
										entry.setUri(uri);
									}
									else {
										// Leaving the loop means the entry's URI is never set, so
										// the check below discards it. Fields set from bindings
										// seen before the resource binding are discarded with it.
										break; //ignore
									}
								}
								else if( bindingName.equals("title") )
									entry.setTitle(binding.getLexicalValue());
								else if( bindingName.equals("shared"))
									entry.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								else if( bindingName.equals("description"))
								{
									entry.setDescription(binding.getLexicalValue());
									descriptionSet = true;
								}
								else if( bindingName.equals("language")) {
									entry.setLanguage(binding.getLexicalValue());
								}
							}
						}
						if( entry.getUri() != null ) {
							if( !descriptionSet ) {
								// This runs two more HTTP requests per row that lacks a
								// description, and they happen while the query response is still
								// open, since that response is released only in the finally block.
								// Any failure in them aborts the whole listing.
								getLargeDescpriptionFromStorageServer(entry.getLanguage(), jfsClient, entry);
							}
							views.add(entry);
						}
					}
				}				
			}
			if (views.isEmpty()) {
				return Collections.<PracticeView>emptyList();
			}
			else {
				return views;
							}
		}
		catch( Exception e ) {
			if( e instanceof ProcessAuthoringException )
				throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			if( response != null ) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch( Exception e ) {
				}
			}
		}		
	}
	
	/**
	 * Fills a view's description from the stored resources. It fetches the model resource at the
	 * view's URI and picks its first text-content child whose xml:lang equals the language. It
	 * then fetches the resource that child points to and copies the text of its first description
	 * property.
	 */
	private static void getLargeDescpriptionFromStorageServer(String language, AbstractProcessAuthoringJfsClient jfsClient, OwnedElementView entry) throws ProcessAuthoringException 
	{
		String tag = null;
		if( entry instanceof PracticeView )
			tag = "Practice";
		else if( entry instanceof ProcessDescriptionView )
			tag = "ProcessDescription";

		// Only PracticeView and ProcessDescriptionView map to a root tag; any other
		// OwnedElementView is rejected before any request is made.
		if( tag == null )
			throw new ProcessAuthoringException("unsupported view type!");
				
		ModelResourceModel practiceModel = new ModelResourceModel(tag);
		
		Exception exception = practiceModel.initialize( getResource(entry.getUri(),jfsClient));
		
		if(exception!=null)
			throw new ProcessAuthoringException(exception);
		
		AbstractElement textContentRef = null; //for given language
		// The raw Iterator is cast element by element; only children named text-content are
		// compared by language.
		Iterator iter = practiceModel.getRoot().getChildElements().iterator();
		while( iter.hasNext() ) {
			AbstractElement elm = (AbstractElement)iter.next();
			String tagName = elm.getName();
			if( tagName.equals("text-content")){
				String l = elm.getAttribute("xml:lang");
				if( l.equals(language)) {
					textContentRef = elm;
					break;
				}
			}
		}
		// With no text content in the requested language, the description is left unchanged rather
		// than treated as an error.
		if(textContentRef!=null) {
			
			// The rdf:resource attribute holds the URL of the separate text-content resource that
			// carries the full description.
			String textContentResource = textContentRef.getAttribute("rdf:resource"); //get the url of the resource
			TextContentResourceModel textConetntModel = new TextContentResourceModel();
			
			exception = textConetntModel.initialize(getResource(textContentResource,jfsClient));
			
			if(exception!=null)
				throw new ProcessAuthoringException(exception);
			
			iter = textConetntModel.getRoot().getChildElements().iterator();
			while( iter.hasNext() ) {
				AbstractElement elm = (AbstractElement)iter.next();
				String tagName = elm.getName();
				// The element must be both named description and a PropertyElement, because only a
				// PropertyElement exposes its text content.
				if( tagName.equals("description") && (Object)elm instanceof PropertyElement ) {
					PropertyElement propElement = (PropertyElement)(Object)elm;
					String desc = propElement.getTextContent();					
					entry.setDescription(desc);
					break;
				}
			}
		}
	}

	/**
	 * Backslash-escapes the characters that would end or break a quoted SPARQL literal, for
	 * example it's becomes it\'s and a newline becomes \n. Null stays null.
	 */
	private static String escapeLiteral(String value) {
		if( value == null )
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt(i);
			switch( c ) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes space, control characters and the characters not allowed inside an IRI
	 * reference, so that the value cannot close the angle brackets. For example, "a b<c" becomes
	 * "a%20b%3Cc". Other characters, including non-ASCII ones, pass through unchanged.
	 */
	private static String escapeIri(String value) {
		if( value == null )
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt(i);
			// %02X pads to at least two hex digits, so tab (0x09) becomes %09.
			if( c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0 )
				sb.append(String.format("%%%02X", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Fetches a URL through the client and passes the response to checkHttpResponse before reading
	 * its body as a string.
	 */
	private static String getResource(String resourceUrl,AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
	
		HttpResponse response = jfsClient.getResponse(resourceUrl);
		
		jfsClient.checkHttpResponse(response);
		
		return jfsClient.getResponseString(response);
	}

	/**
	 * Lists process descriptions in the process-description storage area whose jtp:shared is
	 * 'true'. ?shared and ?owner are also bound, so each view receives its shared flag and owner
	 * URI from the result.
	 */
	public static List<ProcessDescriptionView> getSharedProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
		String sparqlQueryTemplate = "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
				"PREFIX dc: <http://purl.org/dc/terms/>\n" + 
				"SELECT ?resource ?title ?description ?owner ?shared ?language\n" + 
				"WHERE {\n" + 
				" ?resource jtp:text-content ?content.\n" + 
				" ?resource jtp:owner ?owner.\n" + 
				" ?resource dc:isPartOf <${storage-area}>.\n" +
				" ?resource jtp:shared ?shared .\n" + 
				" ?resource jtp:shared 'true'.\n" + 	
				" ?content jtp:default 'true'.\n" + 
				" ?content dc:language ?language.\n" + 
				" ?content dc:title ?title.\n" + 
				" OPTIONAL { ?content dc:description ?description }\n" + 
				"}";
		String sparqlQuery = sparqlQueryTemplate.replace("${storage-area}", jfsClient.getProcessDescriptionStorageURL());
		// Row mapping, de-duplication and description lookup are shared with the library query
		// through the private overload.
		return getProcessDescriptionViews(sparqlQuery, jfsClient, modifiedSince);
	}
	
	/**
	 * Maps rows to ProcessDescriptionView. The owner comes from the owner binding's URI, and the
	 * shared flag is parsed from the lexical value, so anything other than a case-insensitive
	 * "true" gives false.
	 */
	private static List<ProcessDescriptionView> getProcessDescriptionViews(String sparqlQuery, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
		HttpResponse response = null;
		try {
			response = jfsClient.runSparqlQuery(sparqlQuery,modifiedSince);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new ProcessAuthoringException(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
			
			HttpEntity entity = response.getEntity();
			QueryResultModel queryResultModel = new QueryResultModel();
			Exception exception = queryResultModel.initialize(EntityUtils.toString(entity, "UTF-8"));
			
			if( exception != null )
				throw new ProcessAuthoringException(exception);
			
			List<ProcessDescriptionView> views = new ArrayList<ProcessDescriptionView>();
			
			IFeed feed = queryResultModel.getFeed();
			if( feed != null ) {
				List<IResultEntry> resultEntries = feed.getEntries();
				if( resultEntries.size() > 0 ) {
					Set<String> resourceURIs = new HashSet<String>();
					for( IResultEntry resultEntry : resultEntries ) {
						ProcessDescriptionView entry = new ProcessDescriptionView();
						List<IBinding> bindings = resultEntry.getBindings();
						for( IBinding binding : bindings ) {
							String bindingName = binding.getName();
							if( bindingName != null ) {
								if( bindingName.equals("resource")) {
									String uri = binding.getUri();
									// The first row for a URI wins, as in the shared practice
									// query.
									if( !resourceURIs.contains(uri)) { //prevent same resources from added more than once
										resourceURIs.add(uri);
										entry.setUri(uri);
									}
									else {
										break; //ignore
									}
								}
								else if( bindingName.equals("title") )
									entry.setTitle(binding.getLexicalValue());
								else if( bindingName.equals("owner"))
									entry.setOwnerURL(binding.getUri());
								else if( bindingName.equals("description"))
									entry.setDescription(binding.getLexicalValue());
								else if( bindingName.equals("shared"))
									entry.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
								else if( bindingName.equals("language"))
									entry.setLanguage(binding.getLexicalValue());
							}
						}
						if( entry.getUri() != null )
						{
							// Unlike the practice path, this checks the view's own description
							// field. A row whose description binding is present fills it, and only
							// a still-null description triggers the extra fetch.
							if( entry.getDescription() == null )
							{
								getLargeDescpriptionFromStorageServer(entry.getLanguage(), jfsClient, entry);
							}
							views.add(entry);
						}
					}
				}				
			}
			if (views.isEmpty()) {
				return Collections.<ProcessDescriptionView>emptyList();
			}
			else {
				return views;
			}
		}
		catch( Exception e ) {
			if( e instanceof ProcessAuthoringException )
				throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			if( response != null ) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch( Exception e ) {
				}
			}
		}		
	}

	/**
	 * Lists process descriptions in the process-description storage area whose owner belongs to
	 * the practice library storage area. Sharing is OPTIONAL here, so a row without jtp:shared
	 * leaves the view's shared flag at its default.
	 */
	public static List<ProcessDescriptionView> getLibraryProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
		
		String sparqlQueryTemplate =  "PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n" + 
				"PREFIX dc: <http://purl.org/dc/terms/>\n" + 
				"SELECT ?resource ?title ?description ?owner ?shared ?language\n" + 
				"WHERE {\n" + 
				" ?resource jtp:text-content ?content.\n" + 
				" ?resource jtp:owner ?owner.\n" + 
				" ?resource dc:isPartOf <${storage-area}>.\n" +
				" ?owner dc:isPartOf <${owner-storage-area}>.\n" + 
				" ?content jtp:default 'true'.\n" + 
				" ?content dc:language ?language.\n" + 
				" ?content dc:title ?title.\n" + 
				" OPTIONAL { ?content dc:description ?description }.\n" + 
				" OPTIONAL { ?resource jtp:shared ?shared }\n" + 
				"}";
		
		String sparqlQuery = sparqlQueryTemplate.replace("${storage-area}", jfsClient.getProcessDescriptionStorageURL())
				.replace("${owner-storage-area}", jfsClient.getPracticeLibraryStorageURL());
		return getProcessDescriptionViews(sparqlQuery, jfsClient, modifiedSince);
	}

	/**
	 * isPrivate only chooses which query runs: true goes to
	 * getNonLibraryPrivateProcessDescriptionViews, and false goes to the shared
	 * process-description query.
	 */
	public static List<ProcessDescriptionView> getProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, boolean isPrivate) throws ProcessAuthoringException {
		if (isPrivate) {
			return QueryHelper.getNonLibraryPrivateProcessDescriptionViews(jfsClient, modifiedSince);
		} else {
			return QueryHelper.getSharedProcessDescriptionViews(jfsClient, modifiedSince);
		}
	}
	

}
