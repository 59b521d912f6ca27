package com.ibm.team.enterprise.smpe.common;

/**
 * A parameter is an attribute value pair.
 * 
 */
public interface ILanguageParameter {

	/**
	 * Returns a copy of the specified {@code langParameter} object.
	 * 
	 * @param langParameter The {@code langParameter} object that is copied.
	 */
	public ILanguageParameter copy(ILanguageParameter langParameter);

	/**
	 * Returns an exact copy of this instance with all internal field data 
	 * independent of that of the original object. 
	 */
	public ILanguageParameter newInstance();

	/**
	 * Copies the state of the specified {@code langParameter} object to this instance.
	 * 
	 * @param langParameter The {@code langParameter} object that is copied.
	 */
	public void update(ILanguageParameter langParameter);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public String getName();
	
	/**
	 * Name and value form the attribute value pair described above.
	 */
	public void setName(String name);

	/**
	 * The value is held as a string whatever the attribute means, so callers convert it as needed.
	 */
	public String getValue();
	
	public void setValue(String value);

}
