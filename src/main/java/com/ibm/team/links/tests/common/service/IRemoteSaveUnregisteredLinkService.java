/*
 * Declares a single service call that saves one link and may throw TeamRepositoryException.
 */
package com.ibm.team.links.tests.common.service;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IRemoteSaveUnregisteredLinkService 
{
    public void saveLink(ILink link) throws TeamRepositoryException;
}
