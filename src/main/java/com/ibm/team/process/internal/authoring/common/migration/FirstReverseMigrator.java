/*
 * Turns a version 1 document back into version 0 by undoing the layout FirstMigrator builds.
 * First, migrate checks the root tag against FirstMigrator.docRootTags and the version against
 * FirstMigrator.TARGET_VERSION. It then scans the root's direct children once to find the nls and
 * fields elements. Each nls entry's Dublin Core identifier and description are moved back into a
 * key attribute and text. Each field becomes a plain root child named by its identifier. The
 * version attribute is dropped and the document is serialized, and getIdDescriptionPair does the
 * per-field lookup.
 */
package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FirstReverseMigrator provides a migration from version 1 to version 0 of the
 * TPF resource model.  This reverse migrator converts back to Project Jazz schema
 * qualification for fields.
 * 
 */
public class FirstReverseMigrator extends AbstractMigrator {
    
    /**
     * Holds the identifier text and optional description text read from one field element;
     * description stays null when the field has no description child.
     */
    private static class IdDescriptionPair {
        String id;
        String description;
    }

	/* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.AbstractMigrator#getMigratableVersions()
     */
    @Override
    protected String[] getMigratableVersions() {
        // Declares "1", the version FirstMigrator produces, as the only source version.
        return new String[] { FirstMigrator.TARGET_VERSION };
	}



	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#migrate(org.w3c.dom.Document)
	 */
	public String migrate(Document doc) throws ProcessAuthoringException {
        String rootTag = doc.getDocumentElement().getTagName();
        if (!FirstMigrator.docRootTags.contains(rootTag)) {
            throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Migrator06.1"), rootTag)); //$NON-NLS-1$
        }
        // getVersion reports a missing version as "0", so an unversioned document fails this
        // check.
        if (!canMigrate(getVersion(doc))) {
            throw new ProcessAuthoringException(Messages.getClientString("FirstReverseMigrator.0"), FirstMigrator.TARGET_VERSION); //$NON-NLS-1$
        }
        Element nls = null;
        Element fields = null;
        boolean isTextContent = "TextContent".equals(rootTag); //$NON-NLS-1$
        NodeList childNodes = doc.getDocumentElement().getChildNodes();
        int len = childNodes.getLength();
        for (int i=0; i < len; i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                Element child = (Element)node;
                if ("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(child.getNamespaceURI())) { //$NON-NLS-1$
                    // Could be nls if TextContent
                    if (isTextContent && "nls".equals(child.getLocalName())) { //$NON-NLS-1$
                        // nls is only looked for under a TextContent root; for other roots a child
                        // named nls is ignored.
                        nls = child;
                    } else if ("fields".equals(child.getLocalName())) { //$NON-NLS-1$
                        fields = child;
                    }
                }
            }
            
            // Ends the scan early once everything that can be present has been found: fields alone
            // for other roots, both nls and fields for TextContent.
            if ((!isTextContent || nls != null) && fields != null) {
                break;
            }
        }
        // Returns null instead of XML, leaving the document and its version attribute untouched,
        // when there is neither an nls nor a fields element.
        if (nls == null && fields == null) {
            // Nothing to do, this is identity transform
            return null;
        }
        
        if (nls != null) {
            // Literal parse type restores the version 0 form of nls, whose entries hold plain text
            // instead of nested resources.
            nls.setAttribute("rdf:parseType", "Literal"); //$NON-NLS-1$ //$NON-NLS-2$
            NodeList nodeList = nls.getChildNodes();
            len = nodeList.getLength();
            for (int i=0; i < len; i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element element = (Element)node;
                    if ("entry".equals(element.getLocalName())  //$NON-NLS-1$
                            && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(element.getNamespaceURI())) { //$NON-NLS-1$
                        element.removeAttribute("rdf:parseType"); //$NON-NLS-1$
                        NodeList children = element.getChildNodes();
                        int size = children.getLength();
                        Element idElement = null;
                        Element descElement = null;
                        // Finds the first Dublin Core identifier and description among the entry's
                        // direct children, ending once both are seen.
                        for (int j=0; j < size; j++) {
                            Node child =  children.item(j);
                            if (child instanceof Element) {
                                Element childElement = (Element)child;
                                if ("http://purl.org/dc/terms/".equals(childElement.getNamespaceURI())) { //$NON-NLS-1$
                                    if ("identifier".equals(childElement.getLocalName())) { //$NON-NLS-1$
                                        idElement = childElement;
                                    } else if ("description".equals(childElement.getLocalName())) { //$NON-NLS-1$
                                        descElement = childElement;
                                    }
                                }
                                if (idElement != null & descElement != null) {
                                    break;
                                }
                            }
                        }
                        // The children are detached first and their text is read afterwards.
                        // setTextContent on the entry would replace all of its children anyway.
                        // Example: an entry with identifier k and description v becomes an entry
                        // with key k and text v.
                        if (idElement != null) {
                            element.removeChild(idElement);
                        }
                        if (descElement != null) {
                            element.removeChild(descElement);
                        }
                        if (idElement != null) {
                            element.setAttribute("key", idElement.getTextContent()); //$NON-NLS-1$
                        }
                        if (descElement != null) {
                            element.setTextContent(descElement.getTextContent());
                        }
                    }
                }
            }
        }
        
        // Process custom fields
        if (fields != null) {
            // New field elements are appended to the root, not to fields, so this child list does
            // not change while it is walked.
            NodeList nodes = fields.getChildNodes();
            len = nodes.getLength();
            for (int i=0; i < len; i++) {
                Node node = nodes.item(i);
                if (node instanceof Element) {
                    Element element = (Element)node;
                    if ("field".equals(element.getLocalName()) //$NON-NLS-1$
                            && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(element.getNamespaceURI())) { //$NON-NLS-1$
                        // A field without an identifier yields null and is dropped; it disappears
                        // with the fields element below.
                        IdDescriptionPair pair = getIdDescriptionPair(element);
                        if (pair != null) {
                            // The identifier text becomes the tag name, so createElement throws a
                            // DOMException for an identifier that is not a legal XML name.
                            // Example: identifier risk with description high becomes a root child
                            // named risk whose text is high.
                            Element field = doc.createElement(pair.id);
                            if (pair.description != null) {
                                field.setTextContent(pair.description);
                            }
                            doc.getDocumentElement().appendChild(field);
                        }
                    }
                }
            }
            // The wrapper is removed only after all its fields have been copied out to the root.
            doc.getDocumentElement().removeChild(fields);
        }
        
        // Remove the version attribute from the root element
        doc.getDocumentElement().removeAttribute("version"); //$NON-NLS-1$
        // With the version attribute gone, getVersion on this output reports FIRST_VERSION.
        return XMLHelper.toXML(doc);
    }



	/**
	 * Uses the same search as the nls entry loop: the first Dublin Core identifier and description
	 * among the direct children.
	 */
	private IdDescriptionPair getIdDescriptionPair(Element element) {
	    NodeList children = element.getChildNodes();
        int size = children.getLength();
        Element idElement = null;
        Element descElement = null;
        for (int j=0; j < size; j++) {
            Node child =  children.item(j);
            if (child instanceof Element) {
                Element childElement = (Element)child;
                if ("http://purl.org/dc/terms/".equals(childElement.getNamespaceURI())) { //$NON-NLS-1$
                    if ("identifier".equals(childElement.getLocalName())) { //$NON-NLS-1$
                        idElement = childElement;
                    } else if ("description".equals(childElement.getLocalName())) { //$NON-NLS-1$
                        descElement = childElement;
                    }
                }
                if (idElement != null & descElement != null) {
                    break;
                }
            }
        }
        // Returns null when there is no identifier; a description without an identifier is
        // ignored.
        if (idElement != null) {
            IdDescriptionPair pair = new IdDescriptionPair();
            pair.id = idElement.getTextContent();
            if (descElement != null) {
                pair.description = descElement.getTextContent();
            }
            return pair;
        }
        return null;
    }



    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#getTargetVersion()
     */
    public String getTargetVersion() {
        return FirstMigrator.FIRST_VERSION;
    }



    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#canMigrate(java.lang.String)
     */
    public boolean canMigrate(String version) {
        return FirstMigrator.TARGET_VERSION.equals(version);
    }



}
