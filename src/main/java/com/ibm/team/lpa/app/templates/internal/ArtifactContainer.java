/*
 * Builds, from one project-area DOM element, a view of its id, domain, subject and title, the
 * process and project templates it names, and the associations it provides. All parsing happens
 * once in the constructor, and the getters then return the parsed fields and the internal lists as
 * they are. Associations come from a list of association elements shared by all containers; only
 * those whose source domain ref equals this container's id, and whose link type
 * AssociationProvider accepts for this container's domain, are kept. Single-valued fields come
 * from elements that must occur exactly once under the project element, or they stay null.
 */
package com.ibm.team.lpa.app.templates.internal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArtifactContainer {

    /**
     * Prefix stripped from ref attribute values, so a reference such as "#pa1" yields "pa1".
     */
    private static final String HASH = "#";

    private String fId; // <-- format of the id does not matter (URI, xpath, name ..)
    private String fDomain; // <-- format of the domain is a URI
    private String fSubject; // <-- project name prefix
    private String fTitle; // <-- project title prefix

    /**
     * Holds only providers whose isProvidingAssociation returned true; stays empty when no
     * association starts at this container.
     */
    private List<AssociationProvider> fProvidedAssociations;
    /**
     * Entries in document order; template elements without exactly one identifier child are
     * skipped.
     */
    private List<NamedIdentifier> fProcessTemplates;
    private List<NamedIdentifier> fProjectTemplates;

    /**
     * links may be null or empty; the same list is given to every container, and each instance
     * filters it by its own id.
     */
    public ArtifactContainer(final Element project, final NodeList links) {
        fProvidedAssociations = new ArrayList<AssociationProvider>();
        fProcessTemplates = new ArrayList<NamedIdentifier>();
        fProjectTemplates = new ArrayList<NamedIdentifier>();

        parse(project, links);
    }

    /**
     * Order matters: fId and fDomain are read before the association loop, because matches
     * compares against fId and each provider is built with fDomain.
     */
    private void parse(final Element project, final NodeList links) {
        // container ID
        NamedNodeMap attributes = project.getAttributes();
        // With no id attribute fId stays null, matches then never succeeds, and no associations
        // are collected.
        if (attributes != null) {
            Node idNode = attributes.getNamedItem("id"); //$NON-NLS-1$
            if (idNode != null) {
                fId = idNode.getNodeValue();
            }
        }

        // artifact domain
        NodeList domains = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "domain"); //$NON-NLS-1$ //$NON-NLS-2$
        // getElementsByTagNameNS searches all descendants, not only direct children, so a domain
        // element nested deeper also counts; two or more matches give null.
        fDomain = getFirstRefValue(domains);

        // artifact subject (project prefix)
        NodeList subjects = project.getElementsByTagNameNS("http://purl.org/dc/terms/", "subject"); //$NON-NLS-1$ //$NON-NLS-2$
        fSubject = getFirstValue(subjects);

        // artifact title (project title prefix)
        NodeList titles = project.getElementsByTagNameNS("http://purl.org/dc/terms/", "title"); //$NON-NLS-1$ //$NON-NLS-2$
        fTitle = getFirstValue(titles);

        // process templates
        NodeList processTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "processTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
        if (null != processTemplates) {
            for (int i = 0; i < processTemplates.getLength(); i++) {
                // The cast holds because getElementsByTagNameNS returns only element nodes.
                Element processTemplate = (Element) processTemplates.item(i);
                // A template with an identifier but no title still gets an entry, named by its
                // identifier.
                NamedIdentifier processTemplateIdentifier = getNamedIdentifier(processTemplate);
                if (null != processTemplateIdentifier) {
                    fProcessTemplates.add(processTemplateIdentifier);
                }
            }
        }

        // project templates
        NodeList projectTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
        if (null != projectTemplates) {
            for (int i = 0; i < projectTemplates.getLength(); i++) {
                Element projectTemplate = (Element) projectTemplates.item(i);
                NamedIdentifier projectTemplateIdentifier = getNamedIdentifier(projectTemplate);
                if (null != projectTemplateIdentifier) {
                    fProjectTemplates.add(projectTemplateIdentifier);
                }
            }
        }

        if (null != links && links.getLength() > 0) {
            for (int i = 0; i < links.getLength(); i++) {
                Element link = (Element) links.item(i);
                // check if this links is relevant for this artifact
                NodeList startPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "sourceDomain"); //$NON-NLS-1$ //$NON-NLS-2$
                NodeList linkTypes = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "linkType"); //$NON-NLS-1$ //$NON-NLS-2$
                NodeList endPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "targetDomain"); //$NON-NLS-1$ //$NON-NLS-2$

                // Each part must occur exactly once inside the association element; a missing or
                // repeated part yields null and the association is dropped.
                String startPointId = getFirstRefValue(startPoints);
                String endPointId = getFirstRefValue(endPoints);
                String linkTypeId = getFirstValue(linkTypes);

                // links must be fully defined, and the start point is this container
                if (null != startPointId && null != endPointId && null != linkTypeId && matches(startPointId)) {
                    // The provider gets this container's own domain, not a value from the
                    // association element, so which link types are accepted depends on the
                    // container's domain.
                    AssociationProvider provider = new AssociationProvider(fDomain, linkTypeId, endPointId);
                    if (provider.isProvidingAssociation()) {
                        fProvidedAssociations.add(provider);
                    }
                }
            }
        }
    }

    /**
     * Returns the ref attribute of the only element in the list with one leading hash removed, so
     * "#pa1" and "pa1" both give "pa1"; null when the list has zero or several elements or the
     * attribute is absent.
     */
    private String getFirstRefValue(final NodeList list) {
        if (null != list && list.getLength() == 1) {
            Element element = (Element) list.item(0);
            NamedNodeMap attributes = element.getAttributes();
            if (attributes != null) {
                Node refNode = attributes.getNamedItem("ref"); //$NON-NLS-1$
                if (refNode != null) {
                    String refValue = refNode.getNodeValue();
                    // Only one hash is stripped, so "##x" becomes "#x".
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
     * Returns the whole text content of the sole element, including text of nested children and
     * any surrounding whitespace, which is not trimmed; null for zero or several matches.
     */
    private String getFirstValue(final NodeList list) {
        if (null != list && list.getLength() == 1) {
            Element element = (Element) list.item(0);
            return element.getTextContent();
        }
        return null;
    }

    /**
     * With both a single identifier and a single title it pairs them; with only the identifier
     * that value is used as the name too; without exactly one identifier it returns null.
     */
    private NamedIdentifier getNamedIdentifier(final Element element) {
        NodeList identifier = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "identifier"); // dc:identifier//$NON-NLS-1$ //$NON-NLS-2$
        NodeList name = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "title"); // dc:title //$NON-NLS-1$ //$NON-NLS-2$
        String identifierValue = getFirstValue(identifier);
        String nameValue = getFirstValue(name);
        if (null != identifierValue && null != nameValue) {
            return new NamedIdentifier(identifierValue, nameValue);
        } else if (null != identifierValue) {
            return new NamedIdentifier(identifierValue, identifierValue);
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison; a null ref is rejected, and a null fId never matches
     * because equals with null returns false.
     */
    private boolean matches(String ref) {
        if(null != ref && ref.equals(fId)) {
            return true;
        }
        return false;
    }

    public String getId() {
        return fId;
    }

    public String getDomain() {
        return fDomain;
    }

    public String getSubject() {
        return fSubject;
    }

    public String getTitle() {
        return fTitle;
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this container.
     */
    public List<AssociationProvider> getProvidedAssociations() {
        return fProvidedAssociations;
    }

    public List<NamedIdentifier> getProcessTemplates() {
        return fProcessTemplates;
    }

    public List<NamedIdentifier> getProjectTemplates() {
        return fProjectTemplates;
    }
}
