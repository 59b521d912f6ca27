/*
 * Rewrites links in an XML string and returns the rewritten string.
 */
package com.ibm.team.process.internal.authoring.service.frontingapp.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

/* package */ interface ILinkFixer {

	public String fix(String xml) throws TeamRepositoryException;
}
