package com.ibm.team.jfs.app.query.results;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the answer of a query service into query results.
 * <p>
 * The index query service answers with an Atom feed: its {@code link} elements (rel first, last,
 * next, previous) lead to the other pages, its {@code updated} element says when it answered, the
 * OpenSearch elements {@code totalResults}, {@code startIndex} and {@code itemsPerPage} give the
 * paging numbers, and each {@code entry} holds in its {@code content} one SPARQL results
 * {@code result}: a {@code binding} per variable (named by its {@code name} attribute) holding a
 * {@code uri}, {@code literal} or {@code bnode} element. Elements are matched by local name.
 */
public final class QueryResultsFactory {

	private QueryResultsFactory() {
	}

	/**
	 * Reads the whole stream (it is not closed).
	 * 
	 * @throws IOException
	 *             where the stream cannot be read or holds no well-formed XML
	 */
	public static IQueryResults getQueryResults(IQueryResults.QueryType type, InputStream in) throws IOException {
		if (type != IQueryResults.QueryType.INDEX) {
			throw new IllegalArgumentException("Unknown query type " + type); //$NON-NLS-1$
		}
		Document document;
		try {
			document = newBuilder().parse(in);
		} catch (SAXException e) {
			IOException ioe = new IOException("The query results are not well-formed XML: " + e.getMessage()); //$NON-NLS-1$
			ioe.initCause(e);
			throw ioe;
		}
		return readFeed(document.getDocumentElement());
	}

	private static DocumentBuilder newBuilder() throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	private static IQueryResults readFeed(Element feed) {
		Results results = new Results();
		for (Element child : children(feed)) {
			String name = localName(child);
			if ("entry".equals(name)) { //$NON-NLS-1$
				Element content = firstChild(child, "content"); //$NON-NLS-1$
				Element result = content == null ? null : firstChild(content, "result"); //$NON-NLS-1$
				if (result != null) {
					results.rows.add(readResult(result));
				}
			} else if ("link".equals(name)) { //$NON-NLS-1$
				IQueryResults.LinkType linkType = linkType(child.getAttribute("rel")); //$NON-NLS-1$
				String href = child.getAttribute("href"); //$NON-NLS-1$
				if (linkType != null && href.length() > 0) {
					results.links.put(linkType, href);
				}
			} else if ("updated".equals(name)) { //$NON-NLS-1$
				try {
					results.updateTime = new Date(DateFormatterUtil.parseTimeXSD(child.getTextContent()).getTime());
				} catch (ParseException e) {
					// not a date: the update time stays unknown
				}
			} else if ("totalResults".equals(name)) { //$NON-NLS-1$
				results.totalResults = number(child);
			} else if ("startIndex".equals(name)) { //$NON-NLS-1$
				results.startIndex = number(child);
			} else if ("itemsPerPage".equals(name)) { //$NON-NLS-1$
				results.itemsPerPage = number(child);
			}
		}
		return results;
	}

	private static QueryResult readResult(Element result) {
		QueryResult row = new QueryResult();
		for (Element binding : children(result)) {
			if (!"binding".equals(localName(binding))) { //$NON-NLS-1$
				continue;
			}
			QueryResult.Binding value = new QueryResult.Binding(binding.getAttribute("name")); //$NON-NLS-1$
			for (Element term : children(binding)) {
				String kind = localName(term);
				if ("uri".equals(kind) || "literal".equals(kind) || "bnode".equals(kind)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					value.setValue(term.getTextContent());
					break;
				}
			}
			row.getBindings().put(value.getName(), value);
		}
		return row;
	}

	private static IQueryResults.LinkType linkType(String rel) {
		if ("first".equals(rel)) { //$NON-NLS-1$
			return IQueryResults.LinkType.FIRST;
		} else if ("last".equals(rel)) { //$NON-NLS-1$
			return IQueryResults.LinkType.LAST;
		} else if ("next".equals(rel)) { //$NON-NLS-1$
			return IQueryResults.LinkType.NEXT;
		} else if ("previous".equals(rel) || "prev".equals(rel)) { //$NON-NLS-1$ //$NON-NLS-2$
			return IQueryResults.LinkType.PREVIOUS;
		}
		return null;
	}

	private static Integer number(Element element) {
		try {
			return Integer.valueOf(element.getTextContent().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String localName(Node node) {
		String name = node.getLocalName();
		return name != null ? name : node.getNodeName();
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Element child : children(parent)) {
			if (localName.equals(localName(child))) {
				return child;
			}
		}
		return null;
	}

	private static final class Results implements IQueryResults {

		final List<QueryResult> rows = new ArrayList<QueryResult>();
		final Map<LinkType, String> links = new EnumMap<LinkType, String>(LinkType.class);
		Integer totalResults;
		Integer startIndex;
		Integer itemsPerPage;
		Date updateTime;

		@Override
		public String getLink(LinkType type) {
			return links.get(type);
		}

		@Override
		public Integer getTotalResults() {
			return totalResults;
		}

		@Override
		public Integer getStartIndex() {
			return startIndex;
		}

		@Override
		public Integer getItemsPerPage() {
			return itemsPerPage;
		}

		@Override
		public Date getUpdateTime() {
			return updateTime;
		}

		@Override
		public Iterator<QueryResult> iterator() {
			return Collections.unmodifiableList(rows).iterator();
		}

		@Override
		public void terminate() {
			rows.clear();
			links.clear();
		}

		@Override
		public String toString() {
			return rows.toString();
		}
	}
}
