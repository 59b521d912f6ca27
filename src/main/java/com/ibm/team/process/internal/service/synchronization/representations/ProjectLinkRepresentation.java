/*
 * Represents one link from a project to a target. It adds string elements for the label, several
 * target URLs, an icon URL, a link type and the owning project area URL to the fields inherited
 * from ProcessItemRepresentation. ProjectLinksRepresentation collects these objects in an array.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("project-link-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ProjectLinkRepresentation extends ProcessItemRepresentation {

    @Element("label")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String label;

    @Element("target-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String targetURL;
    
    /**
     * The field name is singular but the element name is "target-services-url", so code must use
     * targetServiceURL and tagged data must use the plural name.
     */
    @Element("target-services-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String targetServiceURL;

    @Element("target-consumer-registry-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String targetConsumerRegistryURL;

    @Element("icon-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String iconURL;

    /**
     * Held as a free string, so this class puts no limit on which link types can appear.
     */
    @Element("link-type")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String linkType;

    /**
     * Refers to the owning project area by URL string rather than by a nested
     * ProjectAreaRepresentation.
     */
    @Element("project-area-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String projectAreaURL;
    
    public ProjectLinkRepresentation() {
	}

}
