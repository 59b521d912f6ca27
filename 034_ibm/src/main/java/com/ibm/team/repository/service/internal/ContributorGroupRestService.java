package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorGroup;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.query.BaseContributorGroupQueryModel.ContributorGroupQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.IContributorGroupRestService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service to implement a REST API for viewing, adding, deleting and updating
 * Contributor Groups. Group modification and creation can only be performed by 
 * users belonging to the JazzAdmins group.
 * 
 * GET: On /user-groups/ : returns all groups. 
 * GET: On /user-groups/<groupID> : returns based on id.
 * PUT: On /user-groups/<groupID> : updates the group based on id 
 * DELETE /user-groups/<groupID> : deletes the group based on id
 * POST /user-groups/ : creates a new group, creates resource URLs to the new group.
 * POST /user-groups/<groupID> : adds users in the body to the group from URL.
 * DELETE /user-groups/<groupID>/<contributorID> : removes a user from a group.
 */
public class ContributorGroupRestService extends TeamRawService implements IContributorGroupRestService {
	

	/**
	 * Shared key prefix: the URL mapping added in doCreateGroup, the one removed in doDeleteGroup
	 * and the URL built in getResourceURL all use "user-groups/<uuid>". Changing it leaves
	 * mappings made under the old prefix unmatched on delete.
	 */
	private final String RELATIVE_RESOURCE_PATH = "user-groups/";

	/**
	 * /user-groups/ - return all 
	 * /user-groups/<UUID> - return this group.
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Null arguments throw instead of producing an HTTP status.
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		if (response == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		// Get all groups
		if (uri.equals("")) {
			doGetGroups(request, response);
		} else {
			// String.split drops trailing empty strings, so "abc/" yields the single segment
			// "abc". "abc/def" yields two segments and gets 405.
			String[] segments = uri.split("/");
			if (segments.length != 1) {
				response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			} else {
				if (segments[0].isEmpty()) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				} else {
					doGetGroup(segments[0], request, response);
				}
			}
		}

	}

	/**
	 * Get all groups from the database and return them as a JSON array, each
	 * group in the format produced by groupToJson.
	 */
	private void doGetGroups(HttpServletRequest request, HttpServletResponse response) throws IOException {

		IQueryService queryService = getService(IQueryService.class);
		ContributorGroupQueryModel queryModel = ContributorGroupQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

		try {
			// Groups are read 512 handles per page, and each further page is fetched with the
			// token and the next start position until hasNext is false. All groups are fetched
			// before anything is written, so a TeamRepositoryException yields only the error
			// response.
			IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
			List<IContributorGroup> contributorGroups = new ArrayList<IContributorGroup>();
			while (true) {
				Iterator<IItemHandle> iter = page.getItemHandles().iterator();
				while (iter.hasNext()) {
					IContributorGroup contributorGroup = (IContributorGroup) getService(IRepositoryItemService.class)
							.fetchItem(iter.next(), IRepositoryItemService.COMPLETE);
					contributorGroups.add(contributorGroup);
				}
				if (!page.hasNext())
					break;
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
			}
			JSONArray allGroupsJSON = new JSONArray();
			for (int index = 0; index < contributorGroups.size(); index++) {
				JSONObject singleGroupJSON = groupToJson(contributorGroups.get(index));
				allGroupsJSON.add(singleGroupJSON);
			}
			allGroupsJSON.serialize(response.getWriter());
			response.flushBuffer();
		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorFetchingGroupData"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	/**
	 * Gets information on a specific group, in the format produced by
	 * groupToJson.
	 */
	private void doGetGroup(String groupID, HttpServletRequest request, HttpServletResponse response) {
		try {
			IContributorGroup theGroup = fetchGroup(groupID);
			if (theGroup == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			JSONObject groupAsJson = groupToJson(theGroup);
			// The status is set before serializing, since writing the body can commit the
			// response.
			response.setStatus(HttpServletResponse.SC_OK);
			groupAsJson.serialize(response.getWriter());
		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorFetchingGroupData"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorWritingResponseBody"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}


	/**
	 * POST on the main /user-groups/ URL will cause a new group to be created. Group
	 * info must be in the body : { "name" : "Nameofgroup", "summary" :
	 * "Summary of the new group", "users" : [<user1>, <user2>, <user3>] } POST on
	 * /user-groups/<ID> will cause users to be added to the group. Users are
	 * specified in the body of the request as a JSON array of contributor UUIDs
	 * { "users" : [<user1>, <user2>, <user3>] }
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		if (response == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}
		try {
			IPermissionService permService = getService(IPermissionService.class);
			// The admin check runs before the body is read. Without the permission the request
			// ends with 403 and nothing else is done.
			permService.assertPermission("JazzAdmins");
			this.getLog().debug("POST auth user:" + this.getAuthenticatedContributor());
		} catch (PermissionDeniedException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.PermissionDenied"),
					HttpServletResponse.SC_FORBIDDEN);
			this.getLog().error(e);
			return;
		}

		// Create a group, or add members to an existing one
		if (uri.equals("")) {
			doCreateGroup(request, response);
		} else {
			String[] segments = uri.split("/");
			if (segments[0].isEmpty()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				if (segments.length == 1) {
					doAddMember(segments[0], request, response);
				} else {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				}
			}
		}

	}

	/*
	 * Adds the users listed in the request body, given by their UUIDs, to the
	 * group with the given UUID.
	 */
	private void doAddMember(String groupID, HttpServletRequest request, HttpServletResponse response) {
		JSONObject jObj;
		try {
			jObj = JSONObject.parse(request.getReader());
			String[] users = userArrayFromJsonGroup(jObj);
			IContributorGroup theGroup = fetchGroup(groupID);
			if (theGroup == null) {
				setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorAddingMember1"),
						HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			IContributorGroup theGroupWorkingCopy = (IContributorGroup) theGroup.getWorkingCopy();
			// All users go into one working copy, which is saved once after the loop. A user that
			// is unknown or already a member gets a 400 written by actuallyAddMember, but the loop
			// continues and the remaining users are still added and saved.
			for (int index = 0; index < users.length; index++) {
				actuallyAddMember(groupID, users[index], response, theGroupWorkingCopy);
			}
			getService(IRepositoryItemService.class).saveItem(theGroupWorkingCopy);

		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorAddingMember2"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.AddMemberErrorParsingUsers"),
					HttpServletResponse.SC_BAD_REQUEST);
		}

	}

	/**
	 * Actually perform the work of adding the contributor with the given UUID to the
	 * working copy of the group, unless the contributor is already a member.
	 */
	private void actuallyAddMember(String groupID, String contributorID, HttpServletResponse response,
			IContributorGroup theGroupWorkingCopy) throws TeamRepositoryException {
		// Membership changes go into this list from the working copy; the caller's saveItem stores
		// the result.
		List members = theGroupWorkingCopy.getContributors();

		UUID contributorUUID = UUID.valueOf(contributorID);
		ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;
		IItemQuery contributorQuery = IItemQuery.FACTORY.newInstance(contributorQueryModel);
		contributorQuery.filter(contributorQueryModel.itemId()._eq(contributorUUID));
		IQueryService queryService = getService(IQueryService.class);
		// A page size of 1 is enough because the filter is on item id.
		IItemQueryPage contributorReturn = queryService.queryItems(contributorQuery, IQueryService.EMPTY_PARAMETERS, 1);
		if (contributorReturn.getSize() == 0) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorAddingMember3"),
					HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		IContributorHandle contributorHandle = (IContributorHandle) contributorReturn.handlesAsArray()[0];
		IContributor theContributor = (IContributor) getService(IRepositoryItemService.class)
				.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);

		// Make sure this specific user doesn't already exist in this group
		boolean memberFound = false;
		// Membership is compared by item id, so different handle objects for the same user count
		// as a match.
		for (int jindex = 0; jindex < members.size(); jindex++) {
			IContributorHandle tempHandle = (IContributorHandle) members.get(jindex);
			if (tempHandle.sameItemId(contributorHandle)) {
				memberFound = true;
				break;
			}
		}

		// Contributor is not already in the group, add them in.
		if (!memberFound) {
			members.add(theContributor);
			// The user's context entry for the group is added here, before the caller saves the
			// working copy.
			IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
			contextService.addUserToContext(contributorHandle, theGroupWorkingCopy.getItemId());
		} else {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorAddingMember4"),
					HttpServletResponse.SC_BAD_REQUEST);
		}

	}

	/**
	 * Creates a new group from the request body; name and summary are required.
	 * A resource URL mapping is created for the new group. Eg:
	 * POST https://localhost:9443/ccm/user-groups/ { "name" : "thisTestGroup",
	 * "summary" : "tryingGroup", "users" : [<contributorUUID>] }
	 */
	private void doCreateGroup(HttpServletRequest request, HttpServletResponse response) {

		ParmsUserGroup bodyElements = extractGroupFromBody(request, response);
		if (bodyElements == null) {
			return;
		}
		String groupName = bodyElements.name;
		String groupSummary = bodyElements.summary;
		// Name and summary are required only on create; description and users are optional here.
		if (groupName == null || groupSummary == null) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.NameOrSummaryNull"),
					HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		try {
			IQueryService queryService = getService(IQueryService.class);
			ContributorGroupQueryModel queryModel = ContributorGroupQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
			// The requested name is compared with internalName; any match rejects the create with
			// 400.
			query.filter(queryModel.internalName()._eq(bodyElements.name));
			IItemQueryPage groupReturn = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 1);
			if (groupReturn == null || groupReturn.getResultSize() == 0) {
				IContributorGroup newGroup = (IContributorGroup) IContributorGroup.ITEM_TYPE.createItem();
				IContributorGroup theGroupWorkingCopy = (IContributorGroup) newGroup.getWorkingCopy();
				theGroupWorkingCopy.setName(bodyElements.name);
				theGroupWorkingCopy.setSummary(bodyElements.summary);
				if (bodyElements.description != null) 
					theGroupWorkingCopy.setDescription(bodyElements.description);

				// Create resource URL from the UUID
				IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
				// The key is the relative path plus the new item id, the same key doDeleteGroup
				// removes and getResourceURL points to. It is added before the members and before
				// the save.
				contextService.addContextURLMapping(RELATIVE_RESOURCE_PATH + newGroup.getItemId().getUuidValue(),
						newGroup.getItemId());

				// Members are added to the working copy, so the single saveItem below stores the
				// group and its members together.
				if (bodyElements.users != null) {
					for (int index = 0; index < bodyElements.users.length; index++) {
						actuallyAddMember(newGroup.getItemId().getUuidValue(), bodyElements.users[index], response,
								theGroupWorkingCopy);
					}
				}
				getService(IRepositoryItemService.class).saveItem(theGroupWorkingCopy);
				// 201 is set before the body is written, for the same commit reason as in
				// doGetGroup.
				response.setStatus(HttpServletResponse.SC_CREATED);
				JSONObject returnObj = groupToJson(newGroup);
				returnObj.serialize(response.getWriter());
			} else {
				setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorCreatingGroup1"),
						HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorCreatingGroup1"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

		} catch (IOException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorWritingResponseBody"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * PUT on /user-groups/<groupID> updates the group with the values in the body.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		if (response == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}
		try {
			IPermissionService permService = getService(IPermissionService.class);
			permService.assertPermission("JazzAdmins");
			this.getLog().debug("PUT auth user:" + this.getAuthenticatedContributor());
		} catch (PermissionDeniedException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.PermissionDenied"),
					HttpServletResponse.SC_FORBIDDEN);
			this.getLog().error(e);
			return;
		}

		if (uri.equals("")) {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		} else {
			String[] segments = uri.split("/");
			// A uri made only of slashes, such as "/", splits to an empty array and gets 400.
			// "/abc" splits to ["", "abc"] and gets 405.
			if (segments.length < 1) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				if (segments.length == 1) {
					doUpdateGroup(segments[0], request, response);
				} else {
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				}
			}

		}

	}

	/*
	 * Actually update the group named by the UUID in the URL. Parameters specified in the
	 * body - these use any of "name", "summary", "description", "users"; a non-empty
	 * "users" list replaces the current members.
	 * Return an appropriate response depending on what happened.
	 */
	private void doUpdateGroup(String groupID, HttpServletRequest request, HttpServletResponse response) {
		try {
			IContributorGroup theGroup = fetchGroup(groupID);
			if (theGroup == null) {
				setResponse(response, Messages.getClientString("ContributorGroupRestService.GroupNotFound"),
						HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// The group is looked up before the body is read, so an unknown id answers 404
			// whatever the body holds.
			ParmsUserGroup bodyElements = extractGroupFromBody(request, response);
			if (bodyElements == null) {
				return;
			}
			IContributorGroup theGroupWorkingCopy = (IContributorGroup) theGroup.getWorkingCopy();
			// Only keys present in the body overwrite a field; absent keys keep the stored value.
			if (bodyElements.name != null) 
				theGroupWorkingCopy.setName(bodyElements.name);
			if (bodyElements.summary != null) 
				theGroupWorkingCopy.setSummary(bodyElements.summary);
			if (bodyElements.description != null) 
				theGroupWorkingCopy.setDescription(bodyElements.description);
			// An absent or empty "users" array leaves the members untouched. A non-empty one
			// clears the list and re-adds only the given users, so a PUT never leaves a group with
			// no members.
			if (bodyElements.users != null && bodyElements.users.length > 0) {
				List members = theGroupWorkingCopy.getContributors();
				members.clear();
				for (int index = 0; index < bodyElements.users.length; index++) {
					actuallyAddMember(groupID, bodyElements.users[index], response, theGroupWorkingCopy);
				}
			}
			getService(IRepositoryItemService.class).saveItem(theGroupWorkingCopy);

		} catch (TeamRepositoryException e) {
			// A PropertyConstraintException is reported as invalid group data with 400; any other
			// repository failure gives 500.
			if (e instanceof PropertyConstraintException)
				setResponse(response, Messages.getClientString("ContributorGroupRestService.InvalidGroupData"),
						HttpServletResponse.SC_BAD_REQUEST);
			else
				setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorUpdatingGroup"),
						HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

		} 
	}
	
	/*
	 * Delete a group or a user from a group. If the uri supplied is
	 * /user-groups/<id> then just delete the group.
	 * If supplied as /user-groups/<id>/<contributorID> , delete that contributor from the group
	 */
	@Override
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		if (response == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}
		try {
			IPermissionService permService = getService(IPermissionService.class);
			permService.assertPermission("JazzAdmins");
			this.getLog().debug("DELETE auth user:" + this.getAuthenticatedContributor());
		} catch (PermissionDeniedException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.PermissionDenied"),
					HttpServletResponse.SC_FORBIDDEN);
			this.getLog().error(e.getMessage());
			return;
		}

		if (uri.equals("")) {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		} else {
			String[] segments = uri.split("/");
			if (segments[0].isEmpty()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				if (segments.length == 1) {
					doDeleteGroup(segments[0], request, response);
				} else {
					// Only the first two segments are used; any further segments are ignored.
					doDeleteUserFromGroup(segments[0], segments[1], request, response);
				}
			}
		}
	}

	/*
	 * Actually perform the work of removing a user from the group.
	 * 
	 * @param groupID the UUID of the group
	 * @param contributorID the UUID of the contributor
	 */
	private void doDeleteUserFromGroup(String groupID, String contributorID, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			IContributorGroup theGroup = fetchGroup(groupID);
			if (theGroup == null) {
				setResponse(response, Messages.getClientString("ContributorGroupRestService.GroupNotFound"),
						HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			IContributorGroup theGroupWorkingCopy = (IContributorGroup) theGroup.getWorkingCopy();
			List members = theGroupWorkingCopy.getContributors();

			UUID contributorUUID = UUID.valueOf(contributorID);
			ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;
			IItemQuery contributorQuery = IItemQuery.FACTORY.newInstance(contributorQueryModel);
			contributorQuery.filter(contributorQueryModel.itemId()._eq(contributorUUID));

			IQueryService queryService = getService(IQueryService.class);
			IItemQueryPage contributorReturn = queryService.queryItems(contributorQuery,
					IQueryService.EMPTY_PARAMETERS, 1);
			if (contributorReturn.getResultSize() < 1) {
				setResponse(response, Messages.getClientString("ContributorGroupRestService.ContributorNotFound"),
						HttpServletResponse.SC_NOT_FOUND);
				return;

			}

			IContributorHandle contributorHandle = (IContributorHandle) contributorReturn.handlesAsArray()[0];

			// Only the first matching handle is removed. The group is saved before the user's
			// context entry is removed, and the method returns right after.
			for (int index = 0; index < members.size(); index++) {
				IContributorHandle tempHandle = (IContributorHandle) members.get(index);
				if (tempHandle.sameItemId(contributorHandle)) {
					members.remove(index);

					// Save up the new item
					getService(IRepositoryItemService.class).saveItem(theGroupWorkingCopy);

					// Once saved, now remove the user mapping from the context.
					IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
					contextService.removeUserFromContext(contributorHandle, theGroup.getItemId());
					return;
				}
			}

		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorDeletingUserFromGroup"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/*
	 * Delete a whole group based off a UUID specified in the URL.
	 * This action also removes the context mapping from the URI to
	 * the UUID. 
	 */
	private void doDeleteGroup(String groupID, HttpServletRequest request, HttpServletResponse response) {
		try {
			IContributorGroup theGroup = fetchGroup(groupID);
			if (theGroup == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} else {
				getService(IRepositoryItemService.class).deleteItem(theGroup.getItemHandle());
				response.setStatus(HttpServletResponse.SC_OK);
			}
			// This runs whether or not the group was found, so the mapping for this id is removed
			// even on 404. It is not reached if deleteItem throws.
			IInternalContextManagerService contextService = getService(IInternalContextManagerService.class);
			contextService.removeContextURLMapping(RELATIVE_RESOURCE_PATH + groupID);

		} catch (TeamRepositoryException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorDeletingGroup"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Fetches a group by UUID. If it doesn't exist, null will be returned.
	 */
	private IContributorGroup fetchGroup(String groupId) throws TeamRepositoryException {
		IQueryService queryService = getService(IQueryService.class);
		ContributorGroupQueryModel queryModel = ContributorGroupQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		UUID searchUUID = UUID.valueOf(groupId);
		query.filter(queryModel.itemId()._eq(searchUUID));
		IItemQueryPage groupReturn = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 1);

		// No match gives null, which callers turn into 404.
		if (groupReturn.getResultSize() == 0)
			return null;

		IItemHandle handle = groupReturn.handlesAsArray()[0];
		IContributorGroup theGroup = (IContributorGroup) getService(IRepositoryItemService.class)
				.fetchItem(handle, IRepositoryItemService.COMPLETE);
		return theGroup;
	}

	/*
	 * Extract the group fields (name, itemId, summary, description, users) from the
	 * JSON body of the request. Returns null if the body could not be read.
	 */
	private ParmsUserGroup extractGroupFromBody(HttpServletRequest request, HttpServletResponse response) {
		try {
			return groupFromJson(request.getReader());

		} catch (IOException e) {
			setResponse(response, Messages.getClientString("ContributorGroupRestService.ErrorExtractingBody"),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	/*
	 * Utility method to to handle ugly exception for a response
	 */
	private void setResponse(HttpServletResponse response, String body, int status) {
		try {
			// A 500 goes through sendError, which hands the message to the container's error
			// handling. Other statuses write the text as the body and flush it.
			if (status == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
				response.sendError(status, body);
			} else {
				response.setStatus(status);
				response.getWriter().write(body);
				response.flushBuffer();
			}
		} catch (IOException e) {
			// If the body cannot be written, only the status is changed to 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/*
	 * Translate a JSON body into a object describing the JSON elements.
	 */
	private ParmsUserGroup groupFromJson(Reader reader) throws IOException {

		final String nameField = "name";
		final String itemIdField = "itemId";
		final String summaryField = "summary";
		final String descriptionField = "description";
		final String usersField = "users";

		ParmsUserGroup elements = new ParmsUserGroup();
		// Keys missing from the body leave these fields null, and callers read null as "not
		// given".
		elements.name = null;
		elements.summary = null;
		elements.description = null;

		JSONObject jObj = JSONObject.parse(reader);
		if (jObj.containsKey(nameField)) {
			elements.name = (String) jObj.get(nameField);
		}

		if (jObj.containsKey(itemIdField)) {
			elements.itemId = (String) jObj.get(itemIdField);
		}
		if (jObj.containsKey(summaryField)) {
			elements.summary = (String) jObj.get(summaryField);
		}
		if (jObj.containsKey(descriptionField)) {
			elements.description = (String) jObj.get(descriptionField);
		}
		if (jObj.containsKey(usersField)) {
			elements.users = userArrayFromJsonGroup(jObj);
		}
		return elements;
	}

	/*
	 * Parse out the users from a JsonObject
	 */
	private String[] userArrayFromJsonGroup(JSONObject jObj) {
		final String usersField = "users";
		JSONArray users = (JSONArray) jObj.get(usersField);

		String[] tempUsers = new String[users.size()];
		for (int index = 0; index < users.size(); index++) {
			// toString is used, so non-string entries such as numbers are passed on as their text.
			tempUsers[index] = users.get(index).toString();
		}
		return tempUsers;
	}

	/*
	 * Translate a group to a JSONObject with the keys "name", "itemId", "summary",
	 * "description", "resourceURL" and "users"; each user has "name", "userId",
	 * "itemId" and "emailAddress".
	 */
	private JSONObject groupToJson(IContributorGroup group) throws TeamRepositoryException {
		// The JSON is built as text and then parsed back into a JSONObject. Every free-text value
		// goes through escapeJson first, while item ids are inserted as they are. A null name,
		// summary, description, user id or email address comes out as the string "null", not as
		// JSON null.
		String groupAsJson = "{";
		groupAsJson += "\"name\":\"" + escapeJson(group.getName()) + "\",";
		groupAsJson += "\"itemId\":\"" + group.getItemId().getUuidValue() + "\",";
		groupAsJson += "\"summary\":\"" + escapeJson(group.getSummary()) + "\",";
		groupAsJson += "\"description\":\"" + escapeJson(group.getDescription()) + "\",";
		groupAsJson += "\"resourceURL\":\"" + escapeJson(getResourceURL(group.getItemId().getUuidValue())) + "\",";
		groupAsJson += "\"users\":";
		String usersAsString = "[";

		List members = group.getContributors();
		Iterator iter = members.iterator();
		while (iter.hasNext()) {

			IContributorHandle contributorHandle = (IContributorHandle) iter.next();
			// One full fetch per member, so the cost grows with the size of the group.
			IContributor contributor = (IContributor) getService(IRepositoryItemService.class)
					.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			usersAsString += "{";
			usersAsString += "\"name\":\"" + escapeJson(contributor.getName()) + "\",";
			usersAsString += "\"userId\":\"" + escapeJson(contributor.getUserId()) + "\",";
			usersAsString += "\"itemId\":\"" + contributor.getItemId().getUuidValue() + "\",";
			usersAsString += "\"emailAddress\":\"" + escapeJson(contributor.getEmailAddress()) + "\"";
			usersAsString += "}";
			// The comma goes only between entries, so the text stays valid for the parse below.
			if (iter.hasNext())
				usersAsString += ",";

		}
		usersAsString += "]";
		groupAsJson += usersAsString + "}";
		StringReader reader = new StringReader(groupAsJson);
		JSONObject jObj = null;
		try {
			jObj = JSONObject.parse(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/*
	 * Escape a value for use inside a JSON string literal; null becomes "null".
	 */
	private static String escapeJson(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Gets the url of the jazz repository, with the context path in it.
	 * 
	 * @return url of jazz repository
	 */
	public String getTeamRepositoryURL() {
		String repositoryURL = getPublicRepositoryURL();
		// Only one trailing slash is dropped, so getResourceURL's own "/" is not doubled when the
		// base ends in a single slash.
		if (repositoryURL.endsWith("/")) {
			repositoryURL = repositoryURL.substring(0, repositoryURL.length() - 1);
		}
		return repositoryURL;
	}

	/*
	 * Return the resource URL to this UUID. Eg.
	 * https://localhost:9443/ccm/user-groups/_sdkf_U
	 */
	private String getResourceURL(String UUID) {

		// Gives base + "/" + "user-groups/" + uuid, the full URL form of the mapping key
		// registered in doCreateGroup.
		return getTeamRepositoryURL() + "/" + this.RELATIVE_RESOURCE_PATH + UUID;
	}
}
