package com.ibm.team.dashboard.service.internal.binding;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The root Dashboard object.
 */
public class Dashboard {

	/**
	 * Prefix bindings for the XPath paths in all binding classes. Lookups match on namespace URI,
	 * so the parsed document may use other prefixes.
	 */
	final static XmlNamespaceContext NAMESPACES = new XmlNamespaceContext(
			new String[] {
					"dc", "http://purl.org/dc/terms/",
					
					"jdb", "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/",
					
					"jw", "http://galbenia.net/xmlns/prod/jazz/widget/1.0/",
					
					"rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
					});
	
	/**
	 * The String extractors read values. The matching _ELEMENT extractors fetch the element itself
	 * so the setters can change or remove it.
	 */
	final static XmlExtractor<String> CONTEXT=
		XmlExtractor.stringExtractor("jdb:context/@rdf:resource", NAMESPACES);
	
	final static XmlExtractor<Element> CONTEXT_ELEMENT=
		XmlExtractor.nodeExtractor("jdb:context", NAMESPACES);
	
	/**
	 * Relative to whatever node is passed in. Widget and WidgetReference share it to read
	 * rdf:nodeID.
	 */
	final static XmlExtractor<String> NODE_ID=
		XmlExtractor.stringExtractor("@rdf:nodeID", NAMESPACES);
	
	final static XmlExtractor<String> RELATION= 
		XmlExtractor.stringExtractor("dc:relation/@rdf:resource", NAMESPACES);
	
	final static XmlExtractor<String> SHOW_WELCOME= 
		XmlExtractor.stringExtractor("jdb:showWelcome", NAMESPACES);
	
	final static XmlExtractor<Element> SHOW_WELCOME_ELEMENT= 
		XmlExtractor.nodeExtractor("jdb:showWelcome", NAMESPACES);
	
	final static XmlExtractor<String> SOURCE=
		XmlExtractor.stringExtractor("dc:source", NAMESPACES);
	
	final static XmlExtractor<Element> SOURCE_ELEMENT=
		XmlExtractor.nodeExtractor("dc:source", NAMESPACES);
	
	final static XmlExtractor<String> TEMPLATE_ID=
		XmlExtractor.stringExtractor("jdb:templateId", NAMESPACES);
	
	final static XmlExtractor<String> TITLE=
		XmlExtractor.stringExtractor("dc:title", NAMESPACES);
	
	final static XmlExtractor<Element> TITLE_ELEMENT=
		XmlExtractor.nodeExtractor("dc:title", NAMESPACES);
	
	/**
	 * TYPE and TITLE are relative paths, so Page, Layout and Widget reuse them against their own
	 * nodes.
	 */
	final static XmlExtractor<String> TYPE= 
		XmlExtractor.stringExtractor("dc:type", NAMESPACES);

	final static XmlExtractor<String> URL=
		XmlExtractor.stringExtractor("@rdf:about", NAMESPACES);
	
	final static XmlExtractor<List<Page>> PAGES=
		new XmlExtractor<List<Page>>("jw:pages/jw:Page", XPathConstants.NODESET, NAMESPACES) {
			protected Page convertNode(Node n) {
				return new Page(n);
			}
	};
	
	final Document document;
	
	final Element rootElement;
	
	/**
	 * Both fields stay null. The setters below dereference document and rootElement, so they need
	 * the Document constructor.
	 */
	Dashboard() {
	    rootElement = null;
	    document = null;
	}
	
	/**
	 * The document must have a root element. Every lookup and edit is made relative to it.
	 */
	public Dashboard(Document doc) {
	    document=doc;
	    rootElement = doc.getDocumentElement();
	}
	
	public String getUrl() {
	    return URL.extract(rootElement);
	}
	
	/**
	 * Returns the (probably web) context URL for the dashboard.
	 * 
	 * @return the context URL
	 */
	public String getContext() {
        return CONTEXT.extract(rootElement);
    }
	
	/**
	 * Returns the dc:relation value in the Dashboard
	 * 
	 * @return the relation resource
	 */
	public String getRelation() {
        return RELATION.extract(rootElement);
    }
	
	/**
	 * Returns the Page elements in the dashboard.
	 * 
	 * @return a list of Page elements.
	 */
	public List<Page> getPages() {
        return PAGES.extract(rootElement);
    }

	/**
	 * Returns the web URL with a context in which the dashboard resides.
	 * 
	 * @return the web URL or context.
	 */
    public String getSource() {
        return SOURCE.extract(rootElement);
    }
    
    /**
     * Returns the templateId value, if any, in the dashboard.
     * 
     * @return the template ID
     */
    public String getTemplateId() {
    	return TEMPLATE_ID.extract(rootElement);
    }
    
    /**
     * Returns the title in the dashboard.
     * 
     * @return the title
     */
    public String getTitle() {
    	return TITLE.extract(rootElement);
    }
    
    /**
     * Returns the type in the dashboard.
     * 
     * @return the type
     */
    public String getType() {
    	return TYPE.extract(rootElement);
    }
    
    /**
     * Sets the web context URL value, or removes it if the URL is null.
     */
    public void setContext(String url) {
    	Element contextElement=CONTEXT_ELEMENT.extract(rootElement);
    	// A new element is created only when there is a value to set. A null url with no existing
    	// element changes nothing.
    	if (contextElement==null && url!=null) {
       		// Uses whatever prefix the document already binds to the dashboard namespace, so the
       		// new element shares the existing declaration.
       		String prefix=document.lookupPrefix("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/");
    		contextElement=document.createElementNS("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", prefix+":context");
    		rootElement.appendChild(contextElement);
    	}
    	if (url!=null) {
    		String prefix=document.lookupPrefix("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    		// Writes rdf:resource, the attribute that CONTEXT reads back.
    		contextElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", prefix+":resource", url);
    	} else if (contextElement!=null) {
    		// Null removes the whole jdb:context element instead of leaving an empty one.
    		rootElement.removeChild(contextElement);
    	}
    }
    
    /**
     * Sets the showWelcome value.
     */
    public void setShowWelcome(boolean value) {
    	Element showWelcomeElement=SHOW_WELCOME_ELEMENT.extract(rootElement);
    	// Only true is stored. False is represented by the element's absence, so reading back
    	// gives no "false" text.
    	if (showWelcomeElement==null && value) {
    		String prefix=document.lookupPrefix("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/");
    		showWelcomeElement=document.createElementNS("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", prefix+":showWelcome");
    		rootElement.appendChild(showWelcomeElement);
    	}
    	if (value) {
    		showWelcomeElement.setTextContent(String.valueOf(true));
    	} else if (showWelcomeElement!=null) {
    		rootElement.removeChild(showWelcomeElement);
    	}
    }
    
    /**
     * Sets the source value.
     */
    public void setSource(String value) {
    	Element sourceElement=SOURCE_ELEMENT.extract(rootElement);
    	// Unlike setContext and setShowWelcome, this setter always creates the element, even for a
    	// null value.
    	if (sourceElement==null) {
    		String prefix=document.lookupPrefix("http://purl.org/dc/terms/");
    		sourceElement=document.createElementNS("http://purl.org/dc/terms/", prefix+":source");
    		rootElement.appendChild(sourceElement);
    	}
    	// setTextContent replaces all children. Per DOM, null or "" leaves the element empty but
    	// present.
    	sourceElement.setTextContent(value);
    }
    
    /**
     * Sets the title value.
     */
    public void setTitle(String value) {
    	Element titleElement=TITLE_ELEMENT.extract(rootElement);
    	if (titleElement==null) {
    		String prefix=document.lookupPrefix("http://purl.org/dc/terms/");
    		titleElement=document.createElementNS("http://purl.org/dc/terms/", prefix+":title");
    		rootElement.appendChild(titleElement);
    	}
    	titleElement.setTextContent(value);
    }
}
