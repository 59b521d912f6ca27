/*
 * Collects shared helpers for this package. The main one maps an Atom entry to a typed list entry
 * by its sn/type category term, then adds derived properties such as feed URLs and profile URLs
 * through the site's manager interfaces and LCSite's connector. It also holds the string constants
 * for entry types, namespaces and feature names. The remaining helpers build user query arguments,
 * map list ids to feature titles, trim trailing slashes and parse numbers and Atom dates into
 * one-element output arrays.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.UserProfileManager;
import com.ibm.team.social.common.contentlibrary.social.IBlogManager;
import com.ibm.team.social.common.contentlibrary.social.ICommunityManager;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.xml.AtomDate;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

import java.util.Date;

public class LCUtil
{
	/**
	 * Values compared against an entry's sn/type category term or against the list entry type
	 * passed by callers.
	 */
	public final static String TYPE_SEARCH = "search";
	public final static String TYPE_ACTIVITY = "activity";
	public final static String TYPE_ENTRY = "entry";		// for profile, this is a status update
	public final static String TYPE_ACTIVITY_SECTION = "section";
	public final static String TYPE_ACTIVITY_REPLY = "reply";
	public final static String TYPE_ACTIVITY_EMAIL = "email";
	public final static String TYPE_COMMUNITY_ACTIVITY = "community_activity";
	public final static String TYPE_TODO = "todo";
	public final static String TYPE_BLOGPOST = "blogpost";
	public final static String TYPE_BOOKMARK = "bookmark";
	public final static String TYPE_PROFILE = "profile";
	public final static String TYPE_PROFILE_SERVICE = "profileService";
	public final static String TYPE_MY_BLOG = "myBlog";
	public final static String TYPE_COMMUNITY = "community";
	public final static String TYPE_SERVICECONFIG = "service-config";
	public final static String TYPE_FILE = "file";
	public final static String TYPE_WIKI = "wiki";
	public final static String TYPE_NEWS = "news";
	
	public final static String NAMESPACE_ATOM = "http://www.w3.org/2005/Atom";
	public final static String NAMESPACE_SNX = "http://www.ibm.com/xmlns/prod/sn";
	public final static String NAMESPACE_APP = "http://www.w3.org/2007/app";
	
	public final static String USER_PROVIDED_URL_KEY = "main";
	public final static String SERVICE_CONFIGS = "serviceconfigs";
	
	// Connections features
	public final static String FEATURE_HOMEPAGE = "homepage";
	public final static String FEATURE_ACTIVITIES 	= "activities";
	public final static String FEATURE_COMMUNITIES	= "communities";
	public final static String FEATURE_PROFILES 	= "profiles";
	public final static String FEATURE_BLOGS 		= "blogs";
	public final static String FEATURE_BOOMARKS	= "dogear";
	public final static String FEATURE_NEWS		= "news";
	public final static String FEATURE_FILES		= "files";
	public final static String FEATURE_WIKIS		= "wikis";
	public final static String FEATURE_SEARCH 		= "search";
	public final static String FEATURE_MOBILE 		= "mobile";
	
	public final static String DEFAULT_BLOG_HOME_HANDLE = "homepage";

	/**
	 * Requires the entry to carry an sn/type category term and throws otherwise. The term is
	 * passed on as the list entry type.
	 */
	public static LCListEntry getListEntryObjFromXml(ISocialSite site, XmlNode xmlNode, XmlNamespaceManager nsmng) throws Exception
	{
		// A sample expression could be - {string(/Atom/entry/category[scheme=its_namespace]/@term)};
		
		XmlNode node = xmlNode.selectSingleNode("./atom:category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term", nsmng); 		
		if(node != null)
		{
			return getListEntryObjFromXml(site, xmlNode, nsmng, node.getValue());
		}
		else
		{
			throw new Exception("unknown entry type");
		}
	}
	
	// For reply entries, the original reply feed is passed as a separate parameter
	public static LCListEntry getListEntryObjFromXml(ISocialSite site, XmlNode xmlNode, XmlNamespaceManager nsmng, String listEntryType) throws Exception
	{
		String type = listEntryType;
		
		// The entry's own category term, if present, overrides the list entry type
		XmlNode node = xmlNode.selectSingleNode("./atom:category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term", nsmng);

		if(node != null)
		{
			type = node.getValue();	
		}

		LCListEntry le = null;
		// Checks run in order. "activity" is an exact match, while any type that merely contains
		// "community_activity" takes the second branch.
		if(TYPE_ACTIVITY.equals(type))
		{
			le = new LCActivityEntry(xmlNode, nsmng, type);
		}
		else if(type != null && type.indexOf(TYPE_COMMUNITY_ACTIVITY) >= 0)
		{
			le = new LCActivityEntry(xmlNode, nsmng, type, listEntryType);
		}
		else if(TYPE_TODO.equals(type))
		{
			le = new LCTodoEntry(xmlNode, nsmng, type);
		}
		else if(TYPE_ACTIVITY_SECTION.equals(type) || TYPE_ACTIVITY_REPLY.equals(type) || TYPE_ACTIVITY_EMAIL.equals(type))
		{
			le = new LCTodoEntry(xmlNode, nsmng, type, listEntryType);
		}
		else if(TYPE_ENTRY.equals(type))
		{
			// A bare "entry" type is resolved by the list it came from: an activity list gives a
			// to-do entry and a profile list gives a status update. For any other list type only a
			// warning is logged and no entry object is created here.
			if(TYPE_ACTIVITY.equals(listEntryType))
			{
				le = new LCTodoEntry(xmlNode, nsmng, type, listEntryType);
			}
			else if (TYPE_PROFILE.equals(listEntryType))
			{
				le = new LCStatusUpdateEntry(site, xmlNode, nsmng, type, listEntryType);
			}
			else
			{
				Logger.Write(LogEnum.Warning, "unknown entry type '" + type + "' with list type '" + listEntryType + "'");
			}
		}
		else if(TYPE_COMMUNITY.equals(type))
		{
			le = new LCCommunityEntry(xmlNode, nsmng);
			AddCommunityProperties((LCCommunityEntry)le, site);
		}
		else if(TYPE_SEARCH.equals(type))
		{
			le = new LCSearchEntry(xmlNode, nsmng);
		}
		else if(TYPE_BLOGPOST.equals(type))
		{
			le = new LCBlogEntry(xmlNode, nsmng, type);	
			AddBlogProperties((LCBlogEntry)le, site);
		}
		else if(TYPE_BOOKMARK.equals(type))
		{
			le = new LCBookmarkEntry(xmlNode, nsmng, type);
		}
		// a profile entry describes a user profile, it is not a status update
		else if(TYPE_PROFILE.equals(type))
		{
			le = new LCProfileEntry(xmlNode, nsmng);
			AddProfileProperties((LCProfileEntry)le, site);
		}
		else if(TYPE_FILE.equals(type))
		{
			// Casts the site to LCSite to read the connector's version, so a file entry needs a
			// non-null LCSite.
			le = new LCFileEntry(xmlNode, nsmng,type, ((LCSite)site).connector.getLCVersion());
		}
		else if(TYPE_WIKI.equals(type))
		{
			le = new LCWikiEntry(xmlNode, nsmng,type);						
		}
		else if(TYPE_NEWS.equals(type))
		{
			le = new LCNewsEntry(xmlNode, nsmng,type, listEntryType);
		}
		else if(TYPE_SERVICECONFIG.equals(type))
		{
			le = new LCServiceConfigEntry(xmlNode, nsmng,type);
		}
		else
		{
			// Any unrecognised type still yields a generic entry, and a warning is logged.
			le = new LCListEntry(xmlNode, nsmng, type);
			Logger.Write(LogEnum.Warning, "unknown entry type '" + type + "'");
		}

		// Runs after the type-specific properties, so every entry gets the author and contributor
		// profile view URLs last.
		AddCalculatedProperties(le, site);
		LogListEntry(le);
		return le;
	}

	// Hook for logging list entries; intentionally does nothing
	public static void LogListEntry(LCListEntry le)
	{
	}

	private static void AddCommunityProperties(LCCommunityEntry ce, ISocialSite site) throws Exception
	{
		ICommunityManager icm = (ICommunityManager)site.getInterface(ICommunityManager.class);
		String id = ce.getId();
		// Keeps the text after the first '='; for example, id "x=abc" gives uuid "abc". With no
		// '=', indexOf returns -1 and the whole id is kept.
		id = id.substring(id.indexOf('=') + 1);
		ce.addProperty("uuid", id);
		// The community feed URL is only added when the news feature is supported.
		if(((LCSite)site).connector.isSupportedFeature(FEATURE_NEWS))
		{
			ce.addProperty("feedUri", icm.getCommunityFeedUrl(id));
		}
	}
	
	private static void AddBlogProperties(LCBlogEntry ce, ISocialSite site)
	{
		IBlogManager ibm = (IBlogManager)site.getInterface(IBlogManager.class);
		String blogHandle = ce.getStringProperty("private_prop_handle");
		// A blog post gets a feedUri only when it carries a non-empty handle.
		if(!JTextUtil.IsNullOrEmpty(blogHandle))
			ce.addProperty("feedUri", ibm.getBlogEntriesFeedUrl(blogHandle));
	}
	
	private static void AddProfileProperties(LCProfileEntry pe, ISocialSite site) throws Exception
	{
		String contributorId = pe.getStringProperty("contributorId");
		if(!JTextUtil.IsNullOrEmpty(contributorId))
		{
			// Each URL is added only if the entry lacks it and the feature is supported. The
			// contributor id is appended without URL encoding, and nothing is added without a
			// contributor id.
			if(pe.getProperty("profileUrl") == null && ((LCSite)site).connector.isSupportedFeature(FEATURE_PROFILES))
			{
				String profileUrl = ((LCSite)site).connector.getFeatureUrl(FEATURE_PROFILES, false) + "/html/simpleSearch.do?searchFor=" + contributorId + "&searchBy=userid";
				pe.addProperty("profileUrl", profileUrl);
			}

			if(pe.getProperty("bookmarksUrl") == null && ((LCSite)site).connector.isSupportedFeature(FEATURE_BOOMARKS))
			{
				String bookmarksUrl = ((LCSite)site).connector.getFeatureUrl(FEATURE_BOOMARKS, false) + "/html?userid=" + contributorId;
				pe.addProperty("bookmarksUrl", bookmarksUrl);
			}
	
			if(pe.getProperty("communitiesUrl") == null && ((LCSite)site).connector.isSupportedFeature(FEATURE_COMMUNITIES))
			{
				String communitiesUrl = ((LCSite)site).connector.getFeatureUrl(FEATURE_COMMUNITIES, false) + "/service/html/allcommunities?userid=" + contributorId;
				pe.addProperty("communitiesUrl", communitiesUrl);
			}
			
			if(pe.getProperty("blogsUrl") == null && ((LCSite)site).connector.isSupportedFeature(FEATURE_BLOGS))
			{
				String blogsUrl = ((LCSite)site).connector.getFeatureUrl(FEATURE_BLOGS, false) + "/roller-ui/blog/" + contributorId;
				pe.addProperty("blogsUrl", blogsUrl);
			}
			
			if(pe.getProperty("activitiesUrl") == null && ((LCSite)site).connector.isSupportedFeature(FEATURE_ACTIVITIES))
			{
				String activitiesUrl = ((LCSite)site).connector.getFeatureUrl(FEATURE_ACTIVITIES, false) + "/service/html/mainpage#dashboard,myactivities,userid=" + contributorId;
				pe.addProperty("activitiesUrl", activitiesUrl);
			}
		}
	}
	
	private static void AddCalculatedProperties(LCListEntry le, ISocialSite site) throws Exception
	{
		// With no site there are no manager interfaces to ask, so no calculated properties are
		// added.
		if(site == null)
		{
			return;
		}
		
		AddViewProfileUrlProperty("author", le, site);
		AddViewProfileUrlProperty("contributor", le, site);
	}
	
	public static void AddViewProfileUrlProperty(String prefix, LCListEntry le, ISocialSite site) throws Exception
	{
    	UserProfileManager upm = (UserProfileManager)site.getInterface(UserProfileManager.class);
        // Example: prefix "author" reads authorId and authorEmail and writes
        // "authorprofileViewUrl". The property is only written when at least one of the two is
        // non-empty.
        String userId = le.getStringProperty(prefix + "Id");
        String userEmail = le.getStringProperty(prefix + "Email");
        if (!JTextUtil.IsNullOrEmpty(userId) || !JTextUtil.IsNullOrEmpty(userEmail))
		{
			le.addProperty(prefix + "profileViewUrl", upm.getProfileViewUrl(userId, userEmail));
		}
	}
	
	public static XmlNamespaceManager CreateXmlNamespaceManager(XmlDocument xml)
	{
		// Ignores the document and always returns the shared XmlNamespaceManager.Instance.
		return XmlNamespaceManager.Instance;
	}
	
	public static String getUserQueryArg(String userid, String email) throws Exception
	{
		
		// Always includes the "userid=" or "email=" key.
		return getUserQueryArg(userid, email, true);
	}
	
	/**
	 * Return User ID or E-Mail query filter string.
	 * @param userid string containing a user id
	 * @param email string containing a user e-mail
	 * @param includeKey boolean to determine if the query string should include the URL query parameter key (userid/email)
	 * @return query string to be appended to an URL to specify a user using the User ID or E-mail query parameters
	 * @throws Exception if both userid and email are null or empty
	 */
	public static String getUserQueryArg(String userid, String email, boolean includeKey) throws Exception
	{
		String qarg;

		// The user id wins over the email. For example, ("u1", "a@b", true) gives "userid=u1", and
		// (null, "a@b", false) gives "a@b".
		if(!JTextUtil.IsNullOrEmpty(userid))
		{
			qarg = (includeKey ? "userid=" : "") + userid;
		}
		else if(!JTextUtil.IsNullOrEmpty(email))
		{
			qarg = (includeKey ? "email=" : "") + email;
		}
		else
		{
			throw new Exception("At least one of userid or email should be non-null and non-empty");
		}
		return qarg;
	}
	
	public static String getFeatureTitleFromListId(String listId)
	{
		// -1.0 counts as a version below 3.0, so "com.ibm.social.list.all" maps to
		// FEATURE_HOMEPAGE here.
		return getFeatureTitleFromListId(listId, -1.0);
	}
	
	public static String getFeatureTitleFromListId(String listId, double lcVersion)
	{
		String featureTitle = null;
		if ("com.ibm.social.list.blogs".equals(listId)) 
		{
			featureTitle = FEATURE_BLOGS;
		} 
		else if ("com.ibm.social.list.profiles".equals(listId)) 
		{
			featureTitle = FEATURE_PROFILES;
		}
		else if ("com.ibm.social.list.communities".equals(listId))
		{
			featureTitle = FEATURE_COMMUNITIES;
		}
		else if ("com.ibm.social.list.activities".equals(listId))
		{
			featureTitle = FEATURE_ACTIVITIES;
		}
		else if ("com.ibm.social.list.dogear".equals(listId))
		{
			featureTitle = FEATURE_BOOMARKS;
		}
		else if ("com.ibm.social.list.files".equals(listId))
		{
			featureTitle = FEATURE_FILES;
		}
		else if ("com.ibm.social.list.wikis".equals(listId))
		{
			featureTitle = FEATURE_WIKIS;
		}
		else if ("com.ibm.social.list.files.search".equals(listId) || "com.ibm.social.list.wikis.search".equals(listId))
		{
			featureTitle = FEATURE_SEARCH;
		}
		else if ("com.ibm.social.list.news".equals(listId))
		{
			featureTitle = FEATURE_NEWS;
		} 
		else if ("com.ibm.social.list.all".equals(listId)) 
		{
			// homepage has a dual name prior to 3.0: homepage and search
			if (lcVersion >= 3.0) {
				featureTitle = FEATURE_SEARCH;
			} else {
				featureTitle = FEATURE_HOMEPAGE;
			}
		}
		else
		{
			// Any list id not matched above is rejected with an IllegalArgumentException rather
			// than returning null.
			throw new IllegalArgumentException("Failed to map listId to feature title'" + listId + "'");
		}
		return featureTitle;
	}
	
	public static String RemoveTrailingSlash(String path)
	{
		if(JTextUtil.IsNullOrEmpty(path))
		{
			// Null or empty input gives null, not an empty string.
			return null;
		}
		
		int l = path.length();
		// Removes at most one trailing slash and leaves a lone "/" as it is; for example, "a//"
		// becomes "a/".
		if(l > 1 && path.charAt(l-1) == '/')
		{
			return path.substring(0, l-1);
		}
		
		return path;
	}
	
	public static boolean TryParse(String s, int[] result)
	{
		try
		{
			// result is an output parameter of length at least one. result[0] is written only on
			// success and left unchanged when parsing fails.
			result[0] = Integer.parseInt(s);
			return true;
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
	}
	
	public static boolean TryParse(String s, Date[] result)
	{
		try
		{
			// Only NumberFormatException becomes false; any other exception from AtomDate.parse
			// propagates to the caller.
			result[0] = AtomDate.parse(s);
			return true;
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
	}
}
