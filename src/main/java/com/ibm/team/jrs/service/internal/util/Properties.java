package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.IndexEntryHandle;
import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.jrs.internal.UrlTriple;
import com.ibm.team.jrs.service.internal.indexing.SystemPropertiesIndexer;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

/**
 * Static helpers that render the triples of IndexEntry items as RDF/XML Description elements.
 */
public class Properties {

	public static Namespace NAMESPACE_XSD = new Namespace("http://www.w3.org/2001/XMLSchema", "xsd");
	public static Namespace NAMESPACE_RDF = new Namespace("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");	
	public static Namespace NAMESPACE_JFS = new Namespace("http://galbenia.net/xmlns/properties/v0.6", "jzindex");	
	public static Namespace NAMESPACE_DC = new Namespace("http://purl.org/dc/terms/", "dcterms");
	/**
	 * Same URI and prefix as NAMESPACE_JFS. buildRdfProperty still uses this one for predicates
	 * with no namespace.
	 */
	@Deprecated
	public static Namespace NAMESPACE_JRS = new Namespace("http://galbenia.net/xmlns/properties/v0.6", "jzindex");
	
	public static final String PROP_ABOUT = "about";
	public static final String PROP_CONTENT_TYPE = "format";	
	public static final String PROP_TYPE = "type";    
	public static final String PROP_CREATOR = "creator";
	public static final String PROP_CREATED = "created";
	public static final String PROP_MODIFIED_BY = "contributor";
	public static final String PROP_MODIFIED = "modified";
	public static final String PROP_IS_PART_OF = "isPartOf";
	public static final String PROP_ARCHIVED = "archived";
	public static final String PROP_RESOURCE_COLLECTION = "resource-collection";
	public static final String PROP_RESOURCE_ENTRY = "resource-entry";
	public static final String PROP_OWNING_TEAM = "owning-team";
	public static final String PROP_ETAG = "etag";
	
	public static final String TYPE_STRING = "string";
	public static final String TYPE_URI = "anyURI";
	public static final String TYPE_INT = "integer";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_TIMESTAMP = "dateTime";
	public static final String CONTENT_TYPE = "application/rdf+xml";


	/**
	 * Prints one line per triple, grouped by triple type, with the owning subject id in brackets.
	 */
	public static void debugProperties(IndexEntry indexEntry, PrintStream os) throws TeamRepositoryException {
		os.println("Indexes for "+indexEntry.getSubjectId());
		for (StringTriple triple : indexEntry.getInternalStringTriples()) {
			os.println("    "+triple.getPredicate()+" = "+triple.getObject()+" ("+triple.getSubjectId()+")");
		}
		for (BooleanTriple triple : indexEntry.getInternalBooleanTriples()) {
			os.println("    "+triple.getPredicate()+" = "+triple.isObject()+" ("+triple.getSubjectId()+")");
		}
		for (IntegerTriple triple : indexEntry.getInternalIntegerTriples()) {
			os.println("    "+triple.getPredicate()+" = "+triple.getObject()+" ("+triple.getSubjectId()+")");
		}
		for (TimestampTriple triple : indexEntry.getInternalTimestampTriples()) {
			os.println("    "+triple.getPredicate()+" = "+triple.getObject()+" ("+triple.getSubjectId()+")");
		}
		for (UrlTriple triple : indexEntry.getInternalUrlTriples()) {
			os.println("    "+triple.getPredicate()+" = "+triple.getObject()+" ("+triple.getSubjectId()+")");
		}
	}

	/**
	 * Returns null whenever an error status has been sent, so callers must check for null before
	 * writing more to the response.
	 */
	public static XmlWriter buildRdfSystemProperties(ServletOutputStream os, IRepositoryItemService itemService, Log log, Resource resource, List<String> properties, boolean asFragment, HttpServletResponse response) throws IOException {
		IndexEntry indexEntry = JrsFactory.eINSTANCE.createIndexEntry();
		indexEntry.setSubjectId("/jazz/resources/"+resource.getUri());
		try {
			SystemPropertiesIndexer.populateIndexEntry(indexEntry, resource, itemService, log);
			List<IndexEntry> indexEntries = new ArrayList<IndexEntry>(1);
			indexEntries.add(indexEntry);
			return buildRdfProperties(os, indexEntries, properties, asFragment);
		} catch (PermissionDeniedException e) {
			// Error information lives here if it exists.
			IOperationReport report = (IOperationReport) e.getProcessReportData();
			// A potential error code
			String errorCode = "";
			if (report != null) {
				IReportInfo[] infos = report.getInfos();
				// A code is chosen only when the report has exactly one info and its summary is
				// one of the two recognised texts.
				if (infos.length == 1) {
					String summary = infos[0].getSummary();
					if ("Permission Denied".equals(summary)) {
						errorCode = "10001";
					} else if ("Missing required license".equals(summary)) {
						errorCode = "10002";
					}
				}
			}
			// The extended error header is sent only when a code was matched; the 403 is sent
			// either way.
			if (!"".equals(errorCode)) {
				response.setHeader("X-Extended-Error-Code", errorCode);
			}
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (Exception e) {
			log.error("An error occurred during GET, exception: "+e, e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}


	public static XmlWriter buildRdfProperties(OutputStream os, IRepositoryItemService itemService, IQueryService queryService, Log log, Resource resource, String indexEntrySubjectId, List<String> properties) throws TeamRepositoryException {
		return buildRdfProperties(os, itemService, queryService, log, resource, indexEntrySubjectId, properties, true);
	}
	
	/**
	 * A null indexEntrySubjectId fetches every entry of the resource, which may span several
	 * subjects; otherwise only entries for that subject are fetched.
	 */
	public static XmlWriter buildRdfProperties(OutputStream os, IRepositoryItemService itemService, IQueryService queryService, Log log, Resource resource, String indexEntrySubjectId, List<String> properties, boolean asFragment) throws TeamRepositoryException {
		// fetch the indexes for the resource with or without subjectId from the query service.
		String uri = indexEntrySubjectId == null ? resource.getUri() : indexEntrySubjectId;
		List<IIndexEntryHandle> indexEntryHandles = null;
		if (indexEntrySubjectId == null) {
			indexEntryHandles = Queries.queryForAllIndexEntries(queryService, log, resource);
		} else {
			indexEntryHandles = Queries.queryForSubjectIndexEntries(queryService, log, resource, indexEntrySubjectId);
		}
		// get fully loaded IndexEntries from the handles.
		try {
			IItem[] indexEntries = itemService.fetchItems(indexEntryHandles.toArray(new IndexEntryHandle[indexEntryHandles.size()]), IRepositoryItemService.COMPLETE);
			// build the rdf xml representation of the indexes.
			XmlWriter out = new XmlWriter(os, asFragment);
			out.startDocument();
			buildRdfDescriptionHeader(out, uri);
			String subjectId = uri;
			for (IItem indexEntry : indexEntries) {
				IndexEntry indexEntryDto = (IndexEntry)indexEntry;
				// Each entry is compared only with the previous subject. Entries must therefore
				// arrive grouped by subject for each subject to get a single Description.
				if (!indexEntryDto.getSubjectId().equals(subjectId)) {
					// new subject - close off the last one if there was one open.
					if (!subjectId.equals(uri)) {
						buildRdfDescriptionFooter(out);
					}
					// build a new header and reassign the current id.
					buildRdfDescriptionHeader(out, indexEntryDto.getSubjectId());
					subjectId = indexEntryDto.getSubjectId();
				}		
				buildRdfProperties(out, indexEntryDto, properties);
			}
			buildRdfDescriptionFooter(out);
			out.endDocument();
			return out;
		} catch (SAXException e) {
			log.error("An error occurred during GET, exception: "+e);
		}
		return null;
	}
	
	/**
	 * Writes into an in-memory buffer with an initial size of 2048 bytes; the output is reachable
	 * only through the returned writer.
	 */
	public static XmlWriter buildRdfProperties(IRepositoryItemService itemService, IQueryService queryService, Log log, Resource resource, String indexEntrySubjectId, List<String> properties, boolean asFragment) throws TeamRepositoryException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		return buildRdfProperties(baos, itemService, queryService, log, resource, indexEntrySubjectId, properties, asFragment);
	}

	/**
	 * An empty property list means every triple is included.
	 */
	public static XmlWriter buildRdfProperties(List<IndexEntry> indexEntries) throws Exception {
		List<String> properties = Collections.emptyList();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		return buildRdfProperties(baos, indexEntries, properties, true);
	}

	/**
	 * The list must not be empty, because get(0) throws on an empty list. All entries go under the
	 * first entry's subject.
	 */
	public static XmlWriter buildRdfProperties(OutputStream os, List<IndexEntry> indexEntries, List<String> properties, boolean asFragment) throws Exception {
		XmlWriter out = new XmlWriter(os, asFragment);
		out.startDocument();
		// there had better be at least one and all of the same subjectId, even if we did not ask for subjectId ones.
		String subjectId = indexEntries.get(0).getSubjectId();
		buildRdfDescriptionHeader(out, subjectId);
		// build all the indexes.
		Iterator<IndexEntry> iterator = indexEntries.iterator();
		while (iterator.hasNext()) {
			IndexEntry indexEntry = iterator.next();
			buildRdfProperties(out, indexEntry, properties);
		}		
		buildRdfDescriptionFooter(out);
		out.endDocument();
		return out;
	}

	/**
	 * A relative uri gets a prefix, so "abc" becomes "/jazz/resources/abc". The rdf and dcterms
	 * prefixes are mapped after the element is started.
	 */
	private static void buildRdfDescriptionHeader(XmlWriter out, String uri) throws SAXException {
		List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>(2);
		if (!uri.startsWith("/")) {
			uri = "/jazz/resources/"+uri;
		}
		attrs.add(new XmlWriter.Attribute(NAMESPACE_RDF.prefixedName(PROP_ABOUT), uri));
		out.startElement(Properties.NAMESPACE_RDF.getUri(), "Description", NAMESPACE_RDF.prefixedName("Description"), attrs);      
		out.startPrefixMapping(NAMESPACE_RDF.getPrefix(), NAMESPACE_RDF.getUri());
		out.startPrefixMapping(NAMESPACE_DC.getPrefix(), NAMESPACE_DC.getUri());
	}

	private static void buildRdfDescriptionFooter(XmlWriter out) throws SAXException {
		out.endElement(Properties.NAMESPACE_RDF.getUri(), "Description", NAMESPACE_RDF.prefixedName("Description"));
	}

	private static void buildRdfProperties(XmlWriter out, IndexEntry indexEntry, List<String> properties) throws SAXException {
		String groupNs = null;
		String group = null;
		if (indexEntry.getPropertyGroup() != null) {
			String propertyGroup = indexEntry.getPropertyGroup();
			int poundIndex = propertyGroup.indexOf("#");
			if (poundIndex > 0) {
				groupNs = propertyGroup.substring(0, poundIndex)+"#";
				group = propertyGroup.substring(poundIndex+1);
			}
			out.startElement(groupNs, group, "group:"+group);
			out.startElement(NAMESPACE_RDF.getUri(), "Description", NAMESPACE_RDF.prefixedName("Description"));
		}
		// url triples
		Iterator<?> i = indexEntry.getInternalUrlTriples().iterator();
		while (i.hasNext()) {
			UrlTriple triple = (UrlTriple) i.next();
			String qualifiedPredicate = "";
			if(triple.getPredicate().contains("#")){
				qualifiedPredicate = triple.getPredicate().substring(0, triple.getPredicate().indexOf("#"))+"#*";
			}
			// A triple is kept when no filter is given, when its predicate is listed exactly, or
			// when its namespace wildcard is listed.
			if (properties == null || properties.size() == 0 || properties.contains(triple.getPredicate()) || properties.contains(qualifiedPredicate)) {
				buildRdfProperty(out, triple.getPredicate(), TYPE_URI, triple.getObject());
			}
		}

		// string triples
		Iterator<?> j = indexEntry.getInternalStringTriples().iterator();
		while (j.hasNext()) {
			StringTriple triple = (StringTriple) j.next();
			String qualifiedPredicate = "";
			if(triple.getPredicate().contains("#")){
				qualifiedPredicate = triple.getPredicate().substring(0, triple.getPredicate().indexOf("#"))+"#*";
			}
			if (properties == null || properties.size() == 0 || properties.contains(triple.getPredicate()) || properties.contains(qualifiedPredicate)) {		
				buildRdfProperty(out, triple.getPredicate(), TYPE_STRING, triple.getObject());
			}
		}

		// boolean triples
		Iterator<?> k = indexEntry.getInternalBooleanTriples().iterator();
		while (k.hasNext()) {
			BooleanTriple triple = (BooleanTriple) k.next();
			String qualifiedPredicate = "";			
			if(triple.getPredicate().contains("#")){
				qualifiedPredicate = triple.getPredicate().substring(0, triple.getPredicate().indexOf("#"))+"#*";
			}
			if (properties == null || properties.size() == 0 || properties.contains(triple.getPredicate()) || properties.contains(qualifiedPredicate)) {				
				buildRdfProperty(out, triple.getPredicate(), TYPE_BOOLEAN, Boolean.toString(triple.isObject()));
			}
		}

		// integer triples
		Iterator<?> l = indexEntry.getInternalIntegerTriples().iterator();
		while (l.hasNext()) {
			IntegerTriple triple = (IntegerTriple) l.next();
			String qualifiedPredicate = "";			
			if(triple.getPredicate().contains("#")){
				qualifiedPredicate = triple.getPredicate().substring(0, triple.getPredicate().indexOf("#"))+"#*";
			}
			if (properties == null || properties.size() == 0 || properties.contains(triple.getPredicate()) || properties.contains(qualifiedPredicate)) {			
				buildRdfProperty(out, triple.getPredicate(), TYPE_INT, Integer.toString(triple.getObject()));
			}
		}

		// timestamp triples
		Iterator<?> m = indexEntry.getInternalTimestampTriples().iterator();
		while (m.hasNext()) {
			TimestampTriple triple = (TimestampTriple) m.next();
			String qualifiedPredicate = "";			
			if(triple.getPredicate().contains("#")){
				qualifiedPredicate = triple.getPredicate().substring(0, triple.getPredicate().indexOf("#"))+"#*";
			}
			if (properties == null || properties.size() == 0 || properties.contains(triple.getPredicate()) || properties.contains(qualifiedPredicate)) {
				buildRdfProperty(out, triple.getPredicate(), TYPE_TIMESTAMP, Formatter.toXmlString(triple.getObject()));	
			}
		}

		// Closes the two elements opened for the group, in reverse order.
		if (indexEntry.getPropertyGroup() != null) {        
			out.endElement(NAMESPACE_RDF.getUri(), "Description", NAMESPACE_RDF.prefixedName("Description"));
			out.endElement(groupNs, group, "group:"+group);
		}

	}

	/**
	 * A URI-typed value becomes an rdf:resource attribute with no text. A string gets no datatype.
	 * Every other type gets an rdf:datatype set to the XML Schema name.
	 */
	private static void buildRdfProperty(XmlWriter out, String predicate, String type, String object) throws SAXException {
		List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>();
		if (type.equals(TYPE_URI)) {
			attrs.add(new XmlWriter.Attribute(NAMESPACE_RDF.prefixedName("resource"), object));			
		} else if (!type.equals(TYPE_STRING)) {
			attrs.add(new XmlWriter.Attribute(NAMESPACE_RDF.prefixedName("datatype"), NAMESPACE_XSD.namespacedName(type)));
		}
		String prefix="";
		String namespace=null;
		String localName=null;
		// An encoded '#' ("%23") is decoded first so that it can take part in the split below.
		predicate = predicate.replace("%23", "#");
		// Try to split the predicate to a namespace and localName on #
		int hashIndex = predicate.lastIndexOf('#');
		if (hashIndex != -1 && hashIndex != 0) {
			int startIndex = predicate.indexOf("#");
			if (startIndex == hashIndex)
				startIndex = 0;
			else
				startIndex+=1;
			namespace = predicate.substring(startIndex, hashIndex+1);
			localName = predicate.substring(hashIndex+1);
		} else {
			// Try to split the predicate to a namespace and localName on /
			int nameSpaceIndex = predicate.lastIndexOf('/');
			if (nameSpaceIndex > 0) {
				namespace = predicate.substring(0, nameSpaceIndex+1);
				localName = predicate.substring(nameSpaceIndex+1);
			} else {
				// Fall back to the index namespace if not matching the other rules
				prefix += NAMESPACE_JRS.getPrefix()+":";
				namespace = NAMESPACE_JRS.getUri();
				localName = predicate;
			}
		}		
		// Lookup the namespace to see if a prefix already exists for it
		String lookupPrefix = out.getPrefixForNamespace(namespace);			
		// A prefix already mapped in the writer wins. Otherwise the element is unprefixed, except
		// in the jzindex fallback.
		if(lookupPrefix !=null)
			prefix = lookupPrefix+":";
		// Create the element
		try {
			out.startElement(namespace, localName, prefix+localName, attrs);
		} catch (DOMException e) {
			System.out.println("Whoops.");
		}
		// Don't do this for URI type
		if (!type.equals(TYPE_URI))
			out.characters(object);
		
		out.endElement(namespace, localName, prefix+localName);
	}
	
}
