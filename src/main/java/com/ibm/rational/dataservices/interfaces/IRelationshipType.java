package com.ibm.rational.dataservices.interfaces;

/**
 * A relationship from one resource type to another, declared through an IResourceRegistrar.
 */
public interface IRelationshipType {

	/**
	 * How the related resources are written in XML.
	 */
	public enum XMLRelationshipGenerationType {
		Flat
	}

	public void setShouldLookupLocalizedName(boolean lookup);

	public void setXMLRelationshipGenerationType(XMLRelationshipGenerationType type);
}
