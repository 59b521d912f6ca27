/*
 * Builds SPARQL query text from fixed templates by substituting escaped IRIs and string literals,
 * runs it through the supplied client, and turns the SPARQL XML results into process description
 * views, uri-to-title map entries or a single resource URL. The query methods share one pattern:
 * fill the placeholders, run the query, and on a 200 read the body as UTF-8 into a
 * QueryResultModel whose feed entries are walked binding by binding, matched by variable name. A
 * non-200 body becomes the message of a ProcessAuthoringException, and every response is handed
 * back through finalizeResponse in a finally block. A SAX handler extracts raw bindings without
 * the model, a polling loop waits until the index reports a resource, and a DOM lookup finds a
 * text-content reference in a model document. The only static state is the logger and the constant
 * templates.
 */
package com.ibm.team.process.internal.authoring.service.utils;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.process.internal.authoring.common.model.Binding;
import com.ibm.team.process.internal.authoring.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IBinding;
import com.ibm.team.process.internal.authoring.common.model.IQueryResult.IResultEntry;
import com.ibm.team.process.internal.authoring.common.model.ModelGenerator;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.common.views.ProcessDescriptionView;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Query/resource helper
 */
@SuppressWarnings("nls")
public class QueryHelper {

	/**
	 * Used only by doWaitForIndexUpdate, to log a poll that ended on a non-OK status.
	 */
	private static final ServiceLogger logger=new ServiceLogger(LogFactory.getLog(QueryHelper.class));


	/**
	 * First half of the description query: it selects resources with default text content in
	 * ${storage-area}, and title and language must be bound for a row to appear.
	 */
	private static final String SPARQL_QUERY_DESCRIPTIONS_PART1 =
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
				"PREFIX dc: <http://purl.org/dc/terms/>\n"+
				"SELECT ?resource ?title ?description ?owner ?shared ?language\n"+
				"WHERE {\n"+
				" ?resource jtp:text-content ?content.\n"+
				" ?resource jtp:owner ?owner.\n"+
				" ?resource dc:isPartOf <${storage-area}>.\n"+
	  			" ?content jtp:default 'true'.\n"+
	  			" ?content dc:language ?language.\n"+
				" ?content dc:title ?title.\n";

	/**
	 * The FILTER drops rows whose shared value is 'true' and rows whose owner is part of
	 * ${owner-storage-area}; an unbound shared or owner storage area passes the filter.
	 */
	private static final String SPARQL_QUERY_DESCRIPTIONS_PART2 =
				" OPTIONAL { ?owner dc:isPartOf ?ownerStorageArea }.\n" +
				" OPTIONAL { ?content dc:description ?description }.\n" +
				" OPTIONAL { ?resource jtp:shared ?shared }.\n" +
				" FILTER ( (!bound(?shared) || ?shared != 'true') && (!bound(?ownerStorageArea) || ?ownerStorageArea != <${owner-storage-area}>) )\n"+
				"}";

	/**
	 * ${uri-filter} receives an OR of "?resource = <...>" tests, as built by toUriFilter; rows are
	 * limited to default content inside ${storage-area}.
	 */
	private static final String SPARQL_GET_RESOURCE_TITLES =
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
				"PREFIX dc: <http://purl.org/dc/terms/>\n"+
				"SELECT ?resource ?title\n" +
				"WHERE {\n"+
				" ?resource jtp:text-content ?content.\n"+
				" ?resource dc:isPartOf <${storage-area}>.\n" +
				" ?content jtp:default 'true'.\n"+
				" ?content dc:title ?title.\n"+
				" FILTER ( ${uri-filter} )\n" +
				"}";

	/**
	 * Picks content by language instead of by the default flag; ${language} sits inside single
	 * quotes, so it must be passed through escapeLiteral.
	 */
	private static final String SPARQL_GET_RESOURCE_TITLES_IN_LANG =
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
				"PREFIX dc: <http://purl.org/dc/terms/>\n"+
				"SELECT ?resource ?title\n" +
				"WHERE {\n"+
				" ?resource jtp:text-content ?content.\n"+
				" ?resource dc:isPartOf <${storage-area}>.\n" +
				" ?content dc:language '${language}'.\n"+
				" ?content dc:title ?title.\n"+
				" FILTER ( ${uri-filter} )\n" +
				"}";

	/**
	 * Language variant with no storage-area triple, chosen when no storage area URL is given.
	 */
	private static final String SPARQL_GET_RESOURCE_TITLES_IN_LANG_NO_STORAGE_AREA =
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
				"PREFIX dc: <http://purl.org/dc/terms/>\n"+
				"SELECT ?resource ?title\n" +
				"WHERE {\n"+
				" ?resource jtp:text-content ?content.\n"+
				" ?content dc:language '${language}'.\n"+
				" ?content dc:title ?title.\n"+
				" FILTER ( ${uri-filter} )\n" +
				"}";

	/**
	 * Default-content variant with no storage-area restriction.
	 */
	private static final String SPARQL_GET_RESOURCE_TITLES_NO_STORAGE_AREA =
				"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
				"PREFIX dc: <http://purl.org/dc/terms/>\n"+
				"SELECT ?resource ?title\n" +
				"WHERE {\n"+
				" ?resource jtp:text-content ?content.\n"+
				" ?content jtp:default 'true'.\n"+
				" ?content dc:title ?title.\n"+
				" FILTER ( ${uri-filter} )\n" +
				"}";



	/**
	 * Return all the non-library private Process Description views (i.e. private views NOT served from Practice Library storage area)
     *
	 * @param jfsClient the Jazz Internal Service interface
	 * @param modifiedSince Server cache time to verify for fresh content (null if not needed)
     *
	 * @return a wrapped collection of process description DTO's
	 * @throws ProcessAuthoringException
	 */
	public static List<ProcessDescriptionView> getNonLibraryPrivateProcessDescriptionViews(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException{
		// Both URLs are percent-escaped before substitution, so a space or '>' cannot end the IRI
		// early; for example "a b" becomes "a%20b".
		String sparql=(SPARQL_QUERY_DESCRIPTIONS_PART1+SPARQL_QUERY_DESCRIPTIONS_PART2)
				.replace("${storage-area}", escapeIri(jfsClient.getProcessDescriptionStorageURL()))
				.replace("${owner-storage-area}",escapeIri(jfsClient.getPracticeLibraryStorageURL()));
		// Declared outside the try so the finally block can release it.
		HttpResponse response=null;
		try {
			// Run the SPARQL query
			response=jfsClient.runSparqlQuery(sparql, modifiedSince);
			//parse the response
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resultEntity=response.getEntity();
				QueryResultModel resultsModel=new QueryResultModel();
				String xml=EntityUtils.toString(resultEntity, HTTP.UTF_8);
				// initialize reports a parse failure by returning the exception instead of
				// throwing it.
				Exception x=resultsModel.initialize(xml);
				if (x!=null) throw new ProcessAuthoringException(x);
				List<ProcessDescriptionView> list=new ArrayList<ProcessDescriptionView>();
				IQueryResult.IFeed feed=resultsModel.getFeed();
				// A null feed skips all processing and yields an empty list.
				if (feed!=null) {
					// A set, so repeated URIs are sent to the access check once, although the list
					// may still hold duplicate views.
					Collection<String> uriColleciton=new HashSet<String>();
					List<IResultEntry> entries=feed.getEntries();
					if (entries.size() > 0) {
						for (IResultEntry entry : entries) {
							ProcessDescriptionView view=new ProcessDescriptionView();
							List<IBinding> bindings=entry.getBindings();
							// Bindings are matched by SELECT variable name; unknown names are
							// ignored, and a repeated name overwrites the earlier value.
							for (IBinding binding : bindings) {
								String name=binding.getName();
								if (name!=null) {
									if (name.equals("resource")) {
										view.setUri(binding.getUri());
									}
									else if (name.equals("title")) {
										view.setTitle(binding.getLexicalValue());
									}
									else if (name.equals("owner")) {
										view.setOwnerURL(binding.getUri());
									}
									else if (name.equals("description")) {
										view.setDescription(binding.getLexicalValue());
									}
									else if (name.equals("shared")) {
										// parseBoolean gives true only for "true", ignoring case;
										// any other text gives false, and an absent binding leaves
										// the view's default.
										view.setShared(Boolean.parseBoolean(binding.getLexicalValue()));
									}
									else if (name.equals("language")) {
										view.setLanguage(binding.getLexicalValue());
									}
								}
							}
							// Rows without a resource binding are dropped here and never reach the
							// access check.
							if (view.getUri()!=null) {
								uriColleciton.add(view.getUri());
								list.add(view);
							}
						}
					}
					// Only return views that are accessible by the caller
					try{
						// The set is replaced by what checkReadAccess returns. If it throws a
						// ServiceException the set becomes empty, so the loop below removes every
						// view and an empty list is returned instead of an error.
						uriColleciton=jfsClient.checkReadAccess(uriColleciton, true);
					}
					catch(ServiceException e){
						uriColleciton=Collections.emptySet();
					}
					// An explicit iterator, because iter.remove() is the legal way to drop
					// elements during traversal; removing through the list in a for-each would
					// throw ConcurrentModificationException.
					for (Iterator<ProcessDescriptionView> iter = list.iterator(); iter.hasNext();){
						ProcessDescriptionView view=iter.next();
						if (!uriColleciton.contains(view.getUri())){
							iter.remove();
							continue;
						}
						else if (view.getDescription()==null){
							// The description is not available from this index, try getting it from storage server
							getLargeDescpriptionFromStorageServer(view.getLanguage(),jfsClient, view);
						}
					}
				}
				// An empty result is returned as the immutable shared empty list, while a
				// non-empty result is the mutable ArrayList.
				if (list.isEmpty()) return Collections.emptyList();
				return list;
			} else {
				// The error body text becomes the exception message.
				String msg=EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				throw new ProcessAuthoringException(msg);
			}
		} catch (Exception e) {
			// Exceptions already of the right type are rethrown as they are, so they are not
			// wrapped twice.
			if (e instanceof ProcessAuthoringException) throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			// Releasing the response in finally covers both success and failure; a failure to
			// release is swallowed so it cannot hide the result or the original exception.
			if (response!=null) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch (Exception x) {
					// No need to do anything
				}
			}
		}
	}

	/**
	 * SAX handler that turns each binding element of the SPARQL results namespace into a Binding.
	 * It tracks the binding being filled and whether the current child's text is a uri or a
	 * literal value. Bindings from all results land in one flat list in document order.
	 */
	private static class QueryResultHandler extends DefaultHandler {

		/**
		 * Codes for the property field; -1 means the text of the current element is ignored.
		 */
		private static final int URI=0;
		private static final int LITERAL=1;

		private Stack<String> path=new Stack<String>();
		private List<IBinding> bindings=new ArrayList<IBinding>();
		private Binding currentBinding;
		/**
		 * Selects which field of currentBinding the characters callback writes.
		 */
		private int property;

		/**
		 * Clears the parse state but keeps the bindings list, so a list already returned by
		 * getBindings stays valid.
		 */
		public void dispose() {
			path.clear();
			currentBinding=null;
		}

		/**
		 * @return the list of parsed Bindings
		 */
		public List<IBinding> getBindings() {
			return bindings;
		}


		/**
		 * These callbacks do nothing, so the handler adds no error or warning handling of its own.
		 */
		@Override
		public void error(SAXParseException e) {
		}


		@Override
		public void fatalError(SAXParseException e) {
		}


		@Override
		public void warning(SAXParseException e) {
		}


		/* External entities are never loaded */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			// Any external entity expands to empty text, and the systemId is never opened.
			return new InputSource(new StringReader(""));
		}


		/**
		 * Both the local name and the namespace must match, so a binding element in any other
		 * namespace is treated as ordinary content.
		 */
		private boolean isBinding(String uri, String localName) {
			if (localName.equals("binding") && "http://www.w3.org/2005/sparql-results#".equals(uri)) return true;
			return false;
		}


		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			path.push(localName);
			if (isBinding(uri, localName)) {
				// The binding is added to the list at once and filled in later by characters; its
				// name is null if the element has no name attribute.
				currentBinding=new Binding();
				currentBinding.setName(attributes.getValue("name"));
				bindings.add(currentBinding);
			}
			// Inside a binding, each child element sets the mode: literal gives LITERAL, uri gives
			// URI, and any other element gives -1 so its text is skipped.
			if (currentBinding!=null) {
				if (localName.equals("literal")) {
					property=LITERAL;
				}
				else if (localName.equals("uri")) {
					property=URI;
				}
				else {
					property=-1;
				}
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			path.pop();
			// Resetting at the close of a binding makes text outside bindings ignored.
			if (isBinding(uri, localName)){
				currentBinding=null;
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (currentBinding!=null && property!=-1) {
				// Trimmed text is stored in the field chosen by property, either the uri or the
				// lexical value.
				String str=new String(ch, start, length).trim();
				switch(property) {
				case URI:
					currentBinding.setUri(str);
					break;
				case LITERAL:
					currentBinding.setLexicalValue(str);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Left empty on purpose, so location information is discarded.
		 */
		@Override
		public void setDocumentLocator(Locator locator) {
			// Ignore
		}
	}

	/**
	 * Parses raw SPARQL results XML into a flat list of bindings, not grouped by result row. The
	 * directives map is empty, so every lookup returns null: namespace-prefixes is set to false
	 * and validation is enabled with a false flag and a null schema. SAX and IO failures are
	 * wrapped in ProcessAuthoringException.
	 */
	public static List<IBinding> getBindings(String queryResultXML) throws ProcessAuthoringException {
		Map<?,?> directives=Collections.emptyMap();
		Reader stream=new StringReader(queryResultXML);
		InputSource inputSource=new InputSource(stream);
		QueryResultHandler handler=new QueryResultHandler();
		try {

			XMLReader reader=ModelGenerator.getXMLReader();
			reader.setContentHandler(handler);
			reader.setEntityResolver(handler);
			reader.setErrorHandler(handler);
			reader.setDTDHandler(handler);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes", directives.get(ElementBuilderDirectives.INCLUDE_XMLNS_ATTRIBUTE)!=null);
			ModelGenerator.enableValidation(directives.get(ElementBuilderDirectives.USE_SCHEMA)!=null, reader,(String) directives.get(ElementBuilderDirectives.USE_SCHEMA));
			reader.parse(inputSource);
			return handler.getBindings();
		} catch (SAXException x) {
			throw new ProcessAuthoringException(x);
		} catch (UnsupportedEncodingException x) {
			throw new ProcessAuthoringException(x);
		} catch (IOException x) {
			throw new ProcessAuthoringException(x);
		}
		finally {
			// Runs whether parsing succeeded or failed.
			handler.dispose();
		}
	}

	/**
	 * Helper class to build uri filters for Sparql queries
	 * @param uriCollection
	 * @return a SPARQL filter expression for the given list of uris
	 */
	public static String toUriFilter(Collection<String> uriCollection) {
		// Joins one equality test per URI with " || ", in the collection's iteration order; for
		// {a, b} it gives "?resource = <a> || ?resource = <b>", and an empty collection gives "".
		StringBuilder filter=new StringBuilder();
		for (String uri:uriCollection) {
			addToFilter(filter, uri);
		}
		return filter.toString();
	}

	private static void addToFilter(StringBuilder filter, String uri) {
		// The separator is added only once a first term exists.
		if (filter.length()>0) filter.append(" || ");
		filter.append("?resource").append(" = ").append('<').append(escapeIri(uri)).append('>');
	}

	/**
	 * Percent-encodes space, control characters and the characters that cannot appear inside <...>
	 * in SPARQL; for example '<' becomes "%3C" and a tab becomes "%09". Other characters,
	 * including non-ASCII ones, pass through unchanged, and null input returns null.
	 */
	private static String escapeIri(String value) {
		if (value==null) return null;
		StringBuilder sb=new StringBuilder(value.length());
		for (int i=0; i<value.length(); i++) {
			char c=value.charAt(i);
			// Every encoded character is at most 0x7C, so %02X always yields exactly two hex
			// digits.
			if (c<=0x20 || "<>\"{}|^`\\".indexOf(c)>=0) {
				sb.append(String.format("%%%02X", Integer.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslash-escapes a value so it can sit inside a quoted SPARQL literal; for example O'Neil
	 * becomes O\'Neil. Each input character is handled once, so the added backslashes are never
	 * escaped again. Null input returns null.
	 */
	private static String escapeLiteral(String value) {
		if (value==null) return null;
		StringBuilder sb=new StringBuilder(value.length());
		for (int i=0; i<value.length(); i++) {
			char c=value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Fetch the titles of the uris in the collection
	 * @param uriCollection
	 * @param storageAreaURL optional storage area filter
	 * @param lang return titles in this language
	 * @param uriToTitleMap will be set with the uri->title entries
	 * @param jfsClient
	 * @throws ProcessAuthoringException
	 */
	public static void fetchTitles(Collection<String> uriCollection, String storageAreaURL, String lang, Map<String,String> uriToTitleMap, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		// An empty collection skips the query entirely, since the template would otherwise get an
		// empty FILTER(); the map is left untouched.
		String filter=toUriFilter(uriCollection);
		if (filter.length()>0) queryTitles(filter, uriToTitleMap, storageAreaURL, lang, jfsClient);
	}


	/**
	 * Query titles for a uri filter
	 * @param filter
	 * @param uriToTitleMap
	 * @param storageAreaUrl optional storage area filter
	 * @param language optional language filter
	 * @param jfsClient
	 * @throws ProcessAuthoringException
	 */
	public static void queryTitles(String filter, Map<String,String> uriToTitleMap, String storageAreaUrl, String language, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Picks the template: language and storage area gives IN_LANG, language only gives
		// IN_LANG_NO_STORAGE_AREA, storage area only gives TITLES, and neither gives
		// NO_STORAGE_AREA.
		String sparql;
		if (language!=null) {
			if (storageAreaUrl!=null) {
				sparql=SPARQL_GET_RESOURCE_TITLES_IN_LANG;
			} else {
				sparql=SPARQL_GET_RESOURCE_TITLES_IN_LANG_NO_STORAGE_AREA;
			}
		}
		else if (storageAreaUrl!=null) {
			sparql=SPARQL_GET_RESOURCE_TITLES;
		} else {
			sparql=SPARQL_GET_RESOURCE_TITLES_NO_STORAGE_AREA;
		}
		// A placeholder is replaced only when its value is present, which matches the templates
		// that contain it.
		if (language!=null) {
			sparql=sparql.replace("${language}", escapeLiteral(language));
		}

		if (storageAreaUrl!=null) {
			sparql=sparql.replace("${storage-area}", escapeIri(storageAreaUrl));
		}

		// The filter is inserted unchanged, so the caller must escape its URIs already;
		// toUriFilter does so.
		sparql=sparql.replace("${uri-filter}", filter.toString());
		HttpResponse response=null;
		try {
			// Run the SPARQL query
			String modifiedSince=null;
			// Passes the current request's If-Modified-Since header on to the query when a request
			// exists.
			if (jfsClient.getRequest()!=null) modifiedSince=jfsClient.getRequest().getHeader("If-Modified-Since");
			response=jfsClient.runSparqlQuery(sparql, modifiedSince, HttpConstants.HttpMethod.POST);

			//parse the response
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resultEntity=response.getEntity();
				String xml=EntityUtils.toString(resultEntity, HTTP.UTF_8);
				QueryResultModel resultsModel=new QueryResultModel();
				Exception x=resultsModel.initialize(xml);
				if (x!=null) throw new ProcessAuthoringException(x);
				IQueryResult.IFeed feed=resultsModel.getFeed();
				if (feed!=null) {
					List<IResultEntry> entries=feed.getEntries();
					if (entries.size() > 0) {
						for (IResultEntry entry : entries) {
							String uri=null;
							String title=null;
							List<IBinding> bindings=entry.getBindings();
							for (IBinding binding : bindings) {
								String name=binding.getName();
								if (name!=null) {
									if (name.equals("resource")) {
										uri=binding.getUri();
									}
									else if (name.equals("title")) {
										title=binding.getLexicalValue();
									}
								}
							}
							// The map is only added to: other entries stay, a repeated URI keeps
							// the title of its last row, and a row with no title binding stores
							// null.
							if (uri!=null) {
								uriToTitleMap.put(uri, title);
							}
						}
					}
				}
			}
			else {
				String msg=EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				throw new ProcessAuthoringException(msg);
			}
		} catch (Exception e) {
			if (e instanceof ProcessAuthoringException) throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			if (response!=null) {
				try {
					jfsClient.finalizeResponse(response);
				}
				catch (Exception x) {
					// No need to do anything
				}
			}
		}
	}

	/**
	 * Polls the index with a HEAD-style check until the status is anything other than 412. The
	 * limit is 1800 polls with a 100 ms sleep between them, about 180 seconds of sleeping plus
	 * request time. The query matches the resource in any storage area.
	 */
	public static void doWaitForIndexUpdate(String resourceURL, AbstractProcessAuthoringJfsClient jfsClient, String lastModified) throws ProcessAuthoringException {
		final String SPARQL_CHECK_RESOURCE_IN_INDEX = "PREFIX dc: <http://purl.org/dc/terms/>\n" +
			"SELECT ?resource ?storageArea\n" +
			"WHERE {\n" +
			" ?resource dc:isPartOf ?storageArea.\n" +
			" FILTER ( ?resource = <" + escapeIri(resourceURL) + "> ).\n" +
		 	"}";

		try {

			HttpResponse response = null;
			int i = 0;
			for (; i < 1800; i++){                                      // poll for a max of 3 minutes
				// The previous poll's response is released before the next request is made.
				if (response != null){
					jfsClient.finalizeResponse(response);
				}

				response = jfsClient.headCheckSparqlQuery(SPARQL_CHECK_RESOURCE_IN_INDEX, lastModified);

				int status = response.getStatusLine().getStatusCode();

				if (status != HttpStatus.SC_PRECONDITION_FAILED){       // reso was found in the index, or some other error, we want to stop polling, either way.
					break;
				}

                try {
					// An interrupt is swallowed and polling goes on, and the thread's interrupt
					// status stays cleared.
					Thread.sleep(100);                                  // sleep for 100ms in between polls.
				} catch (InterruptedException e){
                    // DO NOTHING
                }
			}

            if (response != null){                                      // we don't expect the response to be null
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    if (i == 1799){                                     // this is the last iteration of the loop
                        logger.error(NLS.bind(Messages.getServerString("QueryHelper.0"), response.getStatusLine()));                                        //$NON-NLS-1$
                    }
                    else {
                        logger.error(NLS.bind(Messages.getServerString("QueryHelper.1"), response.getStatusLine()));                                  //$NON-NLS-1$
                    }
                }

				// Releases the last poll's response after any error has been logged.
				jfsClient.finalizeResponse(response);
			}
		}
        catch(Exception ex){
            // Every exception, including one from finalizeResponse, is wrapped.
            throw new ProcessAuthoringException(ex);
        }

	}

	/**
	 * Return the resource URL of the jpt:text-content resource that is the text content for a given process description resource for a given language
     *
	 * @param modelResourceURL
	 * @param language
	 * @param jfsClient
     *
	 * @return jfs resource url
	 * @throws ProcessAuthoringException
	 */
	public static String getTextContentResourceURL(String modelResourceURL, String language, AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, int maxWaitSeconds) throws ProcessAuthoringException {
		// Matches text content owned by the escaped model URL, in the escaped language, within the
		// client's text content storage area. maxWaitSeconds is passed to the client unchanged.
		String SPARQL_GET_TEXT_CONTENT_RESOURCE_URL =
			"PREFIX jtp: <http://galbenia.net/xmlns/prod/jazz/jtp/0.6/>\n"+
			"PREFIX dc: <http://purl.org/dc/terms/>\n"+
			"SELECT ?resource\n" +
			"WHERE {\n" +
			" ?resource " +	"jtp:owner" + " <" + escapeIri(modelResourceURL) + '>' + ".\n" +
			" ?resource " +  "dc:language" + " '" + escapeLiteral(language) + "'"+ ".\n"+
			" ?resource " +   "dc:isPartOf" + " <" + escapeIri(jfsClient.getTextContentStorageURL()) + '>' + "\n" +
			"}";

		HttpResponse queryResponse = null;
		try {
			queryResponse = jfsClient.runSparqlQuery(SPARQL_GET_TEXT_CONTENT_RESOURCE_URL, modifiedSince, maxWaitSeconds);

			if (queryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Read the queryResponse content and look for the resource entry
				HttpEntity resultEntity = queryResponse.getEntity();
				String xml = EntityUtils.toString(resultEntity, HTTP.UTF_8);

				QueryResultModel resultsModel = new QueryResultModel();
				Exception x = resultsModel.initialize(xml);
				if (x != null) throw new ProcessAuthoringException(x);

				IQueryResult.IFeed resultFeed = resultsModel.getFeed();

				//parse the response
				List<IResultEntry> entries=resultFeed.getEntries();
				if (entries.size() > 0){
					for (IResultEntry entry : entries){
						List<IBinding> bindings=entry.getBindings();
			    		for (IBinding binding : bindings){
			    			String name=binding.getName();
			    			if (name!=null){
			    				if (name.equals("resource")){
			    					// Returns the first resource binding found; later rows are
			    					// ignored, and the finally block still releases the response.
			    					return  binding.getUri();
			    				}
			    			}
			    		}
					}
				}

				// Reached when no row has a resource binding.
				return null;
			} else {
				String msg = EntityUtils.toString(queryResponse.getEntity(), HTTP.UTF_8);
				throw new ProcessAuthoringException(msg);
			}
		}
		catch (Exception e) {
			if (e instanceof ProcessAuthoringException) throw (ProcessAuthoringException)e;
			throw new ProcessAuthoringException(e);
		}
		finally {
			if (queryResponse!=null){
				try {
					jfsClient.finalizeResponse(queryResponse);
				}
				catch(Exception x){
					// We don't need to do anything
				}
			}
		}

	}

	/**
	 * Return the resource URL of the jpt:text-content resource that is the text content for a given process description resource for a given language
     *
	 * @param modelResourceURL
	 * @param language
	 * @param jfsClient
     *
	 * @return jfs resource url
	 * @throws ProcessAuthoringException
	 */
	public static String getTextContentResourceURL(String modelResourceURL, String language, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException{
		// Takes If-Modified-Since from the current request when there is one, and passes -1 as
		// maxWaitSeconds to the full overload.
		String modifiedSince = null;
		if (jfsClient.getRequest()!=null) modifiedSince = jfsClient.getRequest().getHeader("If-Modified-Since");

		return getTextContentResourceURL(modelResourceURL, language, jfsClient, modifiedSince, -1);
	}


	/**
	 * Return the uri of the text content in the given language.
     *
	 * @param model
	 * @param language
     *
	 * @return resource uri
	 */
	public static String getTextContentResourceURL(Document model, String language){
		// Scans only the direct children of the root element and returns the rdf:resource
		// attribute of the first text-content element in the namespace whose xml:lang equals the
		// language. A null language never matches, so the result is then null.
		NodeList nodes=model.getDocumentElement().getChildNodes();
		int len=nodes.getLength();
		for (int i=0; i < len; i++){
			Node node=nodes.item(i);
			if (node instanceof Element){
				if (node.getLocalName().equals("text-content") && node.getNamespaceURI().equals("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")){
					Element element=(Element)node;
					// getAttribute returns "" when xml:lang is absent, so a language of "" matches
					// elements without one.
					String lang=element.getAttribute("xml:lang");
					if (lang.equals(language)){
						return element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
					}
				}
			}
		}
		return null;
	}



}
