package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.NamespaceContextHelper;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FirstMigrator provides a migration from a version 0 document (represented by
 * first RDF document) to version 1 by ensuring that there is a version
 * attribute and the standard Dublin Core vocabulary is used in Literals rather
 * than custom vocabulary.
 * 
 */
public class FirstMigrator extends AbstractMigrator {
    /**
     * Version written to the root element after migration.
     */
    static final String TARGET_VERSION                = "1"; //$NON-NLS-1$

    /**
     * Root tags accepted by both migrators. Each one is also a key in the predefined-properties
     * map, so adding a tag here needs a matching map entry.
     */
    static final Set<String> docRootTags = new HashSet<String>(Arrays.asList(new String[] {
        "PracticeLibrary", //$NON-NLS-1$
        "ProcessDescription", //$NON-NLS-1$
        "Practice", //$NON-NLS-1$
        "PracticeElement", //$NON-NLS-1$
        "TextContent" //$NON-NLS-1$
    }));
    
    /**
     * Root tag to the property names that stay in place. Other attribute-less jtp children become
     * custom fields.
     */
    private static final Map<String, Set<String>> resourceTypeToPredefinedPropertiesMap = new HashMap<String, Set<String>>();
    static {
        Set<String> predefinedProperties = new HashSet<String>(Arrays.asList(new String[] {
            "locked-by", "owner", "modified" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }));
        resourceTypeToPredefinedPropertiesMap.put("PracticeElement", predefinedProperties); //$NON-NLS-1$

        predefinedProperties = new HashSet<String>(Arrays.asList(new String[] {
            "locked-by", "owner", "element", "shared", "modified" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }));
        resourceTypeToPredefinedPropertiesMap.put("Practice", predefinedProperties); //$NON-NLS-1$
        
        predefinedProperties = new HashSet<String>(Arrays.asList(new String[] {
            "locked-by", "owner", "practice", "shared", "modified" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }));
        resourceTypeToPredefinedPropertiesMap.put("ProcessDescription", predefinedProperties); //$NON-NLS-1$
        resourceTypeToPredefinedPropertiesMap.put("PracticeLibrary", predefinedProperties); //$NON-NLS-1$

        predefinedProperties = new HashSet<String>(Arrays.asList(new String[] {
            "dc:description", "dc:language", "dc:title", "default", "owner", "modified" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }));
        resourceTypeToPredefinedPropertiesMap.put("TextContent", predefinedProperties); //$NON-NLS-1$
    }
    
    /**
     * The supported properties for the specified XML element type
     * 
     * @param resourceType The element tag name of the XML element
     * @return The predefined properties or null
     */
    public static final Set<String> getPredefinedProperties(String resourceType) {
        return resourceTypeToPredefinedPropertiesMap.get(resourceType);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.AbstractMigrator#getMigratableVersions()
     */
    @Override
    protected String[] getMigratableVersions() {
        return new String[] { FIRST_VERSION };
	}



	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#migrate(org.w3c.dom.Document)
	 */
	public String migrate(Document doc) throws ProcessAuthoringException {
        String rootTag = doc.getDocumentElement().getTagName();
        if (!docRootTags.contains(rootTag)) {
            throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Migrator06.1"), rootTag)); //$NON-NLS-1$
        }
        // The root tag is checked before the version, so an unknown root reports the tag error
        // even if its version is also wrong.
        if (!canMigrate(getVersion(doc))) {
            throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Migrator06.0"), FIRST_VERSION)); //$NON-NLS-1$
        }
        Element nls = null;
        List<Element> customProperties = new ArrayList<Element>();
        boolean isTextContent = "TextContent".equals(rootTag); //$NON-NLS-1$
        NodeList childNodes = doc.getDocumentElement().getChildNodes();
        int len = childNodes.getLength();
        for (int i=0; i < len; i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element child = (Element)node;
                if ("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(child.getNamespaceURI())) { //$NON-NLS-1$
                    // Children with attributes are never custom properties. Only nls is kept, and
                    // only under TextContent; if several appear, the last one wins.
                    if (child.hasAttributes()) {
                        // Could be nls if TextContent
                        if (isTextContent && "nls".equals(child.getLocalName())) { //$NON-NLS-1$
                            nls = child;
                        }
                    } else {
                        // Must be a custom attribute unless it is a predefined property for the resource
                        String propertyName = NamespaceContextHelper.getPropertyName(child.getNamespaceURI(), child.getLocalName());
                        // Never null here, because rootTag already passed the docRootTags check.
                        Set<String> predefinedProperties = getPredefinedProperties(rootTag);
                        if (!predefinedProperties.contains(propertyName)) {
                            // Collected and removed later, because removing during iteration would
                            // shift the live NodeList indices.
                            customProperties.add(child);
                        }
                    }
                }
            }
        }
        
        if (nls != null) {
            // Each entry is rewritten, e.g. <entry key="k">text</entry> becomes an entry holding
            // <dc:identifier>k</dc:identifier> and <dc:description>text</dc:description>. A
            // missing key gives an empty identifier.
            nls.setAttribute("rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$
            NodeList nodeList = nls.getChildNodes();
            len = nodeList.getLength();
            for (int i=0; i < len; i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element element = (Element)node;
                    if ("entry".equals(element.getLocalName())  //$NON-NLS-1$
                            && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(element.getNamespaceURI())) { //$NON-NLS-1$
                        element.setAttribute("rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$
                        String key = element.getAttribute("key"); //$NON-NLS-1$
                        element.removeAttribute("key"); //$NON-NLS-1$
                        // Created without a namespace; the dc prefix resolves only after
                        // serialization, through the xmlns:dc declaration added to the root below.
                        Element keyElement = doc.createElement("dc:identifier"); //$NON-NLS-1$
                        keyElement.setTextContent(key); 
                        Element valueElement = doc.createElement("dc:description"); //$NON-NLS-1$
                        // The text must be copied before the next line clears it. Clearing also
                        // drops any nested elements of the entry.
                        valueElement.setTextContent(element.getTextContent()); 
                        element.setTextContent(""); //$NON-NLS-1$
                        element.appendChild(keyElement);
                        element.appendChild(valueElement);
                    }
                }
            }
        }
        
        if (!customProperties.isEmpty()) {
            // Example: <jtp:foo>bar</jtp:foo> becomes a field with identifier "foo" and
            // description "bar". Only the local name survives, not the prefix.
            Element fields = doc.createElement("fields"); //$NON-NLS-1$
            fields.setAttribute("rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$ 
            for (Element element : customProperties) {
                Element field = doc.createElement("field"); //$NON-NLS-1$
                field.setAttribute("rdf:parseType", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$ 
                Element fieldId = doc.createElement("dc:identifier"); //$NON-NLS-1$
                fieldId.setTextContent(element.getLocalName());
                field.appendChild(fieldId);
                Element fieldContent = doc.createElement("dc:description"); //$NON-NLS-1$
                fieldContent.setTextContent(element.getTextContent());
                field.appendChild(fieldContent);
                fields.appendChild(field);
                // Removed only after its text has been copied into the field.
                doc.getDocumentElement().removeChild(element);
            }
            // Fields go last under the root and are only added when at least one custom property
            // exists.
            doc.getDocumentElement().appendChild(fields);
        }
        
        // Set the version attribute on the root element, adding it if it isn't there
        doc.getDocumentElement().setAttribute("version", getTargetVersion()); //$NON-NLS-1$
        // Declares the prefix used by the dc: elements created above.
        doc.getDocumentElement().setAttribute("xmlns:dc", //$NON-NLS-1$
            "http://purl.org/dc/terms/"); //$NON-NLS-1$
        // The passed document is also changed in place.
        return XMLHelper.toXML(doc);
    }



    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#getTargetVersion()
     */
    public String getTargetVersion() {
        return TARGET_VERSION;
    }



    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#canMigrate(java.lang.String)
     */
    public boolean canMigrate(String version) {
        return FIRST_VERSION.equals(version);
    }



}
