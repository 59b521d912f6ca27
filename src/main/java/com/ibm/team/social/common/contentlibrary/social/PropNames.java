package com.ibm.team.social.common.contentlibrary.social;

/**
 * PropNames (Properties Names) contains everything that is needed to use and bind to values that are specific
 * to the provided IContent List schema used by the Team Task Repository for working with
 * social content.
 */
public class PropNames {
	// --- *service base* Property Values ---- // 
	// the essentials
	public static final String PROP_ID		= "id";
	/**
	 * PROP_ID, PROP_URL and PROP_TITLE equal the literal keys ListEntryBase reads in getId, getUrl
	 * and getTitle. Changing these values breaks those getters for entries built with the
	 * constants.
	 */
	public static final String PROP_URL	= "url";
	public static final String PROP_TITLE	= "title";
	
	
	// List entry URL - can be thought of as readOnly docs.
	public static final String PROP_ENTRY_URI = "entryUri";
	public static final String PROP_FEED_URI = "feedUri";
	public static final String PROP_POST_URI = "postUri";
	
	// `Profiles` specific
	public static final String PROP_UUID = "uuid"; 
	public static final String PROP_PROFILE_VIEW_URL = "profileViewUrl";
	public static final String PROP_PROFILE_PHOTO_URL = "profilePhotoUrl";
	
	// -- participation -- //
	// how a site should see information
	public static final String PROP_AUTHOR = "author"; // service only contains two pieces of info (email & id) ....
	public static final String PROP_CONTRIBUTOR = "contributor";
	// db model needs to create sub-classes (derived from property type string) for varius kind of user ids
	public static final String PROP_POSTFIX_ID = "Id";
	/**
	 * The postfixes concatenate with participation names. For example, PROP_AUTHOR +
	 * PROP_POSTFIX_ID gives "authorId", and PROP_CONTRIBUTOR + PROP_POSTFIX_EMAIL gives
	 * "contributorEmail".
	 */
	public static final String PROP_POSTFIX_EMAIL = "Email";
	// TODO: social site should probably return always email, tracking devs think about ids ...
	
	// --- UI Property Values ---- //
	// extensions to the service
	public static final String PROP_TYPE = "type";
	
	// TODO: rename listType to subtype
	public static final String PROP_LIST_TYPE = "listType"; // examples could be for files, whether it's a video
	/**
	 * PROP_LIST_TYPE and PROP_SUB_TYPE are separate keys. A value stored under one is not visible
	 * under the other.
	 */
	public static final String PROP_SUB_TYPE = "subType";
	
	public static final String PROP_SUMMARY = "summary";
	public static final String PROP_CONTENT = "content";//"bookmark"=content
	
	public static final String PROP_PUBLISHED = "published";
	/**
	 * Each date has two keys, PROP_PUBLISHED with PROP_PUBLISHED_TIME_STAMP and PROP_UPDATED with
	 * PROP_UPDATED_TIME_STAMP. They are distinct entries in the property map.
	 */
	public static final String PROP_PUBLISHED_TIME_STAMP = "publishedTimeStamp";
	
	public static final String PROP_UPDATED = "updated";
	public static final String PROP_UPDATED_TIME_STAMP= "updatedTimeStamp";
	
	public static final String PROP_TAGS = "tags";
	
	// -- various icon/picture specific -- //
	public static final String PROP_IMAGE = "image";
	/**
	 * Keys are matched case-sensitively by the HashMap in ListEntryBase, so "vCard" must be used
	 * exactly as written.
	 */
	public static final String PROP_VCARD = "vCard";
	public static final String PROP_VCARD_URL = "vCardUrl";
	
	public final static String PROP_ACTIVITIES_URL = "activitiesUrl";
	public final static String PROP_PROFILE_URL = "profileUrl";
	public final static String PROP_BOOKMARKS_URL = "bookmarksUrl";
	public final static String PROP_COMMUNITIES_URL = "communitiesUrl";
	public final static String PROP_FILES_URL = "filesUrl";
	public final static String PROP_WIKIS_URL = "wikisUrl";
	public final static String PROP_BLOGS_URL = "blogsUrl";
	
	/**
	 * These keys end in "Uri" while the group above ends in "Url". The suffix is part of the key
	 * and must match exactly.
	 */
	public final static String PROP_STATUS_URI = "statusUri";
	public final static String PROP_COLLEAGUE_URI = "colleagueUri";
	
	
	
	// ---- db properties ... ----//
	public static final String PROP_LOCAL_TIME = "localTime";
	public static final String PROP_TIMEZONE = "timeZone";

	// ---- geographic information
	public static final String PROP_COUNTRY = "country";

	public static final String PROP_ICON = "icon";
	public static final String PROP_PERMISSIONS = "permissions"; 
	public static final String PROP_CHILDREN_URI = "childrenUri";
	public static final String PROP_FLAGS = "flags";
	public static final String PROP_DUE_DATE_TIME_STAMP = "dueDateTimeStamp";
	
	// --- bookmarks
	public static final String PROP_COMMENTS_COUNT = "commentsCount";
	public static final String PROP_VISITS_COUNT ="visitsCount";
	
	
	// --- files
	public static final String PROP_CONTAINER_ID = "containerId";
	public static final String PROP_FILE_ENTRY_TYPE ="fileEntryType";
	public static final String PROP_DOCUMENT = "document";
	public static final String PROP_COLLECTION = "collection";
	public static final String PROP_COLLECTION_UUID = "collectionUuid";
	public static final String PROP_DOWNLOAD_LINK = "downloadLink";
	public static final String PROP_SIZE_IN_BYTES ="sizeInBytes";
	public static final String PROP_VISIBILITY ="visibility";
	
	public static final String PROP_NUMBER_OF_FILES ="numberOfFiles";
	public static final String PROP_NUMBER_OF_DOWNLOADS ="numberOfDownloads";
	public static final String PROP_NUMBER_OF_SHARES ="numberOfShares";
	public static final String PROP_ICON_NAME = "iconName";
	
	// --- communities ---
	public static final String PROP_MEMBER_COUNT = "memberCount";
	public static final String PROP_COMMUNITY_TYPE = "communityType";
	public static final String PROP_MEMBERS_URI = "membersUri";
	public static final String PROP_DISCUSSION_FORUM_URI = "discussionForumUri";
	public static final String PROP_COMMUNITY_ID = "communityId";
	
	public static final String PROP_HTML_FEED_URI = "htmlFeedUri";
	public static final String PROP_HTML_URL = "htmlUrl";

	
	public static final String PROP_NEWS = "news";
	public static final String PROP_COMMENT_ENTRIES = "commentEntries";
	
	
}
