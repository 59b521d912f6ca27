package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * A column in the layout.
 */
public class Column {

	/**
	 * Extractors are relative XPath paths resolved against this column's node, with the jw prefix
	 * bound by Dashboard.NAMESPACES.
	 */
	final static XmlExtractor<String> WIDTH = XmlExtractor.stringExtractor("jw:width", Dashboard.NAMESPACES);
	
	/**
	 * Each jw:Widget under jw:widgets becomes a WidgetReference bound to that node.
	 */
	final static XmlExtractor<List<WidgetReference>> WIDGET_REFS =
		new XmlExtractor<List<WidgetReference>>("jw:widgets/jw:Widget", XPathConstants.NODESET, Dashboard.NAMESPACES) {
			protected WidgetReference convertNode(Node n) {
				return new WidgetReference(n);
			}
	};
	
	final Node node;
	
	/**
	 * Leaves node null. ColumnImpl uses this form and overrides both getters, so node is never
	 * read there.
	 */
	Column() {
		this(null);
	}
	
    Column(Node n) {
        node = n;
    }
	
	/**
	 * Returns the width of the column.
	 * 
	 * @return the width of the column
	 */
	public String getWidth() {
	    return WIDTH.extract(node);
	}
	
	/**
	 * Returns a list of widget references that this column displays. 
	 * 
	 * @return the list of widget references in the column
	 */
	public List<WidgetReference> getWidgetReferences() {
	    return WIDGET_REFS.extract(node);
	}

}
