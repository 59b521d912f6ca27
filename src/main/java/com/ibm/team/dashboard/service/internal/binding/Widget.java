package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * The Widget element in a page.
 */
public class Widget {

	/**
	 * DEFINITION and ICON read rdf:resource attributes. MEMENTO and TRIM read element text.
	 */
	final static XmlExtractor<String> DEFINITION=
		XmlExtractor.stringExtractor("jw:definition/@rdf:resource", Dashboard.NAMESPACES);
	
	final static XmlExtractor<String> ICON=
		XmlExtractor.stringExtractor("jw:icon/@rdf:resource", Dashboard.NAMESPACES);
	
	final static XmlExtractor<String> MEMENTO= 
		XmlExtractor.stringExtractor("jw:memento", Dashboard.NAMESPACES);

	final static XmlExtractor<String> TRIM= 
		XmlExtractor.stringExtractor("jw:trim", Dashboard.NAMESPACES);
	
	/**
	 * Each jw:Preference under jw:preferences becomes a Preference bound to that node.
	 */
	final static XmlExtractor<List<Preference>> PREFS=
		new XmlExtractor<List<Preference>>("jw:preferences/jw:Preference", XPathConstants.NODESET, Dashboard.NAMESPACES) {
			protected Preference convertNode(Node n) {
				return new Preference(n);
			}
    };

    /**
     * Node of a jw:Widget element. It is null for WidgetImpl, which overrides every getter.
     */
    final Node node;
    
    Widget() {
        this(null);
    }
    
    Widget(Node n) {
        node = n;
    }

    /**
	 * Returns the jw:definition.
	 * 
	 * @return the definition string
	 */
	public String getDefinition() {
		return DEFINITION.extract(node);
	}
	
	/**
	 * Returns the jw:icon.
	 * 
	 * @return the icon string
	 */
	public String getIcon() {
    	return ICON.extract(node);
    }
	
	/**
     * Returns the nodeId or empty RDF node attribute. 
     * 
     * @return the nodeId, or null if there is none.
     */
    public String getId() {
        // Reads the same rdf:nodeID attribute that WidgetReference.getId reads.
        return Dashboard.NODE_ID.extract(node);
    }
    
    /**
	 * Returns the jw:memento.
	 * 
	 * @return the memento string
	 */
    public String getMemento() {
    	return MEMENTO.extract(node);
    }

    /**
     * Returns the list of Preference elements.
     * 
     * @return the list of Preference objects
     */
	public List<Preference> getPreferences() {
    	return PREFS.extract(node);
    }
	
	/**
	 * Returns the dc:title.
	 * 
	 * @return the dc:title
	 */
	public String getTitle() {
    	// Title and type use Dashboard's dc: paths, resolved against this widget node.
    	return Dashboard.TITLE.extract(node);
    }

	/**
     * Returns the trim string. 
     * 
     * @return the trim string, or null if there is none.
     */
	public String getTrim() {
    	return TRIM.extract(node);
    }

	/**
	 * Returns the dc:type.
	 * 
	 * @return the dc:type
	 */
	public String getType() {
    	return Dashboard.TYPE.extract(node);
    }

}
