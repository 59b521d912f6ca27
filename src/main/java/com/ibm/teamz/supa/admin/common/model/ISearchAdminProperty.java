package com.ibm.teamz.supa.admin.common.model;

/**
 * Property holder.
 * 
 */
public interface ISearchAdminProperty {

	/**
	 * Kind identifiers for setKind and getKind. Fields of an interface are implicitly static and
	 * final, so these are shared constants.
	 */
	public String PROPERTY_KIND_STRING = "com.ibm.teamz.supa.admin.property.string";
	/**
	 * This is a separate kind string from the plain one. Test a property's kind with equals
	 * against these constants, not with ==, since getKind may return an equal but distinct String.
	 */
	public String PROPERTY_KIND_READONLY_STRING = "com.ibm.teamz.supa.admin.property.readonly.string";
	

	/**
	 * @return The name of the property.
	 */
	public String getName();
	
	/**
	 * @return The value of the property. 
	 */
	public String getValue_2();
	
	/**
	 * @return The description of the property.
	 */
	public String getDescription();
	
	/**
	 * @return True if the property can be modified by generic edit.  
	 */
	public boolean isGenericEditAllowed();

	//Setters

	/**
	 * Sets the name of the property.
	 * 
	 * @param name
	 *            The name of the property.
	 */
	public void setName(String name);
	
	/**
	 * Sets the value of the property.
	 * 
	 * @param value
	 *            The value of the property.
	 */
	public void setValue(String value);
	
	/**
	 * Sets the description of the property.
	 * 
	 * @param description
	 *            The description of the property.
	 */
	public void setDescription(String description);

	/**
	 * Sets the kind of the property.
	 * 
	 * @param kind
	 *            The kind of the property.
	 */
	public void setKind(String kind);
		
	/**
	 * @return the kind
	 */
	public String getKind();
	
	/**
	 * @return True if the property is required.
	 */
	public boolean isRequired();

	/**
	 * Sets whether the property is required.
	 * 
	 * @param required
	 *            True if the property is required.
	 */
	public void setRequired(boolean required);

	/**
	 * @param genericEditAllowed Set to 'true' if the property can be modified by generic edit.
	 */
	public void setGenericEditAllowed(boolean genericEditAllowed);

	/**
	 * Creates new instance of the property with the same data. 
	 * Old instance is not affected.
	 * 
	 * @return new instance of the property
	 */
	public ISearchAdminProperty copyProperty();

}
