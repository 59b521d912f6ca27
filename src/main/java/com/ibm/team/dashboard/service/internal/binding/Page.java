package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * A page of the Dashboard.
 */
public class Page {
	
    /**
     * Node of a jw:Page element. Dashboard.PAGES makes one Page per match.
     */
    final Node node;
    
    /**
     * Null-node form used by PageImpl, which overrides every getter.
     */
    Page() {
        this(null);
    }
    
	Page(Node n) {
	    node = n;
	}
	
	/**
	 * A NODE query, so only one layout per page is read.
	 */
	final static XmlExtractor<Layout> LAYOUT =
	    new XmlExtractor<Layout>("jw:layout/jw:Layout", XPathConstants.NODE, Dashboard.NAMESPACES) {
            protected Layout convertNode(Node n) {
                return new Layout(n);
            }
	};
	
	/**
	 * Returns the Layout for this page.
	 * 
	 * @return the Layout object
	 */
	public Layout getLayout() {
	    return LAYOUT.extract(node);
	}
	
	/**
	 * Returns the dc:title.
	 * 
	 * @return the dc:title
	 */
	public String getTitle() {
	    return Dashboard.TITLE.extract(node);
	}
	
	/**
	 * Same path as Column.WIDGET_REFS, but this yields full Widget wrappers rather than id-only
	 * references.
	 */
	final static XmlExtractor<List<Widget>> WIDGETS =
	    new XmlExtractor<List<Widget>>("jw:widgets/jw:Widget", XPathConstants.NODESET, Dashboard.NAMESPACES) {
            protected Widget convertNode(Node n) {
                return new Widget(n);
            }
	};
	
	/**
	 * Returns the list of widget elements on this page.
	 * 
	 * @return the list of Widget elements 
	 */
	public List<Widget> getWidgets() {
	    return WIDGETS.extract(node);
	}
	
}
