package com.ibm.rational.dataservices.interfaces;

/**
 * Where a resource declares its types, their properties and their relationships.
 */
public interface IResourceRegistrar {

	public IResourceType declareResourceType(String name);

	public IPropertyType declarePropertyType(IResourceType resourceType, String simpleName, String type);

	/**
	 * Gives the resource type a URL attribute.
	 */
	public void declareXMLAttribute_URL(IResourceType resourceType);

	/**
	 * A relationship from source to target with the given least and most count (-1: no upper bound).
	 */
	public IRelationshipType declareRelationship(IResourceType source, String name, IResourceType target, int minOccurs, int maxOccurs);
}
