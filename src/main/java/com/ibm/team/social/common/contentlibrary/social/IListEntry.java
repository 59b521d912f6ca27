package com.ibm.team.social.common.contentlibrary.social;

/**
 * An instance contains properties of a social data record.
 * Each list entry instance is a collection of property/value pairs, of a social site's data store record that is publicly viewable.
 * The instance is associated with a particular ListDescriptor type in the sense that the ListDescriptor descirption fixes the
 * required fields in the ListEntry instance type.
 * 
 */
public interface IListEntry {
	/**
	 * Gets the Id of this entry. The convention is an entry must make suer to persist a unique Id for any access it caches.
	 * In cases where entries do not have an explict Id associated with them, the Url serves as the Id.
	 * @return an Id object constructed by a consumer
	 */
	String getId();
	
	/** Returns the title of entry. <br>
	 * Since title is commonly used to describe an entry, it is fixed by convention. It should equal the naming value of the
	 * 'title' property name (is case insensitive).
	 */
	String getTitle();
	/**
	 * Gets the entry's display url (usually holds all entry information entry types such as blogs, wikis etc.. )
	 * Certain social site implementations may provide different urls for editing and browsing.
	 * This url is built by composing the cached service-doc url with the entry url stored in properties.
	 */
	String getUrl();

	/** Gets the names of the different properties the entry contains.
	 */
	String[] getPropertyNames();
	
	/** 
	 * Gets all values of a the propertyName's property.
	 * The property value object is represented by a 1D array.
	 * <br>Multi-Value cells should arrange their values into the 1D array.
	 * <br>For instance, given a 'Contributors' cell containing 'Krynica' and 'Brighton'
	 * getProperty(0) should return an array containing 2 strings 'Krynica' and 'Brighton' at indexed positions (0,1).
	 */
	Object[] getProperty(String propertyName);
	
	/** Gets a collection of properties from the entry.
	 * @param propertyNames the names of the properties to get, if null all properties are returned.
	 * @return An array of array of properties.
	 */
	Object[][] getProperties(String[] propertyNames);
	
	/** Returns a first value of a property identified by property name. The method expects the property to
	 * be of String type and it casts it to a String. It's up to the caller to use this method in the event
	 * of casting operations, otherwise an invalid cast would occur and throw an exception.
	 */
	public String getStringProperty(String name);
}
