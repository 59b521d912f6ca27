/*
 * Serves as the base SAX handler for one section of a template. Every opening tag clears a shared
 * character buffer, and character events append to it, so getText returns the trimmed text seen
 * since the most recent opening tag, optionally with wildcards expanded. Subclasses register
 * parsed model objects in the shared TemplateContext under this handler's id. They resolve
 * references written as "#name" against the same id, and queue work onto the shared CompositeTask
 * for later execution.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.templates.internal.xml.IDublinCoreNS;
import com.ibm.team.lpa.templates.internal.xml.ILifeCycleProjectsNS;
import com.ibm.team.lpa.templates.internal.xml.IScenarioNS;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractTemplateHandler extends DefaultHandler implements IDublinCoreNS, ILifeCycleProjectsNS, IScenarioNS {
    /**
     * Prefix that marks a reference; getResource strips it before the lookup, so "#pa1" is looked
     * up as "pa1".
     */
    protected static final String HASH = "#"; //$NON-NLS-1$
    
    private static final String WILDCARD_IDENTIFIER = "$"; //$NON-NLS-1$
    
    protected TemplateContext fContext;

    /**
     * Scope under which resources are registered and resolved; when it is null, registerElement
     * throws.
     */
    private String fId;

    private StringBuilder fCharBuffer;
    
    /**
     * Maps each placeholder to its replacement; expandValue applies the entries in the map's
     * iteration order.
     */
    private Map<String, String> fWildcards;

	private CompositeTask fCompositeTask;

    
    protected AbstractTemplateHandler(String id, TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
    	super();
        fId= id;
        fContext= context;
        fCharBuffer= new StringBuilder();
        fWildcards = wildcards;
        fCompositeTask = compositeTask;
    }

	public void startDocument(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	super.startDocument();
    }
    
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
    	// Starting each element with an empty buffer keeps the text of earlier siblings and of the
    	// parent out of getText.
    	fCharBuffer.setLength(0);
    }

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException {
    	// A parser may split one text node across several calls, so text is appended rather than
    	// assigned.
    	fCharBuffer.append(ch, start, length);
    }

    public String getId() {
        return fId;
    }

    protected void addTask(ITask task) {
    	fCompositeTask.add(task);
    }

    protected void addMonitoredTask(String name, ITask task) {
    	fCompositeTask.addMonitored(name, task);
    }

    protected void registerElement(String id, Object obj) throws SAXException {
    	if (fId == null) {
    		throw new SAXException(CoreMessages.AbstractTemplateHandler_MissingParentID);
    	}
    	fContext.addResource(fId, id, obj);
    }
    
    protected Object getResource(String id) throws SAXException {
    	if (id.startsWith(HASH)) {
    		return fContext.getResource(fId, id.substring(1));
    	} else {
    		throw new SAXException(NLS.bind(CoreMessages.AbstractTemplateHandler_UnresolvableResource, id));
    	}
    }

    /**
     * Requires every listed name to be present and rejects any empty value. It allows no other
     * attribute without a namespace, except those in the XML Schema instance namespace. For
     * example, with names "id" and "context" and only id="r1" given, "id" is removed from the
     * missing list and the check fails naming "context".
     */
    protected void validateAttributes(String element, Attributes attributes, String ...localNames) throws SAXException {
    	List<String> allowedNames = new ArrayList<String>();
    	Collections.addAll(allowedNames, localNames);
    	
    	List<String> missingNames = new ArrayList<String>(allowedNames);
    	for (int j = 0; j < attributes.getLength(); j++) {
    		String uri = attributes.getURI(j);
    		String localName = attributes.getLocalName(j);
    		// This check runs before the namespace test, so even schema-instance attributes must
    		// have a non-empty value.
    		if (attributes.getValue(j) == null || attributes.getValue(j).length() == 0) {
        		throw new SAXException(NLS.bind(CoreMessages.AbstractTemplateHandler_MalformedTemplateNilValue, localName, element));
        	}
    		if ("".equals(uri) && allowedNames.contains(localName)) { //$NON-NLS-1$
    			missingNames.remove(localName);
    		} else {
    			if ("http://www.w3.org/2001/XMLSchema-instance".equals(uri)) { //$NON-NLS-1$
    				continue;
    			}
				throw new SAXException(NLS.bind(CoreMessages.AbstractTemplateHandler_MalformedTemplateInvalidAttribute, localName, element));
    		}
    	}
    	// Only the first missing name, in the order the names were passed, is reported.
    	if (!missingNames.isEmpty()) {
    		throw new SAXException(NLS.bind(CoreMessages.AbstractTemplateHandler_MalformedTemplateAttribute, missingNames.get(0), element));
    	}
    }

	protected String getText() {
		return expandValue(fCharBuffer.toString().trim());
	}

	protected String getText(boolean expandWildcards) {
		if(expandWildcards) {
			return expandValue(fCharBuffer.toString().trim());
		} else {
			return fCharBuffer.toString().trim();
		}
	}
	
	/**
	 * Replaces every wildcard of the wildcard map that occurs in the given text value
	 * by its mapped replacement. Values which are <code>null</code>, empty or contain
	 * no wildcard identifier are returned unchanged.
	 * 
	 * @param value The text value of the element
	 * 
	 * @return The expanded value of the text
	 */
	private String expandValue(String value) {
		// Each replacement works on the result of the previous one; with "${name}" mapped to
		// "demo", the text "${name}-area" becomes "demo-area".
		if( value != null && value.length() != 0 && value.contains(WILDCARD_IDENTIFIER)) {
			
			Set<Map.Entry<String, String>> entries = fWildcards.entrySet();
			
			for (Map.Entry<String, String> entry : entries) {
				if(value.contains(entry.getKey())) {
					value = value.replace(entry.getKey(), entry.getValue());
					
				}
			}
		}
		return value;
	}

	public final void clearText() {
		if(fCharBuffer != null) {
			fCharBuffer.setLength(0);
		}
	}

	/**
	 * Null passes through as null; a string that java.net.URI rejects becomes a SAXException
	 * naming that string.
	 */
	protected URI toURI(String value) throws SAXException {
		if (value == null) return null;
		
		try {
			return new URI(value);
		} catch (URISyntaxException e) {
			throw new SAXException(NLS.bind(CoreMessages.AbstractTemplateHandler_MalformedTemplateURI, value));
		}
	}
}
