/*
 * Declares the admin REST contract for creating, archiving, listing and fetching contributors,
 * removing admin roles, listing roles, reading user registry info and changing passwords. Each
 * request's inputs travel in a nested final parameter-wrapper class whose public fields hold the
 * request values.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

public interface IAdminRestService extends ITeamModelledRestService
{

	/**
	 * Boxed fields such as archived, photoChecksum, photoSize and repoOnly can be null when a
	 * request leaves them out, so implementations cannot assume a value.
	 */
	final class ParmsPostContributor implements IParameterWrapper
    {
		public String itemId;
		public Boolean archived;
		public String userId;
        public String password;
        public String name;
        public String emailAddress;
        public String photoLocation;
        public String photoContentType;
        public String jsonLicenses;
        public String jsonRoles;
        public Long photoChecksum;
        public Long photoSize;
        public Boolean repoOnly;
    }
	String postContributor(ParmsPostContributor args) throws TeamRepositoryException;

	void postRemoveAdminRoles() throws TeamRepositoryException;

	final class ParmsPostMultipleContributors implements IParameterWrapper
	{
		/**
		 * The whole batch of users arrives as one JSON string rather than as separate typed
		 * fields.
		 */
		public String jsonUserInfo;
	}
	
	String postMultipleNewContributors(ParmsPostMultipleContributors parameters) throws TeamRepositoryException;

	final class ParmsPostArchiveUser implements IParameterWrapper
	{
		public String itemId;
		public Boolean archived;
	}
	
	String postArchiveUser(ParmsPostArchiveUser parameters);

	/**
	 * pageNum and pageSize are boxed and may be null, while the hide and only flags are primitive
	 * booleans that default to false when not set.
	 */
	final class ParmsGetContributors implements IParameterWrapper
    {
		public String searchTerm;
		public String searchField;
		public java.lang.Integer pageNum;
		public java.lang.Integer pageSize;
		public String sortBy;
		public String sortOrder;
		public boolean hideAdmin;
		public boolean hideGuest;
		public boolean hideAdminGuest;
		public boolean hideUnassigned;
		public boolean hideArchivedUsers;
		public boolean isLicenseSearch;
		public boolean onlyArchivedUsers;
		public String filterOutUsers;
   }
	ResultSetDTO getContributors(ParmsGetContributors parameters) throws TeamRepositoryException;

	IExternalGroup[] getAllRoles() throws TeamRepositoryException;

	UserRegistryInfoDTO getUserRegistryInfo() throws TeamRepositoryException;

	/**
	 * The UUID arrives as a string, not as a typed UUID.
	 */
	final class ParmsUUID implements IParameterWrapper
    {
       public String uuid;
    }
	
	ContributorDTO getContributorByUUID(ParmsUUID parameters) throws TeamRepositoryException;

	/**
	 * Carries both the old and the new password alongside the user id they apply to.
	 */
	final class ParmsPostUserPassword implements IParameterWrapper
	{
		public java.lang.String userId;
		public java.lang.String oldPassword;
		public java.lang.String newPassword;
	}
	void postUserPassword(ParmsPostUserPassword parms) throws TeamRepositoryException;
}
