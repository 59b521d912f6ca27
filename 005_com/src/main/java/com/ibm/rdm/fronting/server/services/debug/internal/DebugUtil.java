/*
 * Static helpers for debug pages. One path turns a numeric identifier into a SPARQL query, runs it
 * through QueryServiceUtil and returns the first artifact URI found. Another path flattens RDF/XML
 * into a list of SimpleRDFObject using a SAX handler that builds one object at a time. The rest
 * write a JSONObject as a UTF-8 JSON response entity and produce sorted lists of configurations
 * and project areas. Methods that call services or parsers rethrow failures unchecked via
 * Throwables.propagate.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.apache.http.entity.BasicHttpEntity;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DebugUtil {
	
	/**
	 * Builds a SELECT matching an rm:Artifact whose dcterms:identifier equals id typed as xsd:int,
	 * binding ?resource and its ?R1_resourceContext. The id is escaped first so a quote in it
	 * cannot close the literal; id 12 gives "12"^^xsd:int. A null id makes append write the text
	 * null.
	 */
	public static String getQueryById(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("PREFIX  dcterms: <http://purl.org/dc/terms/>\r\n");
		sb.append("PREFIX  rm:   <http://www.ibm.com/xmlns/rdm/rdf/>\r\n");
		sb.append("PREFIX  rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\r\n");
		sb.append("PREFIX  jfs:  <http://galbenia.net/xmlns/foundation/1.0/>\r\n");
		sb.append("PREFIX  xsd:  <http://www.w3.org/2001/XMLSchema#>\r\n"); 
		sb.append("\r\n");
		sb.append("SELECT DISTINCT  ?resource ?R1_resourceContext\r\n");
		sb.append("WHERE\r\n");
		sb.append("  { { ?resource dcterms:identifier \"").append(escapeSparqlString(id)).append("\"^^xsd:int .\r\n");
		sb.append("    }\r\n");
		sb.append("    ?resource rdf:type rm:Artifact .\r\n");
		sb.append("    ?resource jfs:resourceContext ?R1_resourceContext\r\n");
		sb.append("  }\r\n");
		return sb.toString();
	}

	/**
	 * Backslash-escapes backslash, both quote kinds and the control characters \n \r \t \b \f;
	 * every other character passes through unchanged. For example, a"b becomes a\"b, and null
	 * input returns null.
	 */
	private static String escapeSparqlString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Determines the resource uri of an RRS artifact given a RRS resource id
	 * @param id The artifact id
	 * @return The artifact URI; a bad request exception is raised if no RRS resource with the supplied ID was found
	 */
	public static String getResourceUriFromId(InternalHttpExecutionContext context, String id) {
		String resourceUri = null;
		try {
			String query = DebugUtil.getQueryById(id);
						
			QueryResults queryResults = QueryServiceUtil.querySparql (query, context, null, true, false);
			List<Result> results = queryResults.getResults();
			if (results.isEmpty()) {
				throw RRSException.newBadRequestException("No resource uri found for id "+id);
			}
			// Only the first row is used. DISTINCT covers the resource and context pair, so an
			// identifier matching several rows yields whichever row the query returns first.
			resourceUri = results.get(0).getBindingByName("resource").getUri();
		} catch (Exception e) {
			// This also catches the bad-request exception thrown above. Throwables.propagate
			// always throws, so reaching the return means a URI was found.
			Throwables.propagate(e);
		}
		return resourceUri;
	}
	

	/**
	 * Parses the stream with a pooled SAXParser feeding DebugResourceParser, then returns the flat
	 * list that handler gathered.
	 */
	public static List<SimpleRDFObject> parseRdfForDebug(InputStream inputStream) {
		SAXParser saxDocumentBuilder = null;

		try {
			saxDocumentBuilder = SAXParserUtil.getSAXParser();
			DebugResourceParser parser = new DebugResourceParser();
			saxDocumentBuilder.parse(inputStream, parser);

			return parser.getResults();
		} catch (Exception exc) {
			throw Throwables.propagate(exc);
		} finally {
			// Hands the parser back to the pool even when parsing fails. The null check covers
			// getSAXParser itself throwing.
			if (saxDocumentBuilder != null) {
				SAXParserUtil.returnSAXParser(saxDocumentBuilder);
			}
		}

	}

    /**
     * Serializes obj into a string and wraps its UTF-8 bytes in a BasicHttpEntity on the response.
     * The JSON MIME type is set both on the entity and as the Content-Type header.
     */
    public static void serializeJsonToResponse(InternalHttpExecutionContext context, JSONObject obj) {
        try {
            StringWriter writer = new StringWriter();
            obj.serialize(writer);
            String json = writer.getBuffer().toString();

            // Set entity content
            ByteArrayInputStream content = new ByteArrayInputStream(json.getBytes("UTF-8"));
            BasicHttpEntity outEntity = new BasicHttpEntity();
            context.getResponse()
                .setEntity(outEntity);
            outEntity.setContent(content);
            outEntity.setContentType(HttpContentTypes.Json.getMimeType());

            // Set Content type
            context.getResponse().setHeader("Content-Type", HttpContentTypes.Json.getMimeType());
        } catch (Exception e) {
            Throwables.propagate(e);
        }
    }


	/**
	 * Tracks which tags are open through a map from local name to flag rather than a stack. Nested
	 * elements with the same local name therefore share one flag.
	 */
	public static class DebugResourceParser extends DefaultHandler {

		/**
		 * Local name mapped to whether an element of that name is currently open; names never seen
		 * read as false.
		 */
		private final Map<String, Boolean> parserLocations = Maps.newHashMap();
		List<SimpleRDFObject> results = Lists.newArrayList();
		/**
		 * The object being filled. It is replaced by a fresh one each time an element closes
		 * outside hasAttrVal.
		 */
		SimpleRDFObject current = new SimpleRDFObject();

		private static final String hasAttrVal = "hasAttrVal";
		private static final String hasAttrDef = "hasAttrDef";
		private static final String value = "value";

		/**
		 * Text collected since the last element end; endElement resets it.
		 */
		StringBuffer textContent = new StringBuffer();

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			entering(localName);

			// Inside hasAttrVal, a hasAttrDef child supplies the uri and a value child supplies
			// the value, both from rdf:resource. Elsewhere each element sets the name to its local
			// name and the uri from rdf:resource. Because setters ignore null, an element without
			// rdf:resource keeps any earlier uri.
			if (in(hasAttrVal)) {

				if (in(hasAttrDef)) {
					String type = attributes.getValue("rdf:resource");
					current.setUri(type);
				} else if (in(value)) {
					String value = attributes.getValue("rdf:resource");
					current.setValue(value);
				}
			} else {
				current.setName(localName);
				current.setUri(attributes
						.getValue("rdf:resource"));
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			// Trimmed text, or null if blank, so "  x \n" gives "x". A null leaves the value
			// untouched because setValue ignores it.
			String value = Strings.emptyToNull(textContent.toString().trim());

			current.setValue(value);
			textContent = new StringBuffer();

			// The flag is cleared before the check below, so closing hasAttrVal itself completes
			// the current object.
			leaving(localName);

			if (!in(hasAttrVal)) {
				// Only objects that have a uri are kept; those with just a name or text are
				// dropped.
				if (!current.isEmpty()) {
					results.add(current);
				}

				current = new SimpleRDFObject();
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			textContent.append(ch, start, length);
		}

		public List<SimpleRDFObject> getResults() {
			return results;
		}

		/**
		 * Null-safe lookup in which unknown tags count as not open.
		 */
		protected boolean in(String tagName) {
			if (tagName == null) {
				return false;
			}

			return (Boolean) Objects.firstNonNull(parserLocations.get(tagName),
					false);
		}

		protected void entering(String tagName) {
			if (tagName == null) {
				return;
			}

			parserLocations.put(tagName, true);
		}

		protected void leaving(String tagName) {
			if (tagName == null) {
				return;
			}

			parserLocations.put(tagName, false);
		}
	}

	/**
	 * Holds one flattened RDF entry. Setters skip null, so a later null never clears an earlier
	 * value.
	 */
	public static class SimpleRDFObject {

		private String uri;
		private String name;
		private String value;

		public void setUri(String uri) {
			if (uri != null) {
				this.uri = uri;
			}
		}

		public String getUri() {
			return uri;
		}

		public void setName(String name) {
			if (name != null) {
				this.name = name;
			}
		}

		public String getName() {
			return name;
		}

		public void setValue(String value) {
			if (value != null) {
				this.value = value;
			}

		}

		public String getValue() {
			return value;
		}

		/**
		 * Empty means no uri, whatever name or value hold.
		 */
		public boolean isEmpty() {
			if (uri == null) {
				return true;
			}

			return false;
		}

		public String toString() {
			return Objects.toStringHelper(SimpleRDFObject.class).addValue(uri)
					.addValue(name).addValue(value).toString();
		}
	}
	
	  /**
	   * Returns configuration ids in natural order, each mapped to "title - /id"; id abc with
	   * title Main gives "Main - /abc". The LinkedHashMap keeps that sorted insertion order.
	   */
	  public static Map<String, String> getConfigurations() {
	    try {
	      Map<String, String> configurations = Maps.newLinkedHashMap();
	      IConfigurationCacheService configCacheService = ServiceManager.getService(DebugUtil.class, IConfigurationCacheService.class);
	      List<String> allConfigurations = Lists.newArrayList(configCacheService.getAllConfigurations());
	      allConfigurations = Ordering.natural().sortedCopy(allConfigurations);// sort
	      for (String config : allConfigurations) {
	        // A configuration whose title lookup throws is skipped rather than failing the whole
	        // list.
	        try {
	          String title = configCacheService.getConfigurationTitle(config);
	          configurations.put(config, title + " - /" + config);
	        } catch (Throwable e) {
	          // ignore
	        }
	      }
	      return configurations;
	      
	    } catch (Exception e) {
	      throw Throwables.propagate(e);
	    }
	  }

	  /**
	   * Sorts a copy of projects by lower-cased name, leaving the input list unchanged. A null
	   * name throws NullPointerException during the sort.
	   */
	  public static List<IJAFProjectArea> getSortedProjectsList(List<IJAFProjectArea> projects) {
	    List<IJAFProjectArea> result = Lists.newArrayList(projects);
	    Collections.sort(result, new Comparator<IJAFProjectArea>() {
	      public int compare(IJAFProjectArea pa1, IJAFProjectArea pa2) {
	        return pa1.getName().toLowerCase().compareTo(pa2.getName().toLowerCase());
	      }
	    });
	    return result;
	  }
	  
	  /**
	   * Orders the map's keys by their lower-cased display string. Applied to getConfigurations
	   * output, this sorts by title rather than id. A key mapped to null throws
	   * NullPointerException in compare.
	   */
	  public static List<String> getOrderedConfigurationList(final Map<String, String> configurations) {
	    List<String> keys = Lists.newArrayList(configurations.keySet());
	    Collections.sort(keys, new Comparator<String>() {
	      public int compare(String s1, String s2) {
	        String name1 = configurations.get(s1).toLowerCase();
	        String name2 = configurations.get(s2).toLowerCase();
	        return name1.compareTo(name2);
	      }
	    });
	    return keys;
	  }


}
