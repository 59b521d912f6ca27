package com.ibm.team.social.common.contentlibrary.social;

/**
 * SearchMethod defines a descriptor with a name and single ID to identify a search method.
 */
public class SearchMethod implements IIconDescriptor {
	/**
	 * Create a new search method whose icon is looked up by its descriptor id
	 * @param id
	 * @param name
	 */ 
	public SearchMethod(String id, String name) {
		// Defaults the icon lookup to ICON_URL_BY_DESCRIPTOR_ID, so the icon is resolved by this
		// method's id rather than a list id.
		this(id, name, IconLookup.ICON_URL_BY_DESCRIPTOR_ID);
	}
	/**
	 * Create a new named id using a delegated strings for name and
	 * a reversable one id to identify the search method.
	 * @param id the id of the method to search on
	 * @param name
	 */
	public SearchMethod(String id, String name, String iconLookup) {
		this._id =id;
		this._name =name;
		this._iconLookup =iconLookup;
	}
	
    // --- Members --- //
	private String _id, _name, _iconLookup;
	
    // --- Properties --- //
	public final String getName() {
		return _name;
	}
	
	public final String getId() {
		return _id;
	}
	
	/**
	 * Not final, unlike getName and getId, so subclasses may override it.
	 */
	public String getIconLookup() {
		return _iconLookup;
	}
	

}
