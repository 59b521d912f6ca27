package com.ibm.rdm.fronting.server.common.query;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.ibm.rdm.fronting.server.common.util.XMLUtil;

/**
 * Reads the feed of query results that the query service answers with: an Atom feed whose
 * entries each hold a result (content/result) of bindings (binding, with the variable as its
 * name attribute, holding a uri, literal or bnode element), whose links (link with rel next,
 * previous, first or last) lead to the other pages, and whose totalResults element gives the
 * number of results on all pages. Names are matched without their prefixes.
 */
public class QueryResultsParser {

	private final QueryResults queryResults = new QueryResults();

	/**
	 * Reads the feed.
	 * 
	 * @throws SAXException
	 *             where it is not XML
	 */
	public QueryResultsParser(InputStream feed) throws SAXException, IOException {
		Document document = XMLUtil.parse(feed, false);
		Element root = document.getDocumentElement();
		List<Result> results = new ArrayList<Result>();
		for (Element child : children(root)) {
			String name = localName(child);
			if ("entry".equals(name)) { //$NON-NLS-1$
				Element content = first(child, "content"); //$NON-NLS-1$
				Element result = content == null ? null : first(content, "result"); //$NON-NLS-1$
				if (result != null) {
					results.add(result(result, results.size()));
				}
			} else if ("link".equals(name)) { //$NON-NLS-1$
				link(child);
			} else if ("totalResults".equals(name)) { //$NON-NLS-1$
				try {
					queryResults.setTotalResults(Integer.parseInt(child.getTextContent().trim()));
				} catch (NumberFormatException e) {
					// not a number: the total stays unknown
				}
			}
		}
		queryResults.setResults(results);
	}

	/**
	 * @return the results that were read
	 */
	public QueryResults getQueryResults() {
		return queryResults;
	}

	private void link(Element link) {
		String rel = link.getAttribute("rel"); //$NON-NLS-1$
		String href = link.getAttribute("href"); //$NON-NLS-1$
		if (href.length() == 0) {
			return;
		}
		if ("next".equals(rel)) { //$NON-NLS-1$
			queryResults.setNextPageUrl(href);
		} else if ("previous".equals(rel) || "prev".equals(rel)) { //$NON-NLS-1$ //$NON-NLS-2$
			queryResults.setPreviousPageUrl(href);
		} else if ("first".equals(rel)) { //$NON-NLS-1$
			queryResults.setFirstPageUrl(href);
		} else if ("last".equals(rel)) { //$NON-NLS-1$
			queryResults.setLastPageUrl(href);
		}
	}

	private static Result result(Element element, int index) {
		Result result = new Result(index);
		for (Element bindingElement : children(element)) {
			if (!"binding".equals(localName(bindingElement))) { //$NON-NLS-1$
				continue;
			}
			Binding binding = new Binding();
			binding.setName(bindingElement.getAttribute("name")); //$NON-NLS-1$
			for (Element value : children(bindingElement)) {
				String kind = localName(value);
				if ("uri".equals(kind)) { //$NON-NLS-1$
					binding.setUri(value.getTextContent().trim());
				} else if ("literal".equals(kind)) { //$NON-NLS-1$
					Literal literal = new Literal();
					literal.setContent(value.getTextContent());
					String datatype = value.getAttribute("datatype"); //$NON-NLS-1$
					literal.setDatatype(datatype.length() == 0 ? null : datatype);
					binding.setLiteral(literal);
				} else if ("bnode".equals(kind)) { //$NON-NLS-1$
					binding.setBnode(value.getTextContent().trim());
				}
			}
			result.getBindingsMap().put(binding.getName(), binding);
		}
		return result;
	}

	private static String localName(Node node) {
		String name = node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static Element first(Element parent, String localName) {
		for (Element child : children(parent)) {
			if (localName.equals(localName(child))) {
				return child;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
