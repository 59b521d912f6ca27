package com.ibm.rational.dataservices.interfaces;

/**
 * A property declared for a resource type, with the schema type of its values (e.g. xs:string).
 */
public interface IPropertyType {

	public String getName();

	public String getType();

	public void setShouldLookupLocalizedName(boolean lookup);
}
