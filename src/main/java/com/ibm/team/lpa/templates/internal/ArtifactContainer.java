/*
 * Reads one project element of a template document into plain values: its id attribute, a domain
 * reference, a subject, a title, and the named identifiers of its process and project templates.
 * It also scans the template's link elements and keeps, as AssociationProvider objects, those
 * whose source domain reference equals this container's id. All parsing happens once in the
 * constructor, through parse, which uses a few lookup helpers that return null unless exactly one
 * matching element exists. The getters then only return what parse stored.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.app.templates.internal.NamedIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArtifactContainer {

	
	/**
	 * Leading marker on ref attribute values; getFirstRefValue strips it so the value can be
	 * compared with a plain id.
	 */
	private static final String HASH = "#"; //$NON-NLS-1$
	
	
	
	/**
	 * Taken from the project's id attribute; matches compares link source references against it,
	 * so it stays null when the attribute is absent.
	 */
	private String fId;
	private String fDomain;
	private String fSubject;
	private String fTitle;
	/**
	 * Filled only by parse; holds one entry per qualifying link, in the order the links appear.
	 */
	private List<AssociationProvider> fProvidedAssociations = new ArrayList<AssociationProvider>();
	private List<NamedIdentifier> fProcessTemplates = new ArrayList<NamedIdentifier>();
	private List<NamedIdentifier> fProjectTemplates = new ArrayList<NamedIdentifier>();

	
	/**
	 * Parsing runs here, so a container is complete once built; links may be null or empty, in
	 * which case no associations are collected.
	 */
	public ArtifactContainer(Element project, NodeList links) {
		parse(project, links);
	}
	
	/**
	 * Each tag lookup searches all descendants of project, not only its direct children, so nested
	 * elements with the same name also count.
	 */
	private void parse(Element project, NodeList links) {
		NamedNodeMap attributes = project.getAttributes();
		if (attributes != null) {
			Node idNode = attributes.getNamedItem("id"); //$NON-NLS-1$
			if (idNode != null) {
				fId = idNode.getNodeValue();
			}
		}
		
		NodeList domains = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "domain"); //$NON-NLS-1$ //$NON-NLS-2$
		// Null unless exactly one domain element exists; the same single-match rule applies to the
		// subject and the title.
		fDomain = getFirstRefValue(domains);
		
		NodeList subjects = project.getElementsByTagNameNS("http://purl.org/dc/terms/", "subject"); //$NON-NLS-1$ //$NON-NLS-2$
		fSubject = getFirstValue(subjects);
		
		NodeList titles = project.getElementsByTagNameNS("http://purl.org/dc/terms/", "title"); //$NON-NLS-1$ //$NON-NLS-2$
		fTitle = getFirstValue(titles);
		
		NodeList processTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "processTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		if (processTemplates != null) {
			// Template entries with no single identifier child are dropped, so these lists can be
			// shorter than the element counts.
			for (int i = 0; i < processTemplates.getLength(); i++) {
				Element processTemplate = (Element) processTemplates.item(i);
				NamedIdentifier processTemplateIdentifier = getNamedIdentifier(processTemplate);
				if (processTemplateIdentifier != null) {
					fProcessTemplates.add(processTemplateIdentifier);
				}
			}
		}
		
		NodeList projectTemplates = project.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "projectTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		if (projectTemplates != null) {
			for (int i = 0; i < projectTemplates.getLength(); i++) {
				Element projectTemplate = (Element) projectTemplates.item(i);
				NamedIdentifier projectTemplateIdentifier = getNamedIdentifier(projectTemplate);
				if (projectTemplateIdentifier != null) {
					fProjectTemplates.add(projectTemplateIdentifier);
				}
			}
		}
		
		// parse associations to find associations that this domain provides
		if (links == null || links.getLength() <= 0) {
			return;
		}
		// Every link in the document is examined, including links that name other projects as
		// their source.
		for (int i = 0; i < links.getLength(); i++) {
			Element link = (Element) links.item(i);
			NodeList startPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "sourceDomain"); //$NON-NLS-1$ //$NON-NLS-2$
			NodeList linkTypes = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "linkType"); //$NON-NLS-1$ //$NON-NLS-2$
			NodeList endPoints = link.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/lpa/1.0/", "targetDomain"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String startPointId = getFirstRefValue(startPoints);
			String endPointId = getFirstRefValue(endPoints);
			String linkTypeId = getFirstValue(linkTypes);
			
			// A link counts only when its source, target and link type each resolve to a single
			// value; a missing or repeated element skips the link.
			if (startPointId == null || endPointId == null || linkTypeId == null) {
				continue;
			}
			
			// if the domain is on the start point
			if (matches(startPointId)) {
				// The provider receives this container's domain reference, not its id, together
				// with the link type and the target reference; it is kept only when
				// isProvidingAssociation returns true.
				AssociationProvider provider = new AssociationProvider(fDomain, linkTypeId, endPointId);
				if (provider.isProvidingAssociation()) {
					fProvidedAssociations.add(provider);
				}
			}
		}
	}
	
	/**
	 * Returns the ref attribute of the only element in the list with one leading marker removed;
	 * for example "#a1" gives "a1" and "b2" stays "b2". Null for an empty list, more than one
	 * element, or no ref attribute.
	 */
	private String getFirstRefValue(NodeList list) {
		if (list != null && list.getLength() == 1) {
			Element element = (Element) list.item(0);
			NamedNodeMap attributes = element.getAttributes();
			if (attributes != null) {
				Node refNode = attributes.getNamedItem("ref"); //$NON-NLS-1$
				if (refNode != null) {
					String refValue = refNode.getNodeValue();
					if (refValue != null && refValue.startsWith(HASH)) {
						return refValue.substring(HASH.length());
					} else {
						return refValue;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * getTextContent joins the text of all descendants, so markup inside the element is flattened
	 * into a single string.
	 */
	private String getFirstValue(NodeList list) {
		if (list != null && list.getLength() == 1) {
			Element element = (Element) list.item(0);
			return element.getTextContent();
		}
		return null;
	}
	
	private NamedIdentifier getFirstNamedIdentifier(NodeList list) {
		if (list != null && list.getLength() == 1) {
			Element element = (Element) list.item(0);
			return getNamedIdentifier(element);
		}
		return null;
	}
	
	/**
	 * Needs exactly one identifier element; when the title is missing or repeated, the identifier
	 * also serves as the name, and without a single identifier the result is null.
	 */
	private NamedIdentifier getNamedIdentifier(Element element) {
		NodeList identifier = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "identifier"); //$NON-NLS-1$ //$NON-NLS-2$
		NodeList name = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "title"); //$NON-NLS-1$ //$NON-NLS-2$
		
		String identifierValue = getFirstValue(identifier);
		String nameValue = getFirstValue(name);
		if (identifierValue != null && nameValue != null) {
			return new NamedIdentifier(identifierValue, nameValue);
		} else if (identifierValue != null) {
			return new NamedIdentifier(identifierValue, identifierValue);
		}
		return null;
	}
	
	/**
	 * False for a null ref, and also when fId is null, because equals(null) returns false.
	 */
	private boolean matches(String ref) {
		if (ref != null && ref.equals(fId)) {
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
	 * Returns the field list itself, so changes made by a caller alter this container's state; the
	 * same holds for both template lists.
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
