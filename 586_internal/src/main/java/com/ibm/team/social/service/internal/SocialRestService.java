/*
 * Serves REST operations that connect the repository to a social networking site. Most methods
 * open a site connection with createSite, call one of its list, profile, community, activity, blog
 * or wiki managers, and turn the returned IListEntry objects into model ListEntry and ListPage
 * objects through constructListEntry and copyProperties. User credentials and project-area
 * community links are stored as repository items through IRepositoryItemService. A credential's
 * password is replaced by a placeholder before it is returned, and getting that placeholder back
 * on save keeps the stored password. The two caches from the base class, _perSNServerCache and
 * _perUserCache, are cleared under their own locks when a credential is saved or a cache clear is
 * requested.
 */
package com.ibm.team.social.service.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.UserProfileManager;
import com.ibm.team.social.common.contentlibrary.social.IActivityManager;
import com.ibm.team.social.common.contentlibrary.social.IBlogManager;
import com.ibm.team.social.common.contentlibrary.social.ICommunityManager;
import com.ibm.team.social.common.contentlibrary.social.IListDescriptor;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.IWikiManager;
import com.ibm.team.social.common.contentlibrary.social.OperationArguments;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.social.SearchMethod;
import com.ibm.team.social.common.contentlibrary.social.Tag;
import com.ibm.team.social.common.contentlibrary.utils.SimpleCacheItem;
import com.ibm.team.social.common.crypto.Crypto;
import com.ibm.team.social.common.internal.ISocialRestService;
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SocialFactory;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;
import com.ibm.team.social.common.internal.model.ViewDescriptor;
import com.ibm.team.social.lotus.connections.web.WebHttpException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SocialRestService extends SocialServiceBase implements ISocialRestService {
	/**
	 * Goes in front of the title, view URL and entry URI when linked community details are added
	 * to an error message, so a client can split the message text on it.
	 */
	private static final String COMMUNITY_DETAILS_DELM = "##$$##";

	/**
	 * Property key under which getLinkedCommunity puts the reason the full community details could
	 * not be fetched.
	 */
	private static final String EXCEPTION_MSG = "exception_message";

	/**
	 * Placeholder that is sent out instead of the stored password; postSocialSiteCredential treats
	 * getting it back as "password unchanged" and then skips encryption.
	 */
	private static final String PASSWORD = "[PASSWORD]";

	/**
	 * Builds a client's start-up data: the site's lists and views, whether status updates are
	 * supported, the linked community and per-user settings. If the site cannot be reached,
	 * isQuiet set to true returns an InitialInfo with no site info; otherwise an exception is
	 * thrown. A failure to resolve the linked community only leaves it null and does not fail the
	 * call.
	 */
	public InitialInfo getInitialInfo(ParmsGetCommunity parms) throws TeamRepositoryException {
		ISocialSite site = null;
		SocialSiteInfo socialSiteInfo = null;
		boolean updateStatusSupported;
		ListEntry linkedCommunity;
		boolean sameSNasProjectCommunity;

		try {
			site = createSite();
			updateStatusSupported = site.isSupportedFeature("com.ibm.social.view.update-status");
			socialSiteInfo = getSocialSiteInfo(site);
			// Set only when the try succeeds; the catch block returns or throws in every path, so
			// both are assigned before they are read below.
			linkedCommunity = null;
			sameSNasProjectCommunity = false;
		} catch (Exception e) {
			if (parms.isQuiet != null && parms.isQuiet == true) {
				InitialInfo initialInfo = SocialFactory.eINSTANCE.createInitialInfo();
				initialInfo.setSocialSiteInfo(null);
				return initialInfo;
			}
			String message = e.getMessage();
			// With communityDetails set, the stored community is added to the message, e.g.
			// "msg##$$##Title##$$##viewUrl##$$##entryUri"; when nothing is stored, nothing is
			// added.
			if (parms != null && parms.communityDetails) {
				message += getLinkedCommunityDetailsFromRepo(parms);
			}
			throw new TeamRepositoryException(message, e);
		}
		// Failures while resolving the linked community are ignored
		try {
			if (!JTextUtil.IsNullOrEmpty(parms.uuid)) {
				linkedCommunity = getLinkedCommunity(parms);
			}
			if (linkedCommunity != null) {
				IAuditableHandle handle = createProcessAreaHandle(parms.uuid);
				String serverUrl = getLinkedCommunity(handle, false).getServerUrl();
				// Both caches are looked up by server URL and compared by reference. The same
				// cache item for the user's site and for the community's server (both absent
				// counts too) marks them as the same social network.
				SimpleCacheItem sci = _perSNServerCache.get(getLoggedInUserCredentials().getUrl());
				SimpleCacheItem communitySci = _perSNServerCache.get(serverUrl);
				sameSNasProjectCommunity = (sci == communitySci);
			}
		} catch (TeamRepositoryException tre) {
		}

		InitialInfo initialInfo = SocialFactory.eINSTANCE.createInitialInfo();
		initialInfo.setSocialSiteInfo(socialSiteInfo);
		initialInfo.setLinkedCommunity(linkedCommunity);
		initialInfo.setUpdateStatusSupported(updateStatusSupported);
		initialInfo.setSameSNasProjectCommunity(sameSNasProjectCommunity);
		initialInfo.setRecentPostConfiguration(getLoggedInUserCredentials().getRecentPostConfiguration());
		
		// The refresh interval comes from the service configuration, not from the site or the
		// credential.
		initialInfo.setUpdatesRefreshIntervalSeconds(getIntegerConfigProperty("updatesRefreshIntervalSeconds"));
		return initialInfo;
	}

	/**
	 * Reads the project area's stored community link and formats its fields for an error message.
	 * Repository failures give an empty string, so the caller can still throw the original site
	 * error.
	 */
	private String getLinkedCommunityDetailsFromRepo(ParmsGetCommunity parms) {
		String communityDetails = "";
		try {
			if (!JTextUtil.IsNullOrEmpty(parms.uuid)) {
				IAuditableHandle handle = createProcessAreaHandle(parms.uuid);
				LinkedCommunity row = getLinkedCommunity(handle, false);
				if (row != null) {
					communityDetails += COMMUNITY_DETAILS_DELM + row.getTitle() + COMMUNITY_DETAILS_DELM 
					+ row.getViewUrl() + COMMUNITY_DETAILS_DELM + row.getEntryUri();
				}
			}
		} catch (TeamRepositoryException tre) {
		}
		return communityDetails;
	}

	/**
	 * Copies each site list into a model ListDescriptor, along with its search methods and views.
	 * Search methods may be null and are then skipped; the views array is iterated without a null
	 * check.
	 */
	private SocialSiteInfo getSocialSiteInfo(ISocialSite site) throws TeamRepositoryException {
		SocialSiteInfo info = SocialFactory.eINSTANCE.createSocialSiteInfo();
		info.setUrl(site.getConnectionInfo2().getUrl());
		IListDescriptor[] lists = site.getLists();
		for (int i = 0; i < lists.length; i++) {
			ListDescriptor list = SocialFactory.eINSTANCE.createListDescriptor();
			list.setId(lists[i].getId());
			list.setName(lists[i].getName());
			list.setRequiresSearchParameters(lists[i].requiresSearchParameters());
			list.setListViewUrl(lists[i].getListViewUrl());
			info.getLists().add(list);
			SearchMethod[] searchMethods = lists[i].getSearchMethods();
			if (searchMethods != null) {
				for (int j = 0; j < searchMethods.length; j++) {
					com.ibm.team.social.common.internal.model.SearchMethod sm = SocialFactory.eINSTANCE
							.createSearchMethod();
					sm.setId(searchMethods[j].getId());
					sm.setName(searchMethods[j].getName());
					sm.setIconLookup(searchMethods[j].getIconLookup());
					list.getSearchMethods().add(sm);
				}
			}
			IViewDescriptor[] views = lists[i].getViews();
			for (int j = 0; j < views.length; j++) {
				ViewDescriptor view = SocialFactory.eINSTANCE.createViewDescriptor();
				view.setId(views[j].getId());
				view.setName(views[j].getName());
				view.setIconLookup(views[j].getIconLookup());
				view.setGroup(views[j].getGroup());
				view.setIsUserSpecific(views[j].isUserSpecific());
				view.setIsSearchable(views[j].isSearchable());
				view.setIsDefault(views[j].isDefault());
				view.setIsAutoRefreshable(views[j].isAutoRefreshable());
				list.getViews().add(view);
			}
		}
		return info;
	}

	public String getTestListsViews(ParmsGetList parms) throws TeamRepositoryException {
		// Ignores its parameters and returns a fixed text.
		return "getTestListsViews used for diagnostics only";
	}

	@Override
	public ListPage getList(ParmsGetList parms) throws TeamRepositoryException {
		QueryArguments query = new QueryArguments(parms.listId, parms.viewId, parms.tag, parms.searchTerm,
				parms.searchMethodId);
		query.setExtraArgs(parms.extraArgs);
		query.setCacheDurationMinutes(parms.cacheLifeTimeMinutes);
		// The page object is also an output: getListEntries fills in its size, start index and
		// total count, and these are copied into the ListPage after the entries.
		PageArguments page = new PageArguments(parms.start, parms.count, null, false);
		ListPage listPage = SocialFactory.eINSTANCE.createListPage();
		try {
			SocialSiteCredential creds = getLoggedInUserCredentials(); 
			if (!JTextUtil.IsNullOrEmpty(parms.userId)) {     
				query.setUserId(parms.userId);
			} else if (!JTextUtil.IsNullOrEmpty(parms.userEmail)) {
				query.setUserEmail(parms.userEmail);
			} else {
				query.setUserId(creds.getUserId());
			}
			ISocialSite site = createSite(creds);

			if (parms.retrieveEntries) {
				IListEntry[] listEntries = site.getListEntries(query, page);

				for (int i = 0; i < listEntries.length; i++) {
					IListEntry master = listEntries[i];
					ListEntry entry = constructListEntry(master);
					listPage.getEntries().add(entry);
				}
				listPage.setSize(page.getPageSize());
				listPage.setStartIndex(page.getPageStartIndex());
				listPage.setTotalResults(page.getTotalResultsCount());
			}

			if (parms.retrieveTags) {

				// Tag errors are logged and swallowed, so entries already collected are still
				// returned; null slots in the tag array are skipped.
				try {
					Tag[] tags = site.getTags(query);
					for (int i = 0; i < tags.length; i++) {
						if (tags[i] != null) {
							com.ibm.team.social.common.internal.model.Tag tag = SocialFactory.eINSTANCE.createTag();
							tag.setName(tags[i].getName());
							tag.setWeight(tags[i].getWeight());
							listPage.getTags().add(tag);
						}
					}
				} catch (Exception e) {
					SocialLogger
							.instance()
							.debug("Exception on getTags - Note that it may not be a real problem: L.C 2.0.1  doesn't support tagclouds in profile and see bug 851 (0 tags trigger exception",
									e);
				}
			}

		} catch (Exception e) {
			// Any other failure, including a failed site connection, is logged at debug level and
			// wrapped, with the original exception kept as the cause.
			SocialLogger.instance().debug("Social networking exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
		return listPage;
	}

	/**
	 * Converts one site entry into a model entry; through copyProperties, child entries are
	 * converted in the same way and nested to any depth.
	 */
	private ListEntry constructListEntry(IListEntry master) {
		ListEntry entry;
		entry = SocialFactory.eINSTANCE.createListEntry();
		entry.setId(master.getId());
		entry.setTitle(master.getTitle());
		entry.setUrl(master.getUrl());
		copyProperties(master, entry);
		return entry;
	}

	/**
	 * Names and value arrays are matched by index: the i-th name from getPropertyNames goes with
	 * the i-th array from getProperties(null). For an IListEntry[] value, the entries become child
	 * entries and the Property is still added with its key and no values. Other values are stored
	 * as strings, with null kept as null.
	 */
	private void copyProperties(IListEntry listEntry, ListEntry entry) {
		String[] propKeys = listEntry.getPropertyNames();
		Object[][] arrValsPerProp = listEntry.getProperties(null);

		for (int i = 0; i < propKeys.length; i++) {
			Property prop = SocialFactory.eINSTANCE.createProperty();
			prop.setKey(propKeys[i]);
			Object[] propVals = arrValsPerProp[i];
			if ( propVals instanceof IListEntry[])//getProperties can return an array of IListEntry for child entries
			{
				for ( IListEntry singleVal : (IListEntry[])propVals ) {
					ListEntry childEntry = constructListEntry(singleVal);
					entry.getChildEntries().add(childEntry);
				}
			} else {
				for ( Object singleVal : propVals ) {
					// For example, a property "tags" with values {"a", null} becomes a Property
					// with values ["a", null].
					prop.getValues().add(singleVal == null ? null : singleVal.toString());
				}
			}
			entry.getProperties().add(prop);
		}
	}

	/**
	 * Adds a property with a single value; getLinkedCommunity uses it to attach EXCEPTION_MSG to
	 * an entry.
	 */
	private void addProperty(ListEntry le, String key, String val) {
		Property prop = SocialFactory.eINSTANCE.createProperty();
		prop.setKey(key);
		prop.getValues().add(val);
		le.getProperties().add(prop);
	}

	/**
	 * Returns the stored site credential of the contributor given by contributorUuid as a JSON
	 * string, with the password masked. If the credential has a site user id, it connects to the
	 * site to get profile view and photo URLs. A connection failure is logged and leaves out those
	 * URLs and sameUser rather than failing the call. An empty username falls back to the
	 * contributor's email address.
	 */
	public String getSocialSiteCredential(ParmsGetCredential params) throws TeamRepositoryException {
		IAuditableHandle handle = (IAuditableHandle) IContributor.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.contributorUuid), null);
		IContributorHandle handleLoggedInUser = getAuthenticatedContributor();
		// sameUser is true only when the requested contributor is the authenticated one; if either
		// handle is null it is false.
		boolean sameUser = (handle != null && handleLoggedInUser != null) ? handle.getItemId()
				.equals(handleLoggedInUser.getItemId()) : false;
		SocialSiteCredential cred = getSocialSiteCredentialByContributor(handle, true);

		String profileViewUrl = null;
		String profilePhotoUrl = null;
		boolean failedToConnectToServer = false;
		String userId = cred.getUserId();
		if (userId != null) {// if there is no user id, just return what we can
			try {
				// The site connection gets the credential before it is masked below.
				ISocialSite site = this.createSite(cred, "", true);
				UserProfileManager upm = (UserProfileManager) site.getInterface(UserProfileManager.class);
				profileViewUrl = upm.getProfileViewUrl(userId, null);
				profilePhotoUrl = upm.getProfilePhotoUrl(userId, null);
			} catch (Exception e) {
				SocialLogger.instance().warn(Messages.SocialServiceBase_FailedConnect, e);
				failedToConnectToServer = true;
			}
		}

		String username = cred.getUsername();
		if (JTextUtil.IsNullOrEmpty(username)) {
			username = getDefaultUserName(handle);
		}

		// Masking comes after every use of the real credential in this method, so the JSON below
		// holds PASSWORD for any saved credential.
		cred = replacePassword(cred);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("url", cred.getUrl());
		jsonObject.put("serverType", cred.getServerType());
		jsonObject.put("userId", userId);
		jsonObject.put("username", username);
		jsonObject.put("password", cred.getPassword());
		jsonObject.put("allowSnSiteSelection", getBooleanConfigProperty("allowSnSiteSelection"));

		if (!failedToConnectToServer) {
			jsonObject.put("profileViewUrl", profileViewUrl);
			jsonObject.put("profilePhotoUrl", profilePhotoUrl);
			jsonObject.put("sameUser", sameUser);
		}
		return jsonObject.toString(false);
	}

	/**
	 * Fetches the complete contributor item and returns its email address, or null when it has
	 * none.
	 */
	private String getDefaultUserName(IAuditableHandle handle) throws TeamRepositoryException {
		String username = null;
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		IContributor contributor = (IContributor) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		String emailAddress = contributor.getEmailAddress();
		if (!JTextUtil.IsNullOrEmpty(emailAddress)) {
			username = emailAddress;
		}
		return username;
	}

	/**
	 * An unsaved credential is returned unchanged. For a saved one, the password is set to
	 * PASSWORD on its working copy (obtained first if cred is not one), and that object is
	 * returned.
	 */
	private SocialSiteCredential replacePassword(SocialSiteCredential cred) {
		if (!cred.isNewItem()) {
			if (!cred.isWorkingCopy()) {
				cred = (SocialSiteCredential) cred.getWorkingCopy();
			}
			cred.setPassword(PASSWORD);
		}
		return cred;
	}

	/**
	 * Saves or deletes the contributor's site credential. If url, username and password are all
	 * empty, any stored credential is deleted and null is returned. Otherwise it updates the
	 * fields and clears the server cache. It then connects to the site to learn the user id and
	 * URL the site reports, saves the credential and returns it with the password masked. A
	 * connection failure throws before anything is saved.
	 */
	public SocialSiteCredential postSocialSiteCredential(ParmsPostCredential params) throws TeamRepositoryException {
		IAuditableHandle handle = (IAuditableHandle) IContributor.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.uuid), null);

		SocialSiteCredential cred = null;
		if (JTextUtil.IsNullOrEmpty(params.url) && JTextUtil.IsNullOrEmpty(params.username)
				&& JTextUtil.IsNullOrEmpty(params.password)) {
			// delete browser connection (Credential) from repo
			cred = getSocialSiteCredentialByContributor(handle, false);
			if (cred != null) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				itemService.deleteItem(cred);
			}
			return null;
		}

		cred = getSocialSiteCredentialByContributor(handle, true);
		// The URL is normalized before it is stored, so the same site given in different forms is
		// saved in one form.
		cred.setUrl(JTextUtil.normalizeUrl(params.url));
		cred.setServerType(params.serverType);
		cred.setUsername(params.username);
		// A client that sends back the "[PASSWORD]" it got from getSocialSiteCredential keeps the
		// encrypted password already stored; any other value, an empty one included, is encrypted
		// and replaces it.
		if (!PASSWORD.equals(params.password)) {
			cred.setPassword(Crypto.encrypt(params.password));
		}
		// The server cache is cleared before createSite(cred) below opens a connection with the
		// updated settings.
		synchronized (_perSNServerCache) {
			_perSNServerCache.clear(); // done after the credential has been updated above
		}
        ISocialSite site = createSite(cred);
        try {
	        UserProfileManager upm = (UserProfileManager) site.getInterface(UserProfileManager.class);
	        upm.clearProfileService();
	        
	        // The user id and URL are overwritten with the values the site reports for the
	        // logged-in user, so the stored values match the site.
	        cred.setUserId(site.getConnectionInfo2().getLoggedInUserId());
	        cred.setUrl(site.getConnectionInfo2().getUrl());
        	synchronized (_perUserCache) {
        		// Only the cache entry for this user id is removed; an empty id leaves the
        		// per-user cache as it is.
        		if ( !JTextUtil.IsNullOrEmpty(cred.getUserId())  ) {
        			_perUserCache.remove( cred.getUserId() );
        		}
        	}	        
        } catch ( Exception e ) {
        	throw new TeamRepositoryException(Messages.SocialServiceBase_FailedConnect, e);
        }
		
		// new credential store initial blank value in RecentPostConfiguration attr.
		cred.setRecentPostConfiguration("");
		// The credential is saved in the public context.
		cred.setContextId(IContext.PUBLIC);
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// saveItem returns the stored item, which is masked before it leaves the service.
		return replacePassword((SocialSiteCredential) itemService.saveItem(cred));
	}

	/**
	 * Parses createArguments as JSON into OperationArguments and asks the logged-in user's site to
	 * create parms.newEntry there; any failure is logged and wrapped.
	 */
	public void postCreateListEntry(ParmsCreateListEntry parms) throws TeamRepositoryException {
		try {
			ISocialSite site = createSite();
			site.createListEntry(getOperationArgsFromJson(parms.createArguments), parms.newEntry);
		} catch (Exception e) {
			SocialLogger.instance().debug("Social networking exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Deletes the entry named by deleteArguments. HTTP 403 or 405 becomes a no-permission message,
	 * 404 counts as success because the entry is already gone, and other failures are wrapped.
	 */
	public void postDeleteListEntry(ParmsDeleteListEntry parms) throws TeamRepositoryException {
		try {
			ISocialSite site = createSite();

			site.deleteListEntry(getOperationArgsFromJson(parms.deleteArguments));
		} catch (Exception e) {
			SocialLogger.instance().debug("Social networking exception", e); //$NON-NLS-1$
			if (e instanceof WebHttpException) { 
				WebHttpException whe = (WebHttpException)e;
				int statusCode = whe.getStatusCode();

				if (statusCode == 403 || statusCode == 405) {
					// No permissions, so cannot perform the operation.
					throw new TeamRepositoryException(Messages.SocialRestService_NoPermissionsForOperation, whe);
				} else if (statusCode == 404) {
					// The entry is already gone, nothing to do.
					return;
				}
				// Some other error occurred so fall out to rethrow the exception.
			}
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Reads listId, path and entryId from a JSON object; the values are cast to String. The reader
	 * is closed whether parsing succeeds or fails.
	 */
	private OperationArguments getOperationArgsFromJson(final String arguments) throws IOException {
		StringReader sr = null;
		try {
			sr = new StringReader(arguments);
			JSONObject jsObj = JSONObject.parse(sr);
			OperationArguments operationArgs = new OperationArguments();
			operationArgs.listId = (String) jsObj.get("listId");
			operationArgs.path = (String) jsObj.get("path");
			operationArgs.entryId = (String) jsObj.get("entryId");
			return operationArgs;
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	/**
	 * Returns the project area's linked community as a ListEntry, or null when none is stored. It
	 * first builds a minimal entry from the stored title and view URL, then replaces it with full
	 * details fetched from the community's own server. If that fetch fails, the minimal entry is
	 * kept and EXCEPTION_MSG is added to it.
	 */
	public ListEntry getLinkedCommunity(ParmsGetCommunity parms) throws TeamRepositoryException {
		IAuditableHandle handle = createProcessAreaHandle(parms.uuid);
		LinkedCommunity row = getLinkedCommunity(handle, false);
		ListEntry linkedComm = null;
		if (row != null) {
			try {
				linkedComm = SocialFactory.eINSTANCE.createListEntry();
				linkedComm.setTitle(row.getTitle());
				linkedComm.setUrl(row.getViewUrl());

				// construct linked community details
				String entryUri = row.getEntryUri();
				ISocialSite site = this.createSite(row.getServerUrl());
				IListEntry master = site.getListEntry(entryUri);
				// The entry is replaced only after getListEntry succeeds, so on failure linkedComm
				// still holds the minimal entry the catch block adds to.
				linkedComm = constructListEntry(master);
			} catch (Exception e) {
				if(e instanceof WebHttpException){
					WebHttpException whe = (WebHttpException)e;
					int statusCode = whe.getStatusCode();
					// 401 is reported with a fixed bad-credentials message rather than the HTTP
					// error text.
					if(statusCode == 401){
						//set bad credentials error message
						final String msg = Messages.SocialRestService_BadProjectCommunityCredentials;
						addProperty(linkedComm, EXCEPTION_MSG, msg);
					}else{
						addProperty(linkedComm, EXCEPTION_MSG, whe.getMessage());
					}
				}else{
					addProperty(linkedComm, EXCEPTION_MSG, e.getMessage());
				}
			}
		}
		return linkedComm;
	}

	/**
	 * Creates or updates the project area's community link and records the logged-in user's site
	 * URL as its server. That URL is what getInitialInfo later compares with the user's own site.
	 * After saving, it passes the project area and the authenticated contributor to
	 * asyncAddProjectMembersToCommunity.
	 */
	public void postLinkedCommunity(ParmsPostLinkedCommunity parms) throws TeamRepositoryException {
		IProjectAreaHandle handle = createProcessAreaHandle(parms.uuid);
		LinkedCommunity row = getLinkedCommunity(handle, true);
		row.setEntryUri(parms.entryUri);
		row.setTitle(parms.title);
		row.setViewUrl(parms.viewUrl);
		row.setServerUrl(getLoggedInUserCredentials().getUrl());
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		itemService.saveItem(row);
		asyncAddProjectMembersToCommunity(handle, getAuthenticatedContributor());
	}

	/**
	 * Builds an unfetched project-area handle from a UUID string; the string goes straight to
	 * UUID.valueOf.
	 */
	private IProjectAreaHandle createProcessAreaHandle(final String uuid) {
		return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
	}

	/**
	 * Completes the user fields with fillCompleteUserInfo, then uses getList to fetch up to 10
	 * entries of the MyStatusUpdates view of the profiles list for that user. An extra entry that
	 * holds only contributorUserId as its id is added as the last entry.
	 */
	public ListPage getUpdates(ParmsGetUpdates params) throws TeamRepositoryException {
		fillCompleteUserInfo(params);
		SocialLogger.instance().debug(System.currentTimeMillis() + " entering getUpdates (Upates tab in B.C)");
		ListPage res = null;
		ParmsGetList parms = new ParmsGetList();
		parms.count = 10;
		parms.listId = "com.ibm.social.list.profiles";
		parms.searchMethodId = "name";
		parms.viewId = "MyStatusUpdates";
		parms.retrieveEntries = new Boolean(true);
		parms.retrieveTags = new Boolean(false);
		parms.userId = params.userId;
		parms.userEmail = params.email;
		parms.cacheLifeTimeMinutes = params.cacheLifeTimeMinutes;
		res = getList(parms);
		// Append an extra entry whose id carries the contributor's user id.
		ListEntry entryContribUserId = SocialFactory.eINSTANCE.createListEntry();
		entryContribUserId.setId(params.contributorUserId);
		res.getEntries().add(entryContribUserId);

		return res;
	}

	/**
	 * Looks up a single profile by user id, or by email when there is no user id, after
	 * fillCompleteUserInfo completes them. It returns null when neither is available, or when the
	 * lookup fails and isQuiet is true. An empty result, or a WebHttpException as the root cause
	 * of the failure, is reported as the user not being mapped to the social network.
	 */
	public ListEntry getProfile(ParmsGetCredential params) throws TeamRepositoryException {
		SocialLogger.instance().debug(System.currentTimeMillis() + " entering getProfile");
		fillCompleteUserInfo(params);
		String searchTerm = "";
		String searchMethodId = "";
		if (!JTextUtil.IsNullOrEmpty(params.userId)) {
			searchTerm = params.userId;
			searchMethodId = "userid";
		} else if (!JTextUtil.IsNullOrEmpty(params.email)) {
			searchTerm = params.email;
			searchMethodId = "email";
		}
		ListEntry profileEntry = null;
		if (!JTextUtil.IsNullOrEmpty(searchTerm)) {
			ParmsGetList parms = new ParmsGetList();
			parms.listId = "com.ibm.social.list.profiles";
			parms.viewId = "com.ibm.social.view.default";
			parms.searchTerm = searchTerm;
			parms.searchMethodId = searchMethodId;
			parms.retrieveTags = false;
			parms.retrieveEntries = true;
			parms.count = 1;
			// The extraArgs value is passed to the site unchanged as the query's extra arguments.
			parms.extraArgs = "getuserprofile";
			parms.cacheLifeTimeMinutes = params.cacheLifeTimeMinutes;
			List entries = null;
			try {
				entries = getList(parms).getEntries();
			} catch (TeamRepositoryException e) {
				if (params != null && params.isQuiet == true) {
					return null;
				}
				// getList wraps the site failure, so the first cause is that wrapped exception and
				// its own cause is checked for a WebHttpException.
				Throwable rootCause = e.getCause().getCause();
				if (rootCause != null && ( rootCause instanceof WebHttpException ) ) {
					throw new TeamRepositoryException(Messages.SocialRestService_UserNotMappedToSocialNetwork, e);
				} else {
					// for other errors throw the original exception
					throw e;
				}
			}
			if (!entries.isEmpty()) {
				profileEntry = (ListEntry) entries.get(0);
			} else {
				throw new TeamRepositoryException(Messages.SocialRestService_UserNotMappedToSocialNetwork);
			}
		}
		SocialLogger.instance().debug(System.currentTimeMillis() + " exiting getProfile (L.C time)");
		return profileEntry;
	}

	/**
	 * Fetches one entry by URI from the logged-in user's site and converts it; failures, including
	 * a failed connection, are wrapped, but a failure in createSite itself is thrown as it is.
	 */
	public ListEntry getListEntry(ParmsGetListEntry params) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			IListEntry master = site.getListEntry(params.entryUri);
			ListEntry profile = constructListEntry(master);
			return profile;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void postStatus(ParmsPostStatus parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			UserProfileManager upm = (UserProfileManager) site.getInterface(UserProfileManager.class);
			upm.updateStatus(parms.content);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void postInviteColleague(ParmsPostInviteColleague parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			UserProfileManager upm = (UserProfileManager) site.getInterface(UserProfileManager.class);
			upm.inviteColleague(parms.userId);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Splits on commas with StringTokenizer, which drops empty tokens and keeps spaces: "a,,b"
	 * gives ["a","b"] and "a, b" gives ["a"," b"].
	 */
	private String[] parseTags(String commaDelimitedTags) {
		List<String> tagsList = new ArrayList<String>();
		StringTokenizer tok = new StringTokenizer(commaDelimitedTags, ",");
		while (tok.hasMoreTokens()) {
			tagsList.add(tok.nextToken());
		}
		String[] tags = new String[tagsList.size()];
		tagsList.toArray(tags);
		return tags;
	}

	/**
	 * Creates a community from title, access level, description and comma-separated tags. HTTP 409
	 * is reported as "AlreadyExists" so the client can detect a duplicate; other failures are
	 * wrapped.
	 */
	public ListEntry postCreateCommunity(ParmsPostCreateCommunity parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			ICommunityManager icm = (ICommunityManager) site.getInterface(ICommunityManager.class);
			IListEntry master = icm.createCommunity(parms.title, parms.accessLevel, parms.description,
					parseTags(parms.tags));
			return constructListEntry(master);
		} catch (Exception e) {
			if (e instanceof WebHttpException) {
				WebHttpException whe = (WebHttpException) e;
				int statusCode = whe.getStatusCode();
				if (statusCode == 409) {
					throw new TeamRepositoryException("AlreadyExists", e);
				}
			}
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Creates an activity with title, due date, description and parsed tags, and returns it
	 * converted to a model entry.
	 */
	public ListEntry postCreateActivity(ParmsPostCreateActivity parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			IActivityManager iam = (IActivityManager) site.getInterface(IActivityManager.class);
			IListEntry master = iam.createActivity(parms.title, parms.dueDate, parms.description, parseTags(parms.tags));
			return constructListEntry(master);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Every failure here is reported as "ServiceUnavailable", with the original exception kept as
	 * the cause.
	 */
	public ListEntry postCreateDiscussionForumTopic(ParmsPostCreateDiscussionForumTopic parms)
			throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			ICommunityManager icm = (ICommunityManager) site.getInterface(ICommunityManager.class);
			IListEntry master = icm.createDiscussionForumTopic(parms.uri, parms.title, parms.content);
			return constructListEntry(master);
		} catch (Exception e) {
			throw new TeamRepositoryException("ServiceUnavailable", e);
		}
	}

	/**
	 * Like the forum topic method: creates a blog entry under parms.uri and reports every failure
	 * as "ServiceUnavailable".
	 */
	public ListEntry postCreateBlogEntry(ParmsPostCreateBlogEntry parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			IBlogManager ibm = (IBlogManager) site.getInterface(IBlogManager.class);
			IListEntry master = ibm.createBlogEntry(parms.uri, parms.title, parms.content);
			return constructListEntry(master);
		} catch (Exception e) {
			throw new TeamRepositoryException("ServiceUnavailable", e);
		}
	}

	/**
	 * Clears the site's own cache, then the server cache and the per-user cache, each under its
	 * own lock. If the site call fails, the shared caches are left as they are.
	 */
	public void getClearCache() throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			site.clearCache();
			synchronized (_perSNServerCache) {
				_perSNServerCache.clear();
			}
			synchronized (_perUserCache) {
				_perUserCache.clear();
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}	
	
	
	/**
	 * Stores the client's recent-post configuration JSON on a working copy of the logged-in user's
	 * credential; postSocialSiteCredential resets this value to an empty string.
	 */
	public void postRecentPostConfiguration(ParmsRecentPostConfiguration parms) throws TeamRepositoryException {
		SocialSiteCredential cred = (SocialSiteCredential) getLoggedInUserCredentials().getWorkingCopy();
		cred.setRecentPostConfiguration(parms.configurationJson);
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		itemService.saveItem(cred);
	}
	
	public void postToggleTodo(ParmsPostToggleTodo parms) throws TeamRepositoryException {
		ISocialSite site = createSite();
		try {
			IActivityManager iam = (IActivityManager) site.getInterface(IActivityManager.class);
			iam.toggleTodo(parms.todoId);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}	
	
	@Override
	public String getWikiPreviewMarkup(ParmsGetWikiPreviewMarkup params) throws TeamRepositoryException {
		ISocialSite site = createSite();
		IWikiManager iwm = (IWikiManager)site.getInterface(IWikiManager.class);
		try {
			return iwm.getWikiPreviewMarkup(params.htmlFeedUri);
		} catch (Exception e) { 
			if (e instanceof WebHttpException) { 
				WebHttpException whe = (WebHttpException)e;
				int statusCode = whe.getStatusCode();
	
				if (statusCode == 403) {
					// Forbidden: retry with the HTML URL instead of the feed URI.
					try {
						return iwm.getWikiPreviewMarkup(params.htmlUrl);
					} catch (Exception e2) {
						throw new TeamRepositoryException(e2);
					}
				}
			}
			throw new TeamRepositoryException(e);
		}
	}

}
