/*
 * Serves REST queries about users and groups held in an external user registry, with paging and
 * audit checks. getUsersInGroup pages through a registry group's members and turns each into an
 * ExternalUserDTO, optionally looking up the matching repository contributor to report whether it
 * is archived. getContributors and getApplicationGroups first pass a Jazz admin audit check, then
 * hand the work to the admin REST service. Every collaborating service is looked up on each call
 * through getService rather than cached in a field.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IExternalUserRegistryInfoRestService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ExternalUserDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

public class ExternalUserRegistryInfoRestService extends AbstractService implements
		IExternalUserRegistryInfoRestService {

	/**
	 * Page size used by getUsersInGroup when the caller gives none.
	 */
	private static final int DEFAULT_PAGE_SIZE = 100;
	private static final String AUDIT_GET_USERS =
		Messages.getServerString("ExternalUserRegistryInfoRestService.auditGetMatchingUsers"); //$NON-NLS-1$
	/**
	 * Sent as the search field so getContributors matches the search term against user IDs only.
	 */
	public static final String USER_ID_SEARCH_FIELD = "userId";

	/**
	 * Rejects a null or empty group name before any registry call; a bad page window gives an
	 * empty result rather than an error.
	 */
	public ResultSetDTO getUsersInGroup(ParmsGetUsersInGroup parms) throws TeamRepositoryException {
		String groupName = parms.groupName;
		if (groupName == null || groupName.length() == 0) {
			throw new IllegalArgumentException(Messages.getClientString("ExternalUserRegistryInfoRestService.groupNameNotSpecified")); //$NON-NLS-1$
		}
		ResultSetDTO dto = DtoFactory.eINSTANCE.createResultSetDTO();
		Integer pageSize = parms.pageSize;
		if (pageSize == null) {
			pageSize = DEFAULT_PAGE_SIZE;
		}
		Integer startIdx = parms.startIdx;
		if (startIdx == null) {
			startIdx = 0;
		}
		// The check below keeps a negative start out, and also catches int overflow: startIdx
		// Integer.MAX_VALUE with pageSize 100 wraps end negative, so no fetch happens. A pageSize
		// of 0 with start 0 gives end 0 and also skips the fetch.
		int end = startIdx + pageSize;
		if ((startIdx >= 0) && (end > 0) && (startIdx <= end)) {
			IExternalUser[] users = userRegistryService().fetchUsersInRole(groupName, startIdx, pageSize);
			for (IExternalUser user : users) {
				dto.getElements().add(toExUserDTO(user, parms.includeArchivedInfo));
			}
		}
		// Count is the number of DTOs actually returned on this page, not the group's total size.
		dto.setCount(dto.getElements().size());
		return dto;
	}

	public ResultSetDTO getContributors(ParmsGetUsers parms) throws TeamRepositoryException {
		// The audit check runs before the search term is validated, so a caller without permission
		// gets PermissionDeniedException even for an empty term.
		assertJazzAdmins(AUDIT_GET_USERS, parms.userIdSearchTerm);
		String searchTerm = parms.userIdSearchTerm;
		if (searchTerm == null || searchTerm.length() == 0) {
			throw new IllegalArgumentException(Messages.getClientString("ExternalUserRegistryInfoRestService.userIdSearchTermNotSpecified")); //$NON-NLS-1$
		}

		IAdminRestService.ParmsGetContributors getContributorParms = new IAdminRestService.ParmsGetContributors();
		// Turns user-facing '*' wildcards into '%', so "jo*" is sent as "jo%".
		searchTerm = searchTerm.replace('*', '%');

		getContributorParms.searchTerm = searchTerm;
		getContributorParms.searchField = USER_ID_SEARCH_FIELD;
		getContributorParms.pageNum = parms.pageNum;
		getContributorParms.pageSize = parms.pageSize;
		getContributorParms.hideArchivedUsers = parms.hideArchivedUsers;
		getContributorParms.sortBy = parms.sortBy;
		getContributorParms.sortOrder = parms.sortOrder;
		return adminRestService().getContributors(getContributorParms);
	}

	private IAdminRestService adminRestService() {
		return getService(IAdminRestService.class);
	}
	private ExternalUserDTO toExUserDTO(IExternalUser user, boolean includeArchived) throws TeamRepositoryException {
		ExternalUserDTO dto = DtoFactory.eINSTANCE.createExternalUserDTO();
		dto.setName(user.getFullName());
		dto.setUserId(user.getUserId());
		// The archived flag is only set when requested, which saves a contributor lookup and item
		// fetch per user.
		if (includeArchived) {
	        IContributorHandle handle = contributorService().fetchContributorByUserId(user.getUserId());
	        // A registry user with no matching contributor is reported as archived.
	        boolean archived = true;
	        if (handle != null) {
				IContributor c = (IContributor)repositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
				archived = c.isArchived();
	        }
	        dto.setArchived(archived);
		}
		return dto;
	}

    private void assertJazzAdmins(String auditMessage, Object...args) throws PermissionDeniedException {
    	// The class's simple name is passed as the audit source along with the message and its
    	// arguments.
    	permissionService().auditJazzAdmins(this.getClass().getSimpleName(), auditMessage, args);
    }

    private IRepositoryItemService repositoryItemService() {
    	return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    private IPermissionService permissionService() {
    	return (IPermissionService) getService(IPermissionService.class);
    }
    private IExternalUserRegistryInternalService userRegistryService() {
    	return (IExternalUserRegistryInternalService)getService(IExternalUserRegistryInternalService.class);
    }

	private IContributorService contributorService() {
		return getService(IContributorService.class);
	}

	@Override
	public String[] getApplicationGroups() throws TeamRepositoryException {
		// Audited with a null message and no arguments, unlike getContributors.
		assertJazzAdmins(null);
		IExternalGroup[] groups = adminRestService().getAllRoles();
		String[] groupsArray = new String[groups.length];
		// Role names keep the order in which the admin service returned the roles.
		for (int i = 0; i < groupsArray.length; i++) {
			groupsArray[i] = groups[i].getName();
		}
		return groupsArray;
	}
}
