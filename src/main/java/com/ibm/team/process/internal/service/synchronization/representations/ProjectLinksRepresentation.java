/*
 * Wraps an array of ProjectLinkRepresentation objects so that a project area can carry them as its
 * single project-links element.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("project-links-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ProjectLinksRepresentation extends AbstractRepresentation {

    /**
     * Stays null until assigned, because the constructor creates no array, so readers should check
     * for null before they iterate.
     */
    @ElementList
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public ProjectLinkRepresentation[] projectLinks;
    
    public ProjectLinksRepresentation() {
	}

}
