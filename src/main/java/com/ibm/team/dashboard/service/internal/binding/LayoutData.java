/*
 * Wraps a jw:LayoutData DOM node and turns its jw:columns/jw:Column children into Column objects
 * through a shared XPath extractor. getColumns runs that extractor against the wrapped node on
 * each call.
 */
package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

public class LayoutData {

	final static XmlExtractor<List<Column>> COLUMNS =
		new XmlExtractor<List<Column>>("jw:columns/jw:Column", XPathConstants.NODESET, Dashboard.NAMESPACES) {
			protected Column convertNode(Node n) {
				return new Column(n);
			}
	};

	final Node node;

	LayoutData() {
		this(null);
	}

	LayoutData(Node n) {
	    node = n;
	}

	/**
	 * Returns the list of columns in the layout.
	 *
	 * @return the list of columns
	 */
	public List<Column> getColumns() {
	    return COLUMNS.extract(node);
	}

}
