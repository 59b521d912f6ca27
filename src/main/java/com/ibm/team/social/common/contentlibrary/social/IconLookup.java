package com.ibm.team.social.common.contentlibrary.social;

/**
 * IconLookup defines constants that resolve IconUrls using different techniques.
 * The preferred solution would be to use an id registered with lookup-table.
 * If that is not possible - a fallBack Id can be returned from a resoure.
 * On the other hand, if fallback doesn't exist a direct URL can be used from some resource (in some cases
 * com provides direct icon urls, using these is possible through the 'ICON_URL_BY_DESCRIPTOR_ID' lookup symbol.
 * Note that if an iconView registry supports style sheets (css) it can stype only based on defined names and not icon resources.
 */
public class IconLookup {
	/**
	 * Icons are resolved in IIconUrlRegistry by a registered listId
	 */
	public static final String ICON_URL_BY_LIST_ID = "iconUrlByListId";
	/**
	 * Icons are resolved in IIconUrlRegistry by a registered iconDescriptor id
	 */
	public static final String ICON_URL_BY_DESCRIPTOR_ID = "iconUrlByDescriptorId";	
}
