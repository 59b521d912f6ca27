package com.ibm.team.dashboard.service.internal.binding;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * The Layout of a Page.
 */
public class Layout {
    
    /**
     * Node of a jw:Layout element. It is null for LayoutImpl, which overrides both getters.
     */
    final Node node;
    
    Layout() {
        this(null);
    }
    
    Layout(Node n) {
        node = n;
    }

    /**
     * XPathConstants.NODE selects a single jw:LayoutData element and wraps it.
     */
    final static XmlExtractor<LayoutData> LAYOUT_DATA =
        new XmlExtractor<LayoutData>("jw:data/jw:LayoutData", XPathConstants.NODE, Dashboard.NAMESPACES) {
        protected LayoutData convertNode(Node n) {
            return new LayoutData(n);
        }
        
    };

    /**
     * Returns the Layout Data document.
     * 
     * @return the Layout data document
     */
    public LayoutData getData() {
        return LAYOUT_DATA.extract(node);
    }
    
    /**
     * Returns the dc:type.
     * 
     * @return the dc:type
     */
    public String getType() {
        // Reuses the dashboard's dc:type path, resolved against this layout node.
        return Dashboard.TYPE.extract(node);
    }
}
