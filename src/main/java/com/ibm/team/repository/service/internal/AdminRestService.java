/*
 * Implements the server side of a contributor administration interface: creating, updating,
 * archiving and searching repository contributors, plus reading and changing their roles, photo,
 * licenses and password. Each public method takes a parameter object, fetches or builds repository
 * items through the item, contributor, query and license services, and returns a DTO, a UUID
 * string or a JSON string. postContributor is the central write path; postMultipleNewContributors
 * feeds it one user at a time. When repoOnly is false, contributor writes also reach the external
 * user registry, but only if that registry reports itself writeable. Service instances are looked
 * up on each call rather than cached in fields.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service implementation with no fields of its own besides constants, so every method reads all
 * its state from its parameter object and the services resolved through getService.
 */
public class AdminRestService extends AbstractService implements IAdminRestService {

	/**
	 * Upper bound on how many filterOutUsers entries are turned into query arguments; entries
	 * after the first 250 are silently ignored.
	 */
	private static final int MAX_FILTER_ARGS = 250;
	private static final String PHOTO_CHECKSUM = "photoChecksum";
	private static final String PHOTO_CONTENT_TYPE = "photoContentType";
	private static final String PHOTO_SIZE = "photoSize";
	/**
	 * Sentinel itemId that makes postContributor create a contributor instead of fetching an
	 * existing one.
	 */
	private static final String ITEMID_NEW = "new";
	private static final String JSON_USER_INFO = "jsonUserInfo";
	private static final String ITEM_ID = "itemId";
	/**
	 * User ids compared with _notEq in the search filters to hide built-in or placeholder
	 * accounts.
	 */
	private static final String UNASSIGNED_USERID = "unassigned";
	private static final String USER_ID = "userId";
	private static final String ADMIN_USERID = "ADMIN";
	private static final String GUEST_USERID = "GUEST";
	private static final String EMPTY_STRING = "";

	/**
	 * Creates or updates one contributor, then optionally sets its photo, mirrors it into the
	 * external registry and adjusts licenses, in that order. The repository save comes first, so
	 * any later failure leaves the saved contributor in place. Returns the contributor's UUID
	 * string.
	 */
	public String postContributor(final ParmsPostContributor contribParms) throws TeamRepositoryException {

		// by default, assume contributor will be written to external user registry
		if (contribParms.repoOnly == null) {
			// Mutates the caller's parameter object so later checks can read repoOnly as a plain
			// boolean.
			contribParms.repoOnly = false;
		}

		// itemId is required even for creation, where it must be the literal ITEMID_NEW.
		if (contribParms.itemId == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), new Object[] {ITEM_ID})); //$NON-NLS-1$
		}

		// get or create contributor
		IContributor contrib;
		IContributorHandle contributorHandle;
		if (contribParms.itemId.equals(ITEMID_NEW)) {
			// prevent creation of new external users if external user registry is not writeable
			if (!getExternalUserRegistryService().isExternalRegistryWriteable() && !contribParms.repoOnly) {
				// Refuses early, before any repository item is created, when the new user would
				// also need a registry entry that cannot be written.
				throw new TeamRepositoryException(Messages.getClientString("AdminRestService.NewUserReadOnly")); //$NON-NLS-1$
			}
			// A freshly created item already carries its own handle, so contributorHandle is valid
			// before the first save and is what gets returned.
			contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
			contributorHandle = (IContributorHandle)contrib.getItemHandle();
		}
		else {
			// UUID.valueOf parses the caller's id; the fetched item is turned into a working copy
			// because only working copies can be modified and saved.
			contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contribParms.itemId), null);
			contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
		}

		// apply contributor property updates
		if (contribParms.name != null) { contrib.setName(contribParms.name); }
		if (contribParms.emailAddress != null) { contrib.setEmailAddress(contribParms.emailAddress); }
		if (contribParms.userId != null) { contrib.setUserId(contribParms.userId); }
		if (contribParms.archived != null) { contrib.setArchived(contribParms.archived.booleanValue()); }
		
		// save updated contributor
		try {
			// Only non-null properties were copied above, so null fields in the parameters leave
			// the stored values unchanged.
			getContributorService().saveContributor(contrib);
		}
		catch (StaleDataException e) {
			// For a new contributor a stale-data conflict is reported as a duplicate userId; for
			// an existing one the original exception is rethrown unchanged.
			if (contribParms.itemId.equals(ITEMID_NEW)) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("_NoId.AdminRestService.UserIdAlreadyExists"), new Object[] { contribParms.userId })); //$NON-NLS-1$
			}
			else {
				throw e;
			}
		}

		// update contributor details: photo
		if (contribParms.photoLocation != null) {
			// Details are fetched after the save, from the contributor's details handle, and
			// copied into a working copy before modification.
			IContributorDetailsHandle detailsHandle = contrib.getDetails();
			IContributorDetails contribDetails = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
			contribDetails = (IContributorDetails) contribDetails.getWorkingCopy();
			// An empty photoLocation is the signal to remove the photo; null means leave it
			// untouched.
			if (contribParms.photoLocation.equals(EMPTY_STRING)) {
				contribDetails.setPhoto(null);
			}
			else {
				// All three photo attributes must accompany a location; otherwise the first
				// missing one, checked in the order size, content type, checksum, is named in the
				// error.
				if (contribParms.photoSize != null && contribParms.photoContentType != null && contribParms.photoChecksum != null) {
					try {
						Location photoLoc = Location.location(new URI(contribParms.photoLocation));
						Content photo = (Content) photoLoc.getContent();
						photo.setContentLength(contribParms.photoSize);
						photo.setContentType(contribParms.photoContentType);
						photo.setChecksum(contribParms.photoChecksum);
						photo.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
						contribDetails.setPhoto(photo);
					}
					catch (URISyntaxException e) {
						throw new TeamRepositoryException(Messages.getClientString("AdminRestService.PhotoLocationError"), e); //$NON-NLS-1$
					}
				}
				else if (contribParms.photoSize == null) {
					// For example, a location with content type and checksum but no size fails
					// here with photoSize as the missing parameter.
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), new Object[] {PHOTO_SIZE})); //$NON-NLS-1$
				}
				else if (contribParms.photoContentType == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), new Object[] {PHOTO_CONTENT_TYPE})); //$NON-NLS-1$
				}
				else if (contribParms.photoChecksum == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), new Object[] {PHOTO_CHECKSUM})); //$NON-NLS-1$
				}
			}
			// Reached for both the clear and the set case, storing the details against the
			// contributor's handle.
			getContributorService().setContributorDetails(contributorHandle, contribDetails);
		}

		// Registry synchronisation runs only after the repository save succeeded, using the values
		// now on the saved contributor.
		if (!contribParms.repoOnly) {
			//-- update external user registry info
			boolean externalRegistryWritable = getExternalUserRegistryService().isExternalRegistryWriteable();
			// With jsonRoles present the roles come from that JSON array; with it absent, the else
			// branch keeps existing roles for updates and gives new users none.
			if (externalRegistryWritable && contribParms.jsonRoles != null) {
				try {
					JSONArray jsonArray = JSONArray.parse(new StringReader(contribParms.jsonRoles));
					// jsonRoles must be a JSON array of strings, for example ["a","b"] yields a
					// two-element role array.
					String[] selectedRoles = (String[]) jsonArray.toArray(new String[jsonArray.size()]);
					// Whether to add or update in the registry follows the same ITEMID_NEW test as
					// the repository step.
					if (contribParms.itemId.equals(ITEMID_NEW)) {
						// if no password is provided for new user, use userId as the password by default
						String password = contribParms.password;
						if (password == null) {
							password = contrib.getUserId();
						}
						getExternalUserRegistryService().addExternalUser(contrib.getUserId(), password, contrib.getName(), contrib.getEmailAddress(), selectedRoles);
					}
					else {
						// The registry entry is keyed by the contributor's userId, so a userId
						// change in this call updates the registry under the new id.
						getExternalUserRegistryService().updateExternalUser(contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(), selectedRoles);
					}
				}
				catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"), new Object[] { "contribParms.jsonRoles" }), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else if (externalRegistryWritable) {
				// add/update user without setting roles
				if (contribParms.itemId.equals(ITEMID_NEW)) {
					// new user gets the userId as password
					getExternalUserRegistryService().addExternalUser(contrib.getUserId(), contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(), new String[0]);
				}
				else {
					// add/update user, leaving existing roles unchanged
					String[] selectedRoles = getExternalUserRegistryService().fetchGroupsForUser(contrib.getUserId());
					// Roles are read back from the registry first so that the update call, which
					// takes a full role list, does not drop them.
					getExternalUserRegistryService().updateExternalUser(contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(), selectedRoles);
				}
			}
		}

		//-- update contributor licenses
		if (contribParms.jsonLicenses != null) {
			// jsonLicenses must be an object with both an "add" and a "remove" array, for example
			// {"add":["x"],"remove":[]}; all additions are applied before any removal.
			try {
				JSONObject jsonObject = JSONObject.parse(new StringReader(contribParms.jsonLicenses));
				JSONArray jsonAdd = (JSONArray) jsonObject.get("add"); //$NON-NLS-1$
				JSONArray jsonRemove = (JSONArray) jsonObject.get("remove"); //$NON-NLS-1$
				String[] addLicenses = (String[]) jsonAdd.toArray(new String[jsonAdd.size()]);
				String[] removeLicenses = (String[]) jsonRemove.toArray(new String[jsonRemove.size()]);
				// add/remove licenses
				ILicenseAdminService licenseAdminService = getLicenseAdminService();
				for (String licenseId : addLicenses) {
					licenseAdminService.assignLicense(contributorHandle, licenseId);
				}
				for (String licenseId : removeLicenses) {
					licenseAdminService.unassignLicense(contributorHandle, licenseId);
				}
			}
			catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"), new Object[] { "contribParms.jsonLicenses" }), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Returns the item id as a UUID string, the same for a new contributor as for an updated
		// one.
		return contributorHandle.getItemId().getUuidValue();
	}

	/**
	 * Creates each user in the jsonUserInfo array as a repository-only contributor by calling
	 * postContributor per entry, so one failure does not stop the rest. Returns an empty string
	 * when every user succeeds, otherwise a JSON array text of error objects.
	 */
	public String postMultipleNewContributors(final ParmsPostMultipleContributors parms) throws TeamRepositoryException {
		String ret = EMPTY_STRING;

		// batch create/update users
		if (parms.jsonUserInfo != null) {
			try {
				List exceptions = new ArrayList();

				// Each array element is expected to be an object with name, userId and
				// emailAddress keys; missing keys become null and so are not set on the
				// contributor.
				JSONArray jsonUserArray = JSONArray.parse(new StringReader(parms.jsonUserInfo));
				Iterator jsonUserIterator = jsonUserArray.iterator();
				while (jsonUserIterator.hasNext()) {
					JSONObject userObject = (JSONObject) jsonUserIterator.next();
					ParmsPostContributor contribParms = new ParmsPostContributor();
					contribParms.itemId = ITEMID_NEW;
					// repoOnly true skips the external registry and the writeable-registry check
					// in postContributor.
					contribParms.repoOnly = true;
					contribParms.name = (String) userObject.get("name"); //$NON-NLS-1$
					contribParms.userId = (String) userObject.get(USER_ID);
					contribParms.emailAddress = (String) userObject.get("emailAddress"); //$NON-NLS-1$
					try {
						// postContributor may still throw unchecked exceptions such as
						// IllegalArgumentException, and those abort the whole batch.
						postContributor(contribParms);
					}
					catch (TeamRepositoryException e) {
						// Each failure is recorded as a JSON object string holding the message and
						// the userId that failed.
						JSONObject exceptionObj = new JSONObject();
						exceptionObj.put("exception", e.getMessage()); //$NON-NLS-1$
						exceptionObj.put(USER_ID, contribParms.userId);
						exceptions.add(exceptionObj.toString());
					}
				}

				// The collected strings are joined by hand, so two failures give "[ {…}, {…} ]"
				// while none leaves ret as the empty string.
				if (exceptions.size() > 0) {
					StringBuffer responseBuffer = new StringBuffer();
					Iterator exceptionIterator = exceptions.iterator();

					responseBuffer.append("[ "); //$NON-NLS-1$
					while (exceptionIterator.hasNext()) {
						responseBuffer.append(exceptionIterator.next());
						if (exceptionIterator.hasNext()) {
							responseBuffer.append(", "); //$NON-NLS-1$
						}
					}
					responseBuffer.append(" ]"); //$NON-NLS-1$

					ret = responseBuffer.toString();
				}
			}
			catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"), new Object[] { "parms.jsonUserInfo" }), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else {
			// A null jsonUserInfo is an error, unlike the empty-string result that means success.
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), new Object[] { JSON_USER_INFO })); //$NON-NLS-1$
		}

		// Callers distinguish success from partial failure by whether this string is empty.
		return ret;
	}

	/**
	 * Sets or clears the archived flag on one contributor and reports the result as JSON instead
	 * of throwing.
	 */
	public String postArchiveUser(final ParmsPostArchiveUser parms) {
		IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.itemId), null);
		try {
			// Fetch, modify and save follow the same working-copy pattern as postContributor, with
			// no other properties touched.
			IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();

			contrib.setArchived(parms.archived);

			getContributorService().saveContributor(contrib);

			JSONObject obj = new JSONObject();
			obj.put(ITEM_ID, contrib.getItemId().getUuidValue());
			return obj.toString();
		}
		catch (TeamRepositoryException e) {
			// Repository failures are returned as {"itemId":…, "errMessage":…} so the caller
			// always receives a JSON object.
			JSONObject obj = new JSONObject();
			obj.put(ITEM_ID, parms.itemId);
			obj.put("errMessage", e.getMessage()); //$NON-NLS-1$
			return obj.toString();
		}
	}

	/**
	 * Dispatches on isLicenseSearch; in the license case searchTerm holds a license id rather than
	 * text to match.
	 */
	public ResultSetDTO getContributors(final ParmsGetContributors parms) throws TeamRepositoryException {
		if (parms.isLicenseSearch) { // search by license
			return performLicenseSearch(parms);
		}
		else { // search by userId, name or e-mail address
			return performUserSearch(parms);
		}
	}

	/**
	 * Pages over the in-memory array of contributors holding a license, fetching each contributor
	 * in the page individually. The count is always the full number of licensed contributors, not
	 * the page size.
	 */
	private ResultSetDTO performLicenseSearch(final ParmsGetContributors parms) throws TeamRepositoryException {
		ILicenseAdminService licenseAdminService = getLicenseAdminService();
		// All handles for the license are loaded at once; paging below only limits how many are
		// fetched and converted.
		IContributorHandle[] contribHandles = licenseAdminService.getLicensedContributors(parms.searchTerm);

		ResultSetDTO resultSet = DtoFactory.eINSTANCE.createResultSetDTO();
		if (contribHandles.length > 0) {
			// With pageNum null both indices stay 0, so exactly one contributor, the first, is
			// returned.
			int startIndex = 0;
			int endIndex = 0;
			// The page is pageSize entries starting at pageSize * pageNum, with pages numbered
			// from 0.
			if (parms.pageNum != null) {
				startIndex = (parms.pageSize.intValue() * parms.pageNum.intValue());
				endIndex = startIndex + parms.pageSize.intValue() - 1;
			}

			// check that a valid index has been provided for endIndex
			if (contribHandles.length <= endIndex) {
				// Clamps to the last element; for example pageSize 10, pageNum 2 and 25 handles
				// gives 20..29, clamped to 20..24, five results.
				endIndex = contribHandles.length - 1;
			}
			// check that a valid index has been provided for startIndex
			if (contribHandles.length <= startIndex) {
				// A page past the end is pulled back to the last element, so with 15 handles the
				// same request yields index 14 only.
				startIndex = contribHandles.length - 1;
			}

			// Each contributor is fetched fully from the repository one at a time before
			// conversion.
			for (int i = startIndex; i <= endIndex; i++) {
				IContributor curContrib = (IContributor) getRepoItemService().fetchItem(contribHandles[i], IRepositoryItemService.COMPLETE);
				ContributorDTO contribDTO = contribToDTO(curContrib);
				resultSet.getElements().add(contribDTO);
			}
		}
		// set total count
		resultSet.setCount(contribHandles.length);

		return resultSet;
	}

	/**
	 * Builds a contributor data query whose predicates share one case-insensitive search argument,
	 * adds filters for archive state, special accounts and an explicit exclusion list, then runs
	 * it paged. The argument values passed at execution must line up with the order in which query
	 * arguments were created.
	 */
	private ResultSetDTO performUserSearch(final ParmsGetContributors parms) throws TeamRepositoryException {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		// Only itemId and name are selected; fetchContributorInfo relies on the itemId being
		// column 0.
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(contributorQueryModel);
		query.select(contributorQueryModel.itemId(), contributorQueryModel.name());

		// Created first, so its value must be at index 0 of the argument list passed to queryData.
		IStringInputArg searchTerm = query.newStringArg();

		// All three predicates reuse the same argument, so with no searchField one term is matched
		// against name, email or userId.
		IPredicate namePredicate = contributorQueryModel.name()._ignoreCaseLike(searchTerm);
		IPredicate mailPredicate = contributorQueryModel.emailAddress()._ignoreCaseLike(searchTerm);
		IPredicate idPredicate = contributorQueryModel.userId()._ignoreCaseLike(searchTerm);

		// search based on selected 'searchField' option
		IPredicate compositePredicate;
		// A null searchField searches all three fields; any value other than the three lower-case
		// names listed is rejected.
		if (parms.searchField == null) {
			compositePredicate = namePredicate._or(mailPredicate._or(idPredicate));
		}
		else if (parms.searchField.equals("name")) { //$NON-NLS-1$
			compositePredicate = namePredicate;
		}
		else if (parms.searchField.equals(USER_ID)) {
			compositePredicate = idPredicate;
		}
		else if (parms.searchField.equals("emailaddress")) { //$NON-NLS-1$
			compositePredicate = mailPredicate;
		}
		else {
			// Matching here is case-sensitive, so "emailAddress" is rejected while sortBy accepts
			// it in any case.
			throw new IllegalArgumentException("The searchField field must be one of 'name', 'userId', or 'emailaddress'");
		}

		// if hideArchivedUsers = 'true', filter out archived users from the search results
		if (parms.hideArchivedUsers) {
			// hideArchivedUsers wins when both archive flags are set; onlyArchivedUsers is then
			// ignored.
			IPredicate archivedPredicate = contributorQueryModel.archived()._isFalse();
			compositePredicate = compositePredicate._and(archivedPredicate);
		}
		// otherwise, if onlyArchivedUsers = 'true', filter out unarchived users from the search results
		else if (parms.onlyArchivedUsers) {
			IPredicate archivedPredicate = contributorQueryModel.archived()._isTrue();
			compositePredicate = compositePredicate._and(archivedPredicate);
		}

		// Filter out ADMIN and GUEST items if 'hideAdminGuest' is 'true'
		// also, allow hideAdmin and hideGuest to be set independently
		if (parms.hideAdminGuest) {
			// Writes back into the caller's parameters so the two independent checks below handle
			// both accounts.
			parms.hideAdmin = true;
			parms.hideGuest = true;
		}
		if (parms.hideAdmin) {
			// Each exclusion is ANDed on, narrowing whatever search predicate was chosen above.
			IPredicate notAdmin = contributorQueryModel.userId()._notEq(ADMIN_USERID);
			compositePredicate = compositePredicate._and(notAdmin);
		}
		if (parms.hideGuest) {
			IPredicate notGuest = contributorQueryModel.userId()._notEq(GUEST_USERID);
			compositePredicate = compositePredicate._and(notGuest);
		}

		// hide 'unassigned' userId
		if (parms.hideUnassigned) {
			// Excludes the placeholder userId "unassigned" from the results.
			IPredicate notUnassigned = contributorQueryModel.userId()._notEq(UNASSIGNED_USERID);
			compositePredicate = compositePredicate._and(notUnassigned);
		}

		// build filters for users to ignore in JSON array filterOutUsers
		List argList = new ArrayList();
		// filterOutUsers is a JSON array of objects, each with either an itemId or a userId key;
		// an object with both is treated as an itemId filter and one with neither is skipped.
		if (parms.filterOutUsers != null) {
			try {
				List itemIdList = new ArrayList();
				List userIdList = new ArrayList();

				JSONArray filterArray = JSONArray.parse(new StringReader(parms.filterOutUsers));
				JSONObject[] filterObjects = (JSONObject[]) filterArray.toArray(new JSONObject[filterArray.size()]);

				// The loop stops at MAX_FILTER_ARGS, so for example 300 entries produce filters
				// for only the first 250.
				for (int objInd = 0; objInd < filterObjects.length && objInd < MAX_FILTER_ARGS; objInd++) {
					JSONObject filterObj = (JSONObject) filterObjects[objInd];

					// Item ids are parsed to UUIDs here, so a malformed id fails before the query
					// is built.
					if (filterObj.containsKey(ITEM_ID)) { // filter out items based on item id
						itemIdList.add(UUID.valueOf((String) filterObj.get(ITEM_ID)));
					}
					else if (filterObj.containsKey(USER_ID)) { // filter out items based on userid
						userIdList.add(filterObj.get(USER_ID));
					}
				}

				// One UUID argument is created per excluded item; all UUID arguments are created
				// before any userId arguments, and argList follows the same order.
				if (itemIdList.size() > 0) {
					List iUuidArgs = new ArrayList();
					for (int jUuid = 0; jUuid < itemIdList.size(); jUuid++) {
						iUuidArgs.add(query.newUUIDArg());
					}
					// Builds NOT IN over the item ids and ANDs it into the filter.
					IPredicate itemIdFilter = contributorQueryModel.itemId()._in((IUUID[]) iUuidArgs.toArray(new IUUID[iUuidArgs.size()]))._not();
					compositePredicate = compositePredicate._and(itemIdFilter);

					// Values go into argList in the same order their argument slots were created.
					argList.addAll(itemIdList);
				}

				if (userIdList.size() > 0) {
					List iStringInputArgs = new ArrayList();
					for (int jUuid = 0; jUuid < userIdList.size(); jUuid++) {
						iStringInputArgs.add(query.newStringArg());
					}
					IPredicate userIdFilter = contributorQueryModel.userId()._in((IStringInputArg[]) iStringInputArgs.toArray(new IStringInputArg[iStringInputArgs.size()]))._not();
					compositePredicate = compositePredicate._and(userIdFilter);

					// User ids follow item ids in argList, matching the creation order of the
					// string arguments after the UUID ones.
					argList.addAll(userIdList);
				}

			}
			catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		}

		ResultSetDTO resultSet = DtoFactory.eINSTANCE.createResultSetDTO();

		// perform query
		IQueryService queryService = getQueryService();
		// Name is the default sort field, but ordering is only added when sortBy is given.
		IStringField sortField = contributorQueryModel.name();
		String sortArg = parms.sortBy;
		// sortBy is compared case-insensitively and must name one of the three fields.
		if (sortArg != null) {
			if (parms.sortBy.equalsIgnoreCase("name")) { //$NON-NLS-1$
				sortField = contributorQueryModel.name();
			}
			else if (parms.sortBy.equalsIgnoreCase(USER_ID)) {
				sortField = contributorQueryModel.userId();
			}
			else if (parms.sortBy.equalsIgnoreCase("emailaddress")) { //$NON-NLS-1$
				sortField = contributorQueryModel.emailAddress();
			}
			else {
				throw new IllegalArgumentException("The sortBy field must be one of 'name, 'userId', or 'emailaddress'");
			}
			// Only "desc" in any case sorts descending; any other or missing sortOrder sorts
			// ascending.
			if ("desc".equalsIgnoreCase(parms.sortOrder)) { //$NON-NLS-1$
				query.orderByDsc(sortField);
			}
			else {
				query.orderByAsc(sortField);
			}
		}
		// The filter is applied last, after all predicates have been combined.
		query.filter(compositePredicate);
		// Inserting at index 0 puts the search term ahead of all filter values, in the slot of the
		// first argument created.
		argList.add(0, parms.searchTerm);
		// queryData returns the first page of pageSize rows along with the total result size and a
		// token for later pages.
		IDataQueryPage contributorByNamePage = queryService.queryData(query, argList.toArray(), parms.pageSize);
		// The count comes from the full result, independent of which page is returned.
		resultSet.setCount(contributorByNamePage.getResultSize());

		if ((parms.pageNum != null) && (parms.pageNum.intValue() > 0)) {
			// Pages are numbered from 0; for pageNum 3 and pageSize 20 the page is fetched from
			// offset 60 using the first query's token.
			contributorByNamePage = (IDataQueryPage) queryService.fetchPage(contributorByNamePage.getToken(), (parms.pageNum.intValue() * parms.pageSize.intValue()), parms.pageSize);
		}

		// Converts each row's id into a fully fetched contributor and then into a DTO, keeping
		// query order.
		IContributor[] contributors = fetchContributorInfo(contributorByNamePage);
		for (IContributor curContrib : contributors) {
			ContributorDTO contribDTO = contribToDTO(curContrib);
			resultSet.getElements().add(contribDTO);
		}
		return resultSet;
	}

	/**
	 * Turns one query page into contributors by reading the item id in column 0 of each row and
	 * fetching that item, one repository call per row.
	 */
	private IContributor[] fetchContributorInfo(IDataQueryPage queryPage) throws TeamRepositoryException {
		List results = new ArrayList();

		for (int i = 0; i < queryPage.getSize(); i++) {
			IDataRow row = queryPage.getRow(i);
			// Column 0 holds the itemId because performUserSearch selects itemId before name.
			UUID contributorItemId = row.getUUID(0);
			IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorItemId, null);
			IContributor currentContributor = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			results.add(currentContributor);
		}
		return (IContributor[]) results.toArray(new IContributor[results.size()]);
	}

	/**
	 * Returns the group list from the external user registry unchanged.
	 */
	public IExternalGroup[] getAllRoles() throws TeamRepositoryException {
		return getExternalUserRegistryService().listApplicationGroups2();
	}

	/**
	 * Builds a DTO for one contributor, adding whether a photo exists and, if the registry can be
	 * queried, the user's groups as roles.
	 */
	public ContributorDTO getContributorByUUID(final ParmsUUID contributorId) throws TeamRepositoryException {
		IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contributorId.uuid), null);
		IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
		ContributorDTO contributorDTO = contribToDTO(contrib);

		IContributorDetailsHandle contribDetailsHandle = contrib.getDetails();
		// photoExists is set only when details exist; otherwise the DTO keeps its default.
		if (contribDetailsHandle != null) {
			IContributorDetails contribDetails = (IContributorDetails) getRepoItemService().fetchItem(contribDetailsHandle, IRepositoryItemService.COMPLETE);
			contributorDTO.setPhotoExists(contribDetails.getPhoto() != null);
		}

		// get user's roles from user registry
		IExternalUserRegistryService userRegistryService = getExternalUserRegistryService();
		// Roles are left empty when the registry cannot be queried.
		if (userRegistryService.isExternalRegistryQueryable()) {
			try {
				String[] groups = userRegistryService.fetchGroupsForUser(contrib.getUserId());
				for (int i = 0; i < groups.length; i++) {
					contributorDTO.getRoles().add(groups[i]);
				}
			}
			catch (TeamRepositoryException e) {
				// A registry failure does not fail the call; it adds a single role entry prefixed
				// with REG_GROUP_ERROR: and the localized message.
				contributorDTO.getRoles().add(new StringBuilder("REG_GROUP_ERROR:").append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
			}
		}

		return contributorDTO;
	}

	// convert IContributor object to ContributorDTO object
	private ContributorDTO contribToDTO(IContributor contrib) throws TeamRepositoryException {
		// Copies only the basic contributor properties; roles and the photo flag are added by the
		// caller when needed.
		ContributorDTO contribDTO = DtoFactory.eINSTANCE.createContributorDTO();
		contribDTO.setName(contrib.getName());
		contribDTO.setEmailAddress(contrib.getEmailAddress());
		contribDTO.setUserId(contrib.getUserId());
		contribDTO.setItemId(contrib.getItemId().getUuidValue());
		contribDTO.setArchived(contrib.isArchived());
		return contribDTO;
	}

	/**
	 * Reports the registry's writeable and queryable flags and its read-only attribute names,
	 * which callers can use to decide what may be edited.
	 */
	public UserRegistryInfoDTO getUserRegistryInfo() throws TeamRepositoryException {
		UserRegistryInfoDTO info = DtoFactory.eINSTANCE.createUserRegistryInfoDTO();
		IExternalUserRegistryService userRegistryService = getExternalUserRegistryService();
		info.setWritable(userRegistryService.isExternalRegistryWriteable());
		info.setQueryable(userRegistryService.isExternalRegistryQueryable());

		// Each read-only attribute name is appended to the DTO's list in registry order.
		String[] readOnlyAttributes = userRegistryService.listAllReadOnlyAttributes();
		for (int i = 0; i < readOnlyAttributes.length; i++) {
			info.getReadOnlyAttributes().add(readOnlyAttributes[i]);
		}

		return info;
	}

	/**
	 * Passes the user id and both passwords directly to the registry, which performs any
	 * old-password check.
	 */
	public void postUserPassword(final ParmsPostUserPassword userPasswordParms) throws TeamRepositoryException {
		getExternalUserRegistryService().changePassword(userPasswordParms.userId, userPasswordParms.oldPassword, userPasswordParms.newPassword);
	}

	/**
	 * The service getters below resolve the service on every call through getService.
	 */
	private IContributorService getContributorService() {
		return (IContributorService) getService(IContributorService.class);
	}

	private IExternalUserRegistryService getExternalUserRegistryService() {
		return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
	}

	private ILicenseAdminService getLicenseAdminService() {
		return (ILicenseAdminService) getService(ILicenseAdminService.class);
	}

	private IRepositoryItemService getRepoItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}

	/**
	 * Removes the ADMIN user from four fixed registry groups, doing nothing when the registry is
	 * not writeable.
	 */
	public void postRemoveAdminRoles() throws TeamRepositoryException {
		// The writeable check guards all four removals, so a read-only registry leaves memberships
		// unchanged without error.
		boolean externalRegistryWritable = getExternalUserRegistryService().isExternalRegistryWriteable();
		if (externalRegistryWritable) {
			IExternalUserRegistryService userRegistry = getExternalUserRegistryService();
			// Groups are removed one call at a time; if one call throws, the groups after it are
			// not processed.
			userRegistry.removeFromGroup(ADMIN_USERID, "JazzAdmins"); //$NON-NLS-1$
			userRegistry.removeFromGroup(ADMIN_USERID, "JazzUsers"); //$NON-NLS-1$
			userRegistry.removeFromGroup(ADMIN_USERID, "JazzDWAdmins"); //$NON-NLS-1$
			userRegistry.removeFromGroup(ADMIN_USERID, "JazzGuests"); //$NON-NLS-1$
		}
	}
}
