/*
 * Declares the REST contract that ExternalUserRegistryRestService implements: LDAP query
 * generation, registry search, contributor creation and registry type lookup.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;

public interface IExternalUserRegistryRestService extends ITeamModelledRestService {

	final class ParmsLDAPProperties implements IParameterWrapper {		
		/**
		 * A JSON string that is parsed for the keys ldap.membersOfGroup and
		 * ldap.userAttributesMapping.
		 */
		public String basicProperties;		
	}
	LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties args);

	final class ParmsSearchRegistry implements IParameterWrapper {
		/**
		 * A leading space selects the any-name search.
		 */
		public String searchText;
		public Boolean hideExistingUsers;
	}	
	ExternalUsersDTO postSearchRegistry(ParmsSearchRegistry parameters) throws TeamRepositoryException;

	String postCreateUser() throws TeamRepositoryException;

	String getUserRegistryType() throws TeamRepositoryException;
}
