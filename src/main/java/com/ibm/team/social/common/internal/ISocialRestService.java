package com.ibm.team.social.common.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;

/**
 * The social rest service API.
 */
public interface ISocialRestService extends ITeamModelledRestService {

	/**
	 * Information about the supported social REST services
	 */
	final class ParmsGetCommunity implements IParameterWrapper {
		/** uuid of the social site to be queried */
		public String uuid;
		/** Include community details? */
		public Boolean communityDetails;
		/** true if errors should not be logged */
		public Boolean isQuiet;
	}

	/**
	 * Returns the initial info for the social site named by p.uuid. Its Boolean fields are
	 * objects, not primitives, so either may be absent.
	 */
	InitialInfo getInitialInfo(ParmsGetCommunity p) throws TeamRepositoryException;

	/**
	 * The int fields start, count and cacheLifeTimeMinutes hold 0 when a caller leaves them unset,
	 * so 0 is how "not set" arrives here. The Boolean fields can instead be null as well as true
	 * or false.
	 */
	final class ParmsGetList implements IParameterWrapper {
		/** String identifying the list type */
		public String listId;
		/** Optional string identifying the view to use */
		public String viewId;
		/** Search term */
		public String searchTerm;
		/** Search tag */
		public String tag;
		/** Search method id */
		public String searchMethodId;
		/** Search extra args */
		public String extraArgs;
		/** true if tags should be fetched */
		public Boolean retrieveTags;
		/** true if entries should be fetched */
		public Boolean retrieveEntries;
		/** Query page parameter: first record */
		public int start;
		/** Query page parameter: max entries */
		public int count;
		/** How long results can be cached in minutes, default if not set */
		public int cacheLifeTimeMinutes;
		/** User who is executing the request */
		public String userId;
		/** Email Address of the user executing the request */
		public String userEmail;
	}

	/**
	 * Returns the entries that match the specified search term and Tag
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListPage getList(ParmsGetList p) throws TeamRepositoryException;

	/**
	 * Returns a test String of all bundles containing views extension points
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	String getTestListsViews(ParmsGetList p) throws TeamRepositoryException;

	/**
	 * Not final, unlike the other parameter classes, because ParmsGetUpdates extends it. Making it
	 * final would break that subclass.
	 */
	class ParmsGetCredential implements IParameterWrapper {
		/** uuid of the contributor to be queried */
		public String contributorUuid;
		/** userId of the contributor to be queried */
		public String contributorUserId;
		/** userId of person who is performing the user profile query */
		public String userId;
		/** email of person who is performing the user profile query */
		public String email;
		/** How long results can be cached in minutes, default if not set */
		public int cacheLifeTimeMinutes;
		/** true if returning errors as strings */
		public Boolean isQuiet;
	}

	/**
	 * returns a list entry representing basic information about the member.
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry getProfile(ParmsGetCredential p) throws TeamRepositoryException;

	/**
	 * returns a JSON object representing the social site credentials belonging the
	 * specified contributor.
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	String getSocialSiteCredential(ParmsGetCredential p) throws TeamRepositoryException;

	/**
	 * A single uri selects the entry; no paging or search fields apply.
	 */
	final class ParmsGetListEntry implements IParameterWrapper {
		/** The lookup selector */
		public String entryUri;
	}

	/**
	 * returns the list entry denoted by entryUri.
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry getListEntry(ParmsGetListEntry p) throws TeamRepositoryException;

	/**
	 * The uuid names the configuration to create or update. The other three fields correspond to
	 * the entry uri, title and view url attributes of LinkedCommunity.
	 */
	final class ParmsPostLinkedCommunity implements IParameterWrapper {
		/** uuid of the linked community configuration */
		public String uuid;
		/** entry uri returned from community creation */
		public String entryUri;
		/** title of the configuration */
		public String title;
		/** view url of the configuration */
		public String viewUrl;
	}

	/**
	 * Creates or updates a server side linked community configuration
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	void postLinkedCommunity(ParmsPostLinkedCommunity p) throws TeamRepositoryException;

	/**
	 * The same parameter shape serves creating, verifying and updating a credential. The server
	 * type is a plain string with no fixed set of values here.
	 */
	final class ParmsPostCredential implements IParameterWrapper {
		/** uuid of the contributor to be queried */
		public String uuid;
		/** Social Site Server URL */
		public String url;
		/** Social Site user name */
		public String username;
		/** Social Site password */
		public String password;
		/** Social Site server type */
		public String serverType;
	}

	/**
	 * Creates, verifies or updates a social site credential and returns the
	 * SocialSiteCredential JSON representing the result or an error object
	 * if something goes wrong.
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	SocialSiteCredential postSocialSiteCredential(ParmsPostCredential p) throws TeamRepositoryException;

	/**
	 * Both the arguments and the new entry arrive as strings, so nothing is parsed or checked at
	 * this layer.
	 */
	final class ParmsCreateListEntry implements IParameterWrapper {
		/** Arguments */
		public String createArguments;
		/** The new entry JSON */
		public String newEntry;
	}

	/**
	 * Creates a new list entry
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	void postCreateListEntry(ParmsCreateListEntry p) throws TeamRepositoryException;

	/**
	 * Only one string identifies what to delete; there is no separate entry uri field.
	 */
	final class ParmsDeleteListEntry implements IParameterWrapper {
		/** Arguments */
		public String deleteArguments;
	}

	/**
	 * Deletes an existing list entry
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */

	void postDeleteListEntry(ParmsDeleteListEntry p) throws TeamRepositoryException;

	final class ParmsPostStatus implements IParameterWrapper {
		/** A string representing the status update message */
		public String content;
	}

	/**
	 * Creates a status update based on the supplied information
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	void postStatus(ParmsPostStatus p) throws TeamRepositoryException;

	final class ParmsPostInviteColleague implements IParameterWrapper {
		/** A string representing the user to be invited */
		public String userId;
	}

	/**
	 * Invites a colleague to the project's community
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	void postInviteColleague(ParmsPostInviteColleague p) throws TeamRepositoryException;

	final class ParmsPostCreateCommunity implements IParameterWrapper {
		/** Title of the new community */
		public String title;
		/**
		 * Passed through as a plain string; this type fixes no set of allowed values.
		 */
		public String accessLevel;
		/** Description of the new community */
		public String description;
		/** Tags of the new community */
		public String tags;
	}

	/**
	 * Creates a community, returns a list entry of the new community
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry postCreateCommunity(ParmsPostCreateCommunity p) throws TeamRepositoryException;

	/**
	 * The due date is a string, so its format is not checked by this type.
	 */
	final class ParmsPostCreateActivity implements IParameterWrapper {
		/** Title of the new activity */
		public String title;
		/** A string representing the due date */
		public String dueDate;
		/** Description of the new activity */
		public String description;
		/** Tags of the new activity */
		public String tags;
	}

	/**
	 * Creates an activity, returns a list entry of the new activity
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry postCreateActivity(ParmsPostCreateActivity p) throws TeamRepositoryException;

	/**
	 * Same fields as ParmsPostCreateBlogEntry, but the two are separate types and each create
	 * method accepts only its own.
	 */
	final class ParmsPostCreateDiscussionForumTopic implements IParameterWrapper {
		/** A string representing the newly created uri */
		public String uri;
		/** A string representing the newly created topic */
		public String title;
		/** A string representing the newly created content */
		public String content;
	}

	/**
	 * Creates a discussion forum topic, returns a list entry of the new topic
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry postCreateDiscussionForumTopic(ParmsPostCreateDiscussionForumTopic p) throws TeamRepositoryException;

	final class ParmsPostCreateBlogEntry implements IParameterWrapper {
		/** A string representing the newly created uri */
		public String uri;
		/** A string representing the newly created topic */
		public String title;
		/** A string representing the newly created content */
		public String content;
	}

	/**
	 * Creates a blog entry, returns a list entry of the new blog entry
	 *
	 * @param p object encapsulating the input arguments in the following fields
	 * @throws TeamRepositoryException
	 */
	ListEntry postCreateBlogEntry(ParmsPostCreateBlogEntry p) throws TeamRepositoryException;

	/**
	 * The whole array of configuration objects travels as one JSON string, not as a list.
	 */
	final class ParmsRecentPostConfiguration implements IParameterWrapper {
		/** An array of JSON objects representing recent post configuration */
		public String configurationJson;
	}

	/**
	 * Store the recent post configuration server side
	 *
	 * @param p object encapsulating the configuration
	 * @throws TeamRepositoryException
	 */
	void postRecentPostConfiguration(ParmsRecentPostConfiguration p) throws TeamRepositoryException;

	/**
	 * Clears the social content cache
	 *
	 * @throws TeamRepositoryException
	 */
	void getClearCache() throws TeamRepositoryException;

	/**
	 * Inherits every credential field, so getUpdates receives the contributor, requester and cache
	 * settings in addition to the cookies string.
	 */
	final class ParmsGetUpdates extends ParmsGetCredential {
		/** A map of user cookies */
		public String cookies;
	}

	/**
	 * Retrieve updates
	 *
	 * @param p object encapsulating the input arguments
	 * @throws TeamRepositoryException
	 */
	ListPage getUpdates(ParmsGetUpdates p) throws TeamRepositoryException;

	final class ParmsPostToggleTodo implements IParameterWrapper {
		public String todoId;	// todo id from the content
	}

	/**
	 * Toggle TODO between completed and incomplete status
	 *
	 * @param p object encapsulating todo id
	 * @throws TeamRepositoryException
	 */
	void postToggleTodo(ParmsPostToggleTodo p) throws TeamRepositoryException;


	/**
	 * Carries two URLs for one preview: a feed URI and the HTML URL it was derived from.
	 */
	final class ParmsGetWikiPreviewMarkup implements IParameterWrapper {
		/**
		 * The preview URLs to be formatted
		 */
		public String htmlFeedUri; // Feed URI for HTML feed
		public String htmlUrl; // Original HTML URL
	}

	/**
	 * Retrieve HTML suitable for wiki preview
	 *
	 * @param p parameter object
	 * @throws TeamRepositoryException
	 */
	String getWikiPreviewMarkup(ParmsGetWikiPreviewMarkup p) throws TeamRepositoryException;

	/**
	 * Takes repository handles rather than a parameter wrapper and declares no checked exception,
	 * so a failure cannot reach the caller as a TeamRepositoryException.
	 */
	void asyncAddProjectMembersToCommunity(IProcessAreaHandle projectHandle, IContributorHandle contributorHandle);

	/**
	 * Throws TeamRepositoryException, so callers must handle failure when a site cannot be
	 * created.
	 */
	public ISocialSite createSite() throws TeamRepositoryException;
	/**
	 * Takes no parameter object, unlike getSocialSiteCredential, which needs a contributor to be
	 * named.
	 */
	SocialSiteCredential getLoggedInUserCredentials() throws TeamRepositoryException;

	boolean toggleFaultInjection();
}
