package com.ibm.rational.doors.rrbridge.dataset.view.linktype;

import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.util.ResourceProperty;
import com.ibm.rational.doors.rrbridge.util.template.LinkTypeTemplate;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rdm.rdf.ObjectFactory;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the default link types for the supported resource properties.
 */
public class LinkTypeFactory {
	/**
	 * Eagerly created singleton. The constructor builds every template and fetches the default
	 * LoggerFactory, so any bundle loading failure surfaces when this class initializes.
	 */
	public static final LinkTypeFactory INSTANCE = new LinkTypeFactory();

	private final Map<ResourceProperty, LinkTypeTemplate> linkTypeMap;
	private final ObjectFactory rdmObjectFactory;
	private final com.ibm.xmlns.rrm._1.ObjectFactory rrmObjectFactory;
	private final Logger logger;

	private LinkTypeFactory() {
		rdmObjectFactory = new ObjectFactory();
		rrmObjectFactory = new com.ibm.xmlns.rrm._1.ObjectFactory();
		// HashMap, so getDefaultLinkTypes returns link types in no fixed order. Each property maps
		// to exactly one template. A property not put here has no link type.
		linkTypeMap = new HashMap<ResourceProperty, LinkTypeTemplate>();
		// Both object factories must already be assigned, because every default*LinkType method
		// below calls them.
		linkTypeMap.put(ResourceProperty.OSLC_VALIDATED_BY, new LinkTypeTemplate(defaultValidatedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_AFFECTED_BY, new LinkTypeTemplate(defaultAffectedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_IMPLEMENTED_BY, new LinkTypeTemplate(defaultImplementedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_TRACKED_BY, new LinkTypeTemplate(defaultTrackedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_ELABORATED_BY, new LinkTypeTemplate(defaultElaboratedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_ELABORATES, new LinkTypeTemplate(defaultElaboratesLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_SPECIFIED_BY, new LinkTypeTemplate(defaultSpecifiedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_SPECIFIES, new LinkTypeTemplate(defaultSpecifiesLinkType()));
		linkTypeMap.put(ResourceProperty.DCTERMS_REFERENCES, new LinkTypeTemplate(defaultReferencesLinkType()));
		linkTypeMap.put(ResourceProperty.DCTERMS_IS_REFERENCED_BY,
                new LinkTypeTemplate(defaultIsReferencedByLinkType()));
		linkTypeMap.put(ResourceProperty.OSLC_USES, new LinkTypeTemplate(defaultUsesLinkType()));
        linkTypeMap.put(ResourceProperty.DOORS_EXTERNAL_LINK_IN, new LinkTypeTemplate(defaultExternalInLink()));
        linkTypeMap.put(ResourceProperty.DOORS_EXTERNAL_LINK_OUT, new LinkTypeTemplate(defaultExternalOutLink()));
		logger = LoggerFactory.getInstance().getLogger(LinkTypeFactory.class);
	}

	/**
	 * @param title
	 *            the title text
	 * @return a new Title holding the given text
	 */
	private Title newTitle(final String title) {
		// Titles come from the rrm ObjectFactory, while link types come from the rdm one.
		Title titlePojo = rrmObjectFactory.createTitle();
		titlePojo.setValue(title);
		return titlePojo;
	}

	/**
	 * Instantiates and returns a LinkType for "Elaborated By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultElaboratedByLinkType() {
		// Pattern shared by the builders below: the title equals the forward label, and the
		// reverse label is the partner name.
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.ELABORATED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.ELABORATED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.ELABORATES);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Elaborates"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultElaboratesLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.ELABORATES));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.ELABORATES);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.ELABORATED_BY);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Tracked By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultTrackedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.TRACKED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.TRACKED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.TRACKS);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Specified By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultSpecifiedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.SPECIFIED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.SPECIFIED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.SPECIFIES);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Specifies"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultSpecifiesLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.SPECIFIES));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.SPECIFIES);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.SPECIFIED_BY);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Validated By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultValidatedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.VALIDATED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.VALIDATED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.VALIDATES);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Affected By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultAffectedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.AFFECTED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.AFFECTED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.AFFECTS);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Implemented By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultImplementedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.IMPLEMENTED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.IMPLEMENTED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.IMPLEMENTS);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "References"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultReferencesLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.REFERENCES));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.REFERENCES);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.IS_REFERENCED_BY);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Is Referenced By"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultIsReferencedByLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.IS_REFERENCED_BY));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.IS_REFERENCED_BY);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.REFERENCES);
		return linkType;
	}

	/**
	 * Instantiates and returns a LinkType for "Uses"
	 *
	 * @return a new LinkType object with title and labels set.
	 */
	private LinkType defaultUsesLinkType() {
		LinkType linkType = rdmObjectFactory.createLinkType();
		linkType.setTitle(newTitle(LinkTypeConstants.USES));
		linkType.setSubjectToObjectLabel(LinkTypeConstants.USES);
		linkType.setObjectToSubjectLabel(LinkTypeConstants.USED_BY);
		return linkType;
	}

    /**
     * Instantiates and returns a LinkType for "Links From (in)"
     * 
     * @return a new LinkType object with title and labels set.
     */
    private LinkType defaultExternalInLink() {
        LinkType linkType = rdmObjectFactory.createLinkType();
        // The title "Link From" is not the label "Links From (in)". The title becomes the query of
        // the about URI, so changing it changes that URI.
        linkType.setTitle(newTitle("Link From"));
        linkType.setSubjectToObjectLabel(LinkTypeConstants.LINKS_FROM_IN);
        linkType.setObjectToSubjectLabel(LinkTypeConstants.LINKS_TO_IN);
        return linkType;
    }

    /**
     * Instantiates and returns a LinkType for "Links To"
     * 
     * @return a new LinkType object with title and labels set.
     */
    private LinkType defaultExternalOutLink() {
        LinkType linkType = rdmObjectFactory.createLinkType();
        // As above, the title "Link To" differs from the label and ends up in the about URI.
        linkType.setTitle(newTitle("Link To"));
        linkType.setSubjectToObjectLabel(LinkTypeConstants.LINKS_TO);
        linkType.setObjectToSubjectLabel(LinkTypeConstants.LINKS_FROM);
        return linkType;
    }
    
	/**
     * Returns a new LinkType object for the given resource property, with its
     * about URI placed under the project's "linktype" path.
     * 
     * @param resourceProperty
     *            the resource property we need a link type for.
     * @param projectUri
     *            the URI of the project.
     * @return linkType the corresponding LinkType object.
     * @throws IllegalArgumentException
     *             if the link type URI cannot be built.
     */
	public LinkType getLinkType(ResourceProperty resourceProperty, URI projectUri) {
		try {
			// An unmapped property gives a null template, and the next line then throws
			// NullPointerException rather than IllegalArgumentException.
			LinkTypeTemplate template = linkTypeMap.get(resourceProperty);
			// setAbout below is applied to the object returned here.
			LinkType linkType = template.newLinkType();
			URI temp = projectUri.resolve("linktype");
			URI uri = new URI(temp.getScheme(), temp.getUserInfo(), temp.getHost(), temp.getPort(), temp.getPath(),
					linkType.getTitle().getValue(), null);
			linkType.setAbout(uri.toString());
			return linkType;
		} catch (URISyntaxException e) {
			// The only checked failure is a malformed URI, and it is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Builds one fresh link type per mapped property (13 in all) for the given project, in HashMap
	 * iteration order.
	 */
	public List<LinkType> getDefaultLinkTypes(final URI projectUri) {
		final List<LinkType> linkTypeList = new ArrayList<LinkType>();
        for (ResourceProperty property : linkTypeMap.keySet()) {
        	LinkType linkType = getLinkType(property, projectUri);
            linkTypeList.add(linkType);
        }
		return linkTypeList;
	}
}
