/*
 * Declares the service contract for working with an external user registry. It covers reading the
 * registry's capabilities and configuration, searching and fetching users and groups, and
 * creating, updating and deleting users. It also covers group membership, passwords and user
 * synchronization. Every method takes either no argument or a single nested parameter wrapper
 * whose public fields carry the inputs, so a new input means a new field on the matching wrapper.
 * Eight methods, those covering user add, update and delete, group membership and password
 * changes, answer with an ExternalUserRegistryUpdateResponseDTO instead of void.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ExternalUserRegistryUpdateResponseDTO;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.dto.PercentProgressDTO;

public interface IExternalUserRegistryRestService extends ITeamModelledRestService {

	/**
	 * The only method here that declares no TeamRepositoryException; its single input is the
	 * basicProperties string.
	 */
	public LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties parms);
	
	/**
	 * Takes no input, while postCreateUserById below takes a user id; both return a String.
	 */
	public String postCreateUser() throws TeamRepositoryException;	
	
	public String postCreateUserById(ParmsUser parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO postAddExternalUser(ParmsAddExternalUser parms) throws TeamRepositoryException;	
	
	/**
	 * Three capability flags that a caller can read before using the search, write or synchronize
	 * operations.
	 */
	public boolean getIsExternalRegistryQueryable() throws TeamRepositoryException;	
	
	public boolean getIsExternalRegistryWriteable() throws TeamRepositoryException;	
	
	public boolean getIsExternalRegistrySynchronizeable() throws TeamRepositoryException;	
	
	/**
	 * Searches by free text, while postSearchRegistryById searches by a user id and returns a
	 * FetchUserDTO instead of ExternalUsersDTO.
	 */
	public ExternalUsersDTO postSearchRegistry(ParmsSearchRegistry parms) throws TeamRepositoryException;	
	
	public FetchUserDTO postSearchRegistryById(ParmsSearchRegistry2 parms) throws TeamRepositoryException;	
	
	public String getUserRegistryType() throws TeamRepositoryException;	
	
	/**
	 * Both synchronize calls, here and putSynchronizeUsers, take no input and return void, so
	 * progress can only be read through getSynchronizationProgress.
	 */
	public void postSynchronizeUsers() throws TeamRepositoryException;	
	
	public PercentProgressDTO getSynchronizationProgress() throws TeamRepositoryException;	
	
	public String[] getAllReadOnlyAttributes() throws TeamRepositoryException;	
	
	/**
	 * Returns the groups as plain strings; getAllApplicationGroups2 returns IExternalGroup objects
	 * instead.
	 */
	public String[] getAllApplicationGroups() throws TeamRepositoryException;	
	
	public IExternalGroup[] getAllApplicationGroups2() throws TeamRepositoryException;	
	
	/**
	 * getUser and getUser2 take the same ParmsUser but return an IExternalUser and a FetchUserDTO
	 * respectively.
	 */
	public IExternalUser getUser(ParmsUser parms) throws TeamRepositoryException;	
	
	public FetchUserDTO getUser2(ParmsUser parms) throws TeamRepositoryException;	
	
	public String[] getGroupsForUser(ParmsUser parms) throws TeamRepositoryException;	
	
	public boolean getIsMember(ParmsUserAndGroup parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO deleteUserFromGroup(ParmsUserAndGroup parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO postAddUserToGroup(ParmsUserAndGroup parms) throws TeamRepositoryException;	
	
	public ExternalRegistryConfigurationDTO getExternalUserRegistryConfiguration() throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO putUpdateExternalUser(ParmsUpdateExternalUser parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO putChangePassword(ParmsChangePassword parms) throws TeamRepositoryException;	
	
	public String getExternalRegistryType() throws TeamRepositoryException;	
	
	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException;	
	
	/**
	 * The name lookups come in pairs: the unnumbered variants return IExternalUser arrays and the
	 * "2" variants return ExternalUsersDTO.
	 */
	public IExternalUser[] getUsersByAnyName(ParmsName parms) throws TeamRepositoryException;	
	
	public ExternalUsersDTO getUsersByAnyName2(ParmsName parms) throws TeamRepositoryException;	
	
	public IExternalUser[] getUsersByName(ParmsName parms) throws TeamRepositoryException;	
	
	public ExternalUsersDTO getUsersByName2(ParmsName parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO deleteExternalUser(ParmsUser parms) throws TeamRepositoryException;	
	
	public ExternalUserRegistryUpdateResponseDTO putResetPassword(ParmsResetPassword parms) throws TeamRepositoryException;	
	
	public void putSynchronizeUsers() throws TeamRepositoryException;	
	
	/**
	 * ParmsUpdateExternalUser2 has no groups field, so this variant receives no group input.
	 */
	public ExternalUserRegistryUpdateResponseDTO putUpdateExternalUser2(ParmsUpdateExternalUser2 parms) throws TeamRepositoryException;	
	
	/**
	 * Answers with a plain boolean rather than an update response DTO.
	 */
	public boolean putValidateUserCredentials(ParmsValidateCredentials parms) throws TeamRepositoryException;	
	
	/**
	 * Every wrapper below is a final class with public String or Boolean fields, so any field a
	 * caller leaves unset arrives as null.
	 */
	public static final class ParmsLDAPProperties implements IParameterWrapper {
		public String basicProperties;
	}
	
	public static final class ParmsAddExternalUser implements IParameterWrapper {
		public String userId;
		public String password;
		public String name;
		public String emailAddress;
		/**
		 * Several groups travel in this one String field, not in an array.
		 */
		public String groups;
	}
	
	public static final class ParmsSearchRegistry implements IParameterWrapper {
		public String searchText;
		/**
		 * Boxed Boolean, so a caller may leave it null rather than true or false.
		 */
		public Boolean hideExistingUsers;
	}
	
	public static final class ParmsSearchRegistry2 implements IParameterWrapper {
		public String searchUserId;
		public Boolean hideExistingUsers;
	}
	
	public static final class ParmsUser implements IParameterWrapper {
		public String userId;
	}
	
	public static final class ParmsUserAndGroup implements IParameterWrapper {
		public String userId;
		public String groupName;
	}
	
	public static final class ParmsUpdateExternalUser implements IParameterWrapper {
		public String userId;
		public String name;
		public String emailAddress;
		public String groups;
	}
	
	public static final class ParmsUpdateExternalUser2 implements IParameterWrapper {
		public String userId;
		public String name;
		public String emailAddress;
	}
	
	public static final class ParmsChangePassword implements IParameterWrapper {
		public String userId;
		public String oldPassword;
		public String newPassword;
	}
	
	public static final class ParmsName implements IParameterWrapper {
		public String name;
	}
	
	public static final class ParmsResetPassword implements IParameterWrapper {
		public String userId;
		/**
		 * A single String, even though the name is plural.
		 */
		public String emailAddresses;
	}
	
	public static final class ParmsValidateCredentials implements IParameterWrapper {
		public String userId;
		public String password;
	}
}
