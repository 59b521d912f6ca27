/*
 * Holds localized display strings as public static String fields, named for the lists, views,
 * search methods and messages that use them. When the class first loads, the static block calls
 * NLS.initializeMessages, which fills each field from the properties bundle named by BUNDLE_NAME.
 * Each key is matched to the field of exactly the same name. Callers then read the fields
 * directly, and nothing else has to be called first.
 */
package com.ibm.team.social.lotus.connections.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Only tells the IDE not to flag the string literals here as untranslated; it has no effect at run
 * time.
 */
@SuppressWarnings("nls")
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle on the class path. NLS looks up locale variants of it, so
	 * the base file and every translation must use these same keys. Renaming a field without
	 * renaming its key leaves that field without its text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.social.lotus.connections.nls.messages"; //$NON-NLS-1$
	public static String LCActivitiesList_AllActivities_Name;
	public static String LCActivitiesList_Completed_Name;
	public static String LCActivitiesList_CompletedToDo_Name;
	public static String LCActivitiesList_HighPriority_Name;
	public static String LCActivitiesList_MediumPriority_Name;
	public static String LCActivitiesList_MyActivities_Name;
	public static String LCActivitiesList_Name;
	public static String LCActivitiesList_IncompleteToDo_Name;
	public static String LCAllConnectionsList_Name;
	public static String LCAllConnectionsList_SearchMethod_ProjectCommunity;
	public static String LCBlogsList_PublicBlogs_Name;
	public static String LCBlogsList_LatestBlogEntries_Name;
	public static String LCBlogsList_MyBlogs_Name;
	public static String LCBlogsList_PrimaryBlogEntries_Name;
	public static String LCBlogsList_Name;
	public static String LCCommunitiesList_PublicCommunities_Name;
	public static String LCCommunitiesList_MyCommunities_Name;
	public static String LCCommunitiesList_Name;
	public static String LCConnector_CannotResolveUserId;
	public static String LCConnector_Failed_ServiceConfigs;
	public static String LCDogearList_PublicBookmarks_Name;
	public static String LCDogearList_MyBookmarks_Name;
	public static String LCDogearList_Name;
	public static String LCDogearList_PopularBookmarks_Name;
	public static String LCProfilesList_Name;
	public static String LCProfilesList_NetworkStatusUpdates;
	public static String LCProfilesList_MyStatusUpdates;
	public static String LCProfilesList_SearchMethod_City;
	public static String LCProfilesList_SearchMethod_Country;
	public static String LCProfilesList_SearchMethod_Email;
	public static String LCProfilesList_SearchMethod_JobTitle;
	public static String LCProfilesList_SearchMethod_Keyword;
	public static String LCProfilesList_SearchMethod_Name;
	public static String LCProfilesList_SearchMethod_Organization;
	public static String LCProfilesList_SearchMethod_PhoneNumber;
	public static String LCProfilesList_SearchMethod_State;
	public static String LCFilesList_Name;
	public static String LCFilesList_PublicFiles_Name;
	public static String LCFilesList_MyFiles_Name;
	public static String LCFilesList_SharedByMe_Name;
	public static String LCFilesList_SharedWithMe_Name;
	public static String LCFilesList_PublicCollections_Name;
	public static String LCFilesList_MyCollections_Name;
	public static String LCWikisList_Name;
	public static String LCWikisList_PublicWikis_Name;
	public static String LCWikisList_MyWikis_Name;
	public static String LCViewBase_PublicUpdates_Name;
	public static String LCViewBase_TopUpdates_Name;
	public static String LCViewBase_MyUpdates_Name;
	public static String LCProfileService_PleaseAcceptInvitation;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}
