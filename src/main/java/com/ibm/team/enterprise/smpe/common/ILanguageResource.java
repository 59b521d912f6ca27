package com.ibm.team.enterprise.smpe.common;

/**
 * A resource is a file identifier.  To obtain the full pathname, each resource
 * is combined with the value of the property that is referenced by the 
 * language library name.
 * 
 */
public interface ILanguageResource {

	/**
	 * Returns a copy of the specified {@code resource} object.
	 * 
	 * @param resource The {@code resource} object that is copied.
	 */
	public ILanguageResource copy(ILanguageResource resource);

	/**
	 * Returns an exact copy of this instance with all internal field data 
	 * independent of that of the original object. 
	 */
	public ILanguageResource newInstance();

	/**
	 * Copies the state of the specified {@code resource} object to this instance.
	 * 
	 * @param resource The {@code resource} object that is copied.
	 */
	public void update(ILanguageResource resource);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public String getName();
	
	/**
	 * The parameter is named value, but this sets the name field, not the value field.
	 */
	public void setName(String value);

	/**
	 * The file identifier that is combined with the library property value to give the full
	 * pathname.
	 */
	public String getValue();
	
	public void setValue(String value);

	/**
	 * The same zFolder flag as on ILanguageDataset, using the same lowercase z accessor form.
	 */
	public boolean iszFolder();
	
	public void setzFolder(boolean zFolder);

}
