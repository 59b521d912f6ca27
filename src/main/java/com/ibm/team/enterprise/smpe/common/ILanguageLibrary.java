package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * A library is a collection of resources and each resource is located in a
 * specific dataset.
 * 
 */
public interface ILanguageLibrary {

	/**
	 * Returns a copy of the specified {@code langLibrary} object.
	 * 
	 * @param langLibrary The {@code langLibrary} object that is copied.
	 */
	public ILanguageLibrary copy(ILanguageLibrary langLibrary);

	/**
	 * Returns an exact copy of this instance with all internal field data
	 * independent of that of the original object.
	 */
	public ILanguageLibrary newInstance();

	/**
	 * Copies the state of the specified {@code langLibrary} object to this
	 * instance.
	 * 
	 * @param langLibrary The {@code langLibrary} object that is copied.
	 */
	public void update(ILanguageLibrary langLibrary);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public String getName();

	/**
	 * The name refers to a property. Its value is combined with each resource to form a full
	 * pathname.
	 */
	public void setName(String name);

	/**
	 * There is no setter, so resources can be changed only through the list returned here.
	 */
	public List<ILanguageResource> getResources();
	
}
