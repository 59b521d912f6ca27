package com.ibm.team.lpa.templates.internal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("nls")
public class ArtifactContainer {
    private static final String       HASH = "#";

    private String                    fId;
    private String                    fDomain;
    private String                    fSubject;
    private List<AssociationProvider> fProvidedAssociations;

    private List<NamedIdentifier>     fProcessTemplates;

    private List<NamedIdentifier>     fProjectTemplates;

    /**
     * Constructor
     * 
     * @param project project node in descriptor
     * @param links links in descriptor
     */
    public ArtifactContainer(Element project, NodeList links) {
        // The lists are created before parse, so they are never null, even when the descriptor has
        // no templates or links.
        fProvidedAssociations = new ArrayList<AssociationProvider>();
        fProcessTemplates = new ArrayList<NamedIdentifier>();
        fProjectTemplates = new ArrayList<NamedIdentifier>();
        parse(project, links);
    }

    /**
     * Parse the model
     */
    private void parse(Element project, NodeList links) {
        // artifact container
        NamedNodeMap attributes = project.getAttributes();
        if (attributes != null) {
            Node idNode = attributes.getNamedItem("id");
            if (idNode != null) {
                fId = idNode.getNodeValue();
            }
        }
        // domain
        NodeList domains = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "domain");
        // This must be set before the link loop, which passes fDomain to every
        // AssociationProvider.
        fDomain = getFirstRefValue(domains);
        // subject
        NodeList subjects = project.getElementsByTagNameNS("http://purl.org/dc/terms/", "subject");
        fSubject = getFirstValue(subjects);
        // capabilities (process and project templates)
        NodeList processTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/",
                "processTemplate");
        // getElementsByTagNameNS searches all descendants, so processTemplate elements nested at
        // any depth under the project are collected. The cast holds because the list contains only
        // elements.
        if (processTemplates != null) {
            for (int i = 0; i < processTemplates.getLength(); i++) {
                Element processTemplate = ((Element) processTemplates.item(i));
                NamedIdentifier processTemplateIdentifier = getNamedIdentifier(processTemplate);
                // Templates without a dc:identifier are dropped.
                if (processTemplateIdentifier != null) {
                    fProcessTemplates.add(processTemplateIdentifier);
                }
            }
        }
        NodeList projectTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/",
                "projectTemplate");
        if (projectTemplates != null) {
            for (int i = 0; i < projectTemplates.getLength(); i++) {
                Element projectTemplate = ((Element) projectTemplates.item(i));
                NamedIdentifier projectTemplateIdentifier = getNamedIdentifier(projectTemplate);
                if (projectTemplateIdentifier != null) {
                    fProjectTemplates.add(projectTemplateIdentifier);
                }
            }
        }
        // links
        if (links != null && links.getLength() > 0) {
            for (int i = 0; i < links.getLength(); i++) {
                Element link = (Element) links.item(i);
                // source and target
                NodeList startPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/",
                        "sourceDomain");
                NodeList linkTypes = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/",
                        "linkType");
                NodeList endPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/",
                        "targetDomain");
                // The source, target and link type must each occur exactly once inside the link.
                // Otherwise the helpers return null and the link is skipped.
                String startPointId = getFirstRefValue(startPoints);
                String endPointId = getFirstRefValue(endPoints);
                String linkTypeId = getFirstValue(linkTypes);

                // add provided association
                if (startPointId != null && endPointId != null && linkTypeId != null && matches(startPointId)) {
                    AssociationProvider provider = new AssociationProvider(fDomain, linkTypeId, endPointId);
                    if (provider.isProvidingAssociation()) {
                        fProvidedAssociations.add(provider);
                    }
                }
            }
        }
    }

    /**
     * Gets the value of the <code>ref</code> attribute of the first element in <code>list</code>
     * 
     * @param list list of DOM elements
     * @return the value of the <code>ref</code> attribute of the first element in <code>list</code>
     */
    private String getFirstRefValue(NodeList list) {
        // Zero matches and several matches both yield null, so a duplicated element is treated the
        // same as a missing one.
        if (list != null && list.getLength() == 1) {
            Element element = (Element) list.item(0);
            NamedNodeMap attributes = element.getAttributes();
            if (attributes != null) {
                Node refNode = attributes.getNamedItem("ref");
                if (refNode != null) {
                    String refValue = refNode.getNodeValue();
                    // A local reference loses its leading hash, e.g. "#rm" becomes "rm". Other
                    // values are returned as they are.
                    if (refValue != null && refValue.startsWith(HASH)) {
                        return refValue.substring(HASH.length());
                    }
                    return refValue;
                }
            }
        }
        return null;
    }

    /**
     * Gets the text content of the first element in <code>list</code>
     * 
     * @param list list of DOM elements
     * @return the text content of the first element in <code>list</code>
     */
    private String getFirstValue(NodeList list) {
        if (list != null && list.getLength() == 1) {
            Element element = (Element) list.item(0);
            return element.getTextContent();
        }
        return null;
    }
    
    /**
     * @param list list of DOM elements
     * @return the {@link NamedIdentifier} of the first node in <code>list</code>
     */
    private NamedIdentifier getFirstNamedIdentifier(NodeList list) {
        if (list != null && list.getLength() == 1) {
            Element element = (Element) list.item(0);
            return getNamedIdentifier(element);
        }
        return null;
    }

    /**
     * @param element DOM element
     * @return the {@link NamedIdentifier} for the given element
     */
    private NamedIdentifier getNamedIdentifier(Element element) {
        NodeList identifier = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "identifier");
        NodeList name = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "title");
        String identifierValue = getFirstValue(identifier);
        String nameValue = getFirstValue(name);
        // The name falls back to the identifier, e.g. identifier "x.y" with no title gives the
        // name "x.y".
        if (identifierValue != null && nameValue != null) {
            return new NamedIdentifier(identifierValue, nameValue);
        } else if (identifierValue != null) {
            return new NamedIdentifier(identifierValue, identifierValue);
        }
        return null;
    }
    
    /**
     * Checks that the given <code>ref</code> matches this container's ID
     * 
     * @param ref reference
     * @return true if <code>ref</code> non-null and matches this container's ID
     */
    private boolean matches(String ref) {
        if (ref != null) {
            // A null fId never matches, because equals(null) is false.
            if (ref.equals(fId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the ID
     */
    public String getId() {
        return this.fId;
    }

    /**
     * @return the domain id
     */
    public String getDomain() {
        return this.fDomain;
    }

    /**
     * @return the subject path
     */
    public String getSubject() {
        return this.fSubject;
    }

    /**
     * @return all provided associations
     */
    public List<AssociationProvider> getProvidedAssociations() {
        // Returns the live list, so changes made by callers alter this container.
        return fProvidedAssociations;
    }

    /**
     * @return the process templates this container holds
     */
    public List<NamedIdentifier> getProcessTemplates() {
        return fProcessTemplates;
    }

    /**
     * @return the project templates this container holds
     */
    public List<NamedIdentifier> getProjectTemplates() {
        return fProjectTemplates;
    }

}
