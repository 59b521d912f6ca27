package com.ibm.team.build.extensions.client;

/**
 * Lookups by the combined Id, which joins the repository, process area and item handle Ids.
 */
public interface IBuildCacheItemId<Type> {

	/**
	 * Get by Id.
	 * 
	 * @param Id id.
	 * @return The cached item.
	 */
	public Type getId(final String Id);

	/**
	 * Get from List by Id.
	 * 
	 * @param Id id.
	 * @return The cached item.
	 */
	public Type getItemListById(final String Id);

	
	/**
	 * Test if Id exist in any of the lists, items, map.
	 * 
	 * @param Id id.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean containsId(final String Id);

	/**
	 * Test if Id exist in list, items.
	 * 
	 * @param Id id.
	 * @return true = item exist, false = do not exist.
	 */
	public boolean itemListContainsId(final String Id);
}
