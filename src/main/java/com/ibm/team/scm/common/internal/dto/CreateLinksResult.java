package com.ibm.team.scm.common.internal.dto;

import java.util.List;

import com.ibm.team.links.common.ILink;

/**
 * The answer to a request to link a change set to resources: the links made, and whether the
 * links back from the resources were made too.
 */
public interface CreateLinksResult {

	List<ILink> getLinksAdded();

	boolean isBacklinksAdded();
}
