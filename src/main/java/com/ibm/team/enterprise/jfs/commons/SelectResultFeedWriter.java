/*
 * Builds an Atom feed of SPARQL select results in an in-memory UTF-8 byte buffer. Callers first
 * call renderHeader, which writes the feed head and fixes the uuid that entry ids derive from.
 * They then optionally call renderPageNumbers, call render once per result row, call renderFooter,
 * and read the document with toString. The static builders write the header, entries and footer to
 * any OutputStream, alternating constant byte fragments with XML-escaped values.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectResultFeedWriter {
	
	public static Log logger = LogFactory.getLog( SelectResultFeedWriter.class );

	public static final String DEFAULT_ENCODING       = "UTF-8";

	public static final String TAG_TITLE_START        = "  <title>";
	public static final String TAG_TITLE_END          = "</title>\n";
	public static final String TAG_ID_START           = "  <id>";
	public static final String TAG_ID_END             = "</id>\n";
	public static final String TAG_UPDATED_START      = "  <updated>";
	public static final String TAG_UPDATED_END        = "</updated>\n";

	public static String CT_APP                       = "application/";
	public static String CT_APP_ATOM_FEED             = CT_APP+"atom+xml;type=feed";
	
	public static final String XML_PREAMBLE           = "<?xml version=\"1.0\" encoding=\"" + DEFAULT_ENCODING + "\"?>\n";
	/**
	 * The header is split at the points where the title, id, updated time and self link go. Each
	 * fragment ends with an opening tag or attribute whose value buildFeedHeader writes next, so
	 * the fragments and the writes must stay in the same order.
	 */
	private static final byte[] FEED_HEADER_ONE       = bytes(XML_PREAMBLE + "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n" +
			                                                TAG_TITLE_START);
	private static final byte[] FEED_HEADER_TWO       = bytes(TAG_TITLE_END + TAG_ID_START);
	private static final byte[] FEED_HEADER_THREE     = bytes(TAG_ID_END + TAG_UPDATED_START);
	private static final byte[] FEED_HEADER_FOUR      = bytes(TAG_UPDATED_END + 
			                                                   "   <link rel=\"self\" href=\"");
	private static final byte[] FEED_HEADER_FIVE      = bytes("\" type=\"" + CT_APP_ATOM_FEED + "\" />\n  " +
			                                                  "<generator>Jazz Resource Services</generator>\n");
	private static byte[] FEED_END_TAG_BYTES          = bytes("</feed>\n");

	public static final String ATOM_ID_IRI_PREFIX     = "urn:uuid:";
	
	public static final String QUERY                  = "query";
	public static final String EQUALS                 = "=";
	public static final String QUESTION               = "?";
	
	public static final String VAR_PREFIX             = "jfs_transform";

	/**
	 * Collects the whole feed and is never reset, so one instance produces one feed.
	 */
	private final ByteArrayOutputStream output        = new ByteArrayOutputStream();
	private final String selfUrl;
	private String uuid;

	/**
	 * The self link is the root + "query?query=" + the URL-encoded query; for example root "/r/"
	 * and query "SELECT *" give "/r/query?query=SELECT+*". The root is used as is, so any trailing
	 * separator must already be part of it.
	 */
	public SelectResultFeedWriter(final String repositoryContextRoot, final String query) throws Exception{
	  
	   String encodedQueryString = URLEncoder.encode(query, DEFAULT_ENCODING);
		 
	   final String selfUrl = repositoryContextRoot + QUERY +  QUESTION + QUERY +  EQUALS +  encodedQueryString;
		 
	   this.selfUrl = selfUrl;
		
	}
	
	public void renderHeader () throws IOException {
       renderHeader(UUID.generate().getUuidValue());
	}
	
	/**
	 * Stores the uuid for later entry ids; the feed id becomes "urn:uuid:" + uuid, and the updated
	 * time is the current time.
	 */
	public void renderHeader (String uuid) throws IOException {
		
		this.uuid = uuid;
		
		buildFeedHeader(output, 
				"Query Results", 
				uuid, 
				DateFormatterUtil.formatTimeXSD(new Date(System.currentTimeMillis())),
				XmlUtil.xmlSafe(selfUrl));
	}
	
	public void renderFooter () throws IOException {
		buildFeedFooter(output);
	}
	
	/**
	 * Writes the three OpenSearch counts straight into the buffer at its current position. Calling
	 * it between the header and the first entry keeps them inside the feed head.
	 */
	public void renderPageNumbers(int total, int startIndex, int itemsPerPage ) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<opensearch:totalResults xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">").append(Integer.toString(total)).append("</opensearch:totalResults>");
		sb.append("<opensearch:startIndex xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">").append(Integer.toString(startIndex)).append("</opensearch:startIndex>");
		sb.append("<opensearch:itemsPerPage xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">").append(Integer.toString(itemsPerPage)).append("</opensearch:itemsPerPage>");
		
		output.write(bytes(sb.toString()));
	}
	
	public static  void buildFeedHeader(final OutputStream os, final String title, final String uuid,
			final String modified, final String url) throws IOException {
		os.write(FEED_HEADER_ONE);
		os.write(bytes(XmlUtil.xmlSafe(title)));
		os.write(FEED_HEADER_TWO);
		os.write(bytes(XmlUtil.xmlSafe(getAtomIdIRI(uuid))));
		os.write(FEED_HEADER_THREE);
		os.write(bytes(XmlUtil.xmlSafe(modified)));
		os.write(FEED_HEADER_FOUR);
		os.write(bytes(XmlUtil.xmlSafe(url)));
		os.write(FEED_HEADER_FIVE);
	}
	
	public static void buildFeedFooter (final OutputStream os) throws IOException {
		os.write(FEED_END_TAG_BYTES );
	}
	
	/**
	 * Entry ids join the header uuid and the row, so "abc" and row 3 give "urn:uuid:abc3". Before
	 * renderHeader the uuid is null, and the id starts with "null". A literal omits its datatype
	 * when that is null or xsd:string, and omits xml:lang when null or empty; any other binding is
	 * written as a uri element.
	 */
	public void render (List<ISparqlBinding> binds, int row) throws IOException {
		
		final String id = uuid + row;
		StringBuilder content = new StringBuilder(50);
		content.append("<result xmlns=\"http://www.w3.org/2005/sparql-results#\">\n");

		for (ISparqlBinding bind : binds) {

			content.append("<binding name=\"")
			.append(XmlUtil.xmlSafe(bind.getName()))
			.append("\">");

			if (bind.isLiteral()) {

				content.append("<literal");
				String datatypeURI = bind.getLiteralDatatypeURI();
				if (datatypeURI != null && !datatypeURI.equals(XSD.xstring.getURI())) {
					content.append(" datatype=\"")
					.append(XmlUtil.xmlSafe(datatypeURI))
					.append('\"');
				}
				String language = bind.getLiteralLanguage();
				if (language != null && language.length() > 0) {
					content.append(" xml:lang=\"")
					.append(XmlUtil.xmlSafe(language))
					.append('\"');
				}
				content.append('>')
				.append(XmlUtil.xmlSafe(bind.getLiteralLexicalForm()))
				.append("</literal>");

			} else {

				content.append("<uri>")
				.append(XmlUtil.xmlSafe(bind.getURI()))
				.append("</uri>");

			}
			content.append("</binding>");
		}
		content.append("</result>\n");
		
		
		// The result XML is placed in the entry unescaped because it is markup, while the title,
		// id and type are escaped.
		buildSimpleContentEntry(output, 
				"Result " + row,
				getAtomIdIRI(id), 
				new Date(), 
				content.toString(), 
				"application/sparql-results+xml");
		
	}
	
	@Override
	public String toString() {
		String result = null;
		try {
			// Decodes the buffer at any point, so it can also show a partly written feed; on an
			// encoding failure it logs the error and returns null.
			result = output.toString(DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {

			logger.error("Couldn't convert toString() using DEFAULT_ENCODING", e);
		}

		return result;
	}

	public static void buildSimpleContentEntry(final OutputStream os, final String title, final String id,
			final Date modified, final String content, final String type) throws IOException {
		os.write(bytes(new StringBuilder()
				// title
				.append("  <entry>\n    <title>").append(XmlUtil.xmlSafe(title)).append("</title>\n")
				// author
				.append("    <author><name>").append("System").append("</name></author>\n")
				// id
				.append("    <id>").append(XmlUtil.xmlSafe(id)).append("</id>\n")
				// updated
				.append("    <updated>").append(DateFormatterUtil.formatTimeXSD(modified)).append("</updated>\n")
				// content
				.append("    <content type=\"").append(XmlUtil.xmlSafe(type)).append("\">\n")
				.append("    ").append(content)
				.append("    </content>\n")
				// close entry
				.append("  </entry>\n").toString()));
	}
	
	public static String getAtomIdIRI(String id) {
		return ATOM_ID_IRI_PREFIX+id;
	}
	
	/**
	 * UTF-8 is a charset every JVM must support, so the empty-array fallback is not expected to
	 * occur.
	 */
	public static byte[] bytes(String content) {
		try {
			return content.getBytes(DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}
}
