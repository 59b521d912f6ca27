package com.ibm.team.social.common.contentlibrary.social;

/**
 * A common interface that allows resolving of iconUrl for list descriptors, view descriptors
 * and search methods. 
 */
public interface IIconDescriptor {
	/**
	 * Gets an IconLookup type identifying the method of using an ID to lookup or resolve an iconUrl
	 * see <code>IconLookup</code> for various "getIconUrlBy..." lookup antries.
	 * @return an IconLookup type.
	 */
	public String getIconLookup();
}
