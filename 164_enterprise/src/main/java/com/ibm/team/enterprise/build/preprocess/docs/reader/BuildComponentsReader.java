/*
 * Reads the build components document of a build result into a BuildComponents object, which the
 * constructor creates and keeps in the inherited fParseResult. doParse receives one XML event at a
 * time and acts only on start elements. The element's local name decides which part is filled: the
 * buildable subset's name, revision and optional slug; item-to-state id entries for language
 * definitions, translators, resource definitions and search path definitions; or the list of
 * excluded component ids.
 */
package com.ibm.team.enterprise.build.preprocess.docs.reader;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class BuildComponentsReader extends EntepriseBuildDocsReader {
    
    /**
     * Attribute names in the bc namespace. QName equality compares only the namespace URI and the
     * local part, so the "bc:" prefix given here plays no part in attribute lookup.
     */
    private QName fStateQName = new QName("http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/", "stateid", "bc:"); //$NON-NLS-1$ //$NON-NLS-2$
    private QName fItemQName = new QName("http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/", "itemid", "bc:"); //$NON-NLS-1$ //$NON-NLS-2$
    private QName fNameQName = new QName("http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/", "name", "bc:"); //$NON-NLS-1$ //$NON-NLS-2$
    private QName fSlugQName = new QName("http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/", "slug", "bc:"); //$NON-NLS-1$ //$NON-NLS-2$
    private QName fRevisionQName = new QName("http://www.ibm.com/team/enterprise/build/buildcomponents/1.0/", "revision", "bc:"); //$NON-NLS-1$ //$NON-NLS-2$


    /**
     * The result container is created here so that every doParse call can cast fParseResult to
     * BuildComponents.
     */
    BuildComponentsReader(IBuildResultHandle handle) {
        super(handle);
    	fParseResult = new BuildComponents();
    }

	@Override
	protected void doParse(XMLEvent nextEvent) {
	    switch (nextEvent.getEventType()) {
	    case XMLEvent.START_ELEMENT:
	        StartElement startElement = nextEvent.asStartElement();
	        // Name and revision are required. getAttributeByName returns null for an absent
	        // attribute, so getValue would then throw NullPointerException. Only the slug is
	        // checked for null and is optional.
	        if (startElement.getName().getLocalPart().equals("buildableSubset")) { //$NON-NLS-1$
	            ((BuildComponents) fParseResult).setBuildableSubsetName(startElement.getAttributeByName(fNameQName).getValue());
	            ((BuildComponents) fParseResult).setBuildableSubsetRevision(startElement.getAttributeByName(fRevisionQName).getValue());
	            Attribute slug = startElement.getAttributeByName(fSlugQName);
	            if (slug != null) {
	                ((BuildComponents) fParseResult).setBuildableSubsetSlug(slug.getValue());
	            }
	        }
	        
	        // Each definition element adds one entry to its own map, keyed by the item id with the
	        // state id as value. The checks are not chained with else, but a local name can match
	        // at most one of them.
	        if (startElement.getName().getLocalPart().equals("languageDefinition")) { //$NON-NLS-1$
	            String itemId = startElement.getAttributeByName(fItemQName).getValue();
	            String stateId = startElement.getAttributeByName(fStateQName).getValue();
	            ((BuildComponents) fParseResult).getLangDefStateIDs().put(itemId, stateId);
	        }
	        
	        if (startElement.getName().getLocalPart().equals("translator")) { //$NON-NLS-1$
                String itemId = startElement.getAttributeByName(fItemQName).getValue();
                String stateId = startElement.getAttributeByName(fStateQName).getValue();
                ((BuildComponents) fParseResult).getTranslatorStateIDs().put(itemId, stateId);
            }
	        
	        if (startElement.getName().getLocalPart().equals("resourceDefinition")) { //$NON-NLS-1$
                String itemId = startElement.getAttributeByName(fItemQName).getValue();
                String stateId = startElement.getAttributeByName(fStateQName).getValue();
                ((BuildComponents) fParseResult).getResourceDefStateIDs().put(itemId, stateId);
            }
	        
	        if (startElement.getName().getLocalPart().equals("searchPathDefinition")) { //$NON-NLS-1$
                String itemId = startElement.getAttributeByName(fItemQName).getValue();
                String stateId = startElement.getAttributeByName(fStateQName).getValue();
                ((BuildComponents) fParseResult).getSearchPathDefStateIDs().put(itemId, stateId);
            }
	        
	        // Excluded components carry only an item id; no state id is read for them.
	        if (startElement.getName().getLocalPart().equals("excludedComponent")) { //$NON-NLS-1$
                String itemId = startElement.getAttributeByName(fItemQName).getValue();
                ((BuildComponents) fParseResult).addExcludedComponent(itemId);
            }
	        
	        
	        break;
	    }

	}

	protected String getFileName() {
		return "buildComponents.xml"; //$NON-NLS-1$
	}

}
