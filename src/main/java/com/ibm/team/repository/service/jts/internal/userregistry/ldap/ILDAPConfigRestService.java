/*
 * Declares a modelled REST service for LDAP configuration: reading the container type, getting
 * user info for a set of LDAP properties, posting those properties, and generating files.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

public interface ILDAPConfigRestService extends com.ibm.team.repository.common.transport.ITeamModelledRestService {
 public String getContainerType() throws com.ibm.team.repository.common.TeamRepositoryException;
 /**
  * Both methods that take LDAP properties report failure as TeamServiceException, while the other
  * two throw TeamRepositoryException.
  */
 public com.ibm.team.repository.service.internal.dto.StatusDTO[] getUserInfo(com.ibm.team.repository.service.internal.IExternalUserRegistryRestService.ParmsLDAPProperties props) throws com.ibm.team.repository.common.transport.TeamServiceException;
 public com.ibm.team.repository.service.internal.dto.StatusDTO[] postProperties(com.ibm.team.repository.service.internal.IExternalUserRegistryRestService.ParmsLDAPProperties props) throws com.ibm.team.repository.common.transport.TeamServiceException;
 public com.ibm.team.repository.service.internal.dto.StatusDTO[] postGenerateFiles() throws com.ibm.team.repository.common.TeamRepositoryException;
}
