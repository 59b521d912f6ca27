/*
 * Declares one lookup that turns an array of type URIs into a list of service URL strings.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface ILocalDiscoveryService {
     List<String> getServiceURLsForTypes(String[] typeUris) throws TeamRepositoryException;
}
