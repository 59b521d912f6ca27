package com.ibm.rational.dataservices.interfaces;

/**
 * A type of resource declared through an IResourceRegistrar.
 */
public interface IResourceType {

	public void setShouldLookupLocalizedName(boolean lookup);
}
