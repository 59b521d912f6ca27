package com.ibm.team.process.internal.authoring.jfs;

/**
 * Used for conversions between Process Authoring URI and Storage URI.
 */
public interface IURIConverter {
	/**
	 * Converts from the URI that is stored by the FS Accessor (to detect suggested OPERATION),
	 * to the URI that references the data on the storage backend.
	 * @param fsaUri
	 * 		The Process Authoring FSA URI.  Must be a full URI containing both the authority and the path.
	 * @return
	 * 		The Storage URI.  This will always be a URI in the same authority.
	 */
	public String toStorageURI(String fsaUri);
	
	
	/**
	 * Converts from the URI that references data on the storage backend to the URI that is stored by the FS Accessor,
	 * which can be used to detect suggested OPERATION.
	 * @param storageUri
	 * 		The Storage URI.  Must be a full URI containing both the authority and the path.
	 * @return
	 * 		The Front-side URI.  This will always be a URI in the same authority.
	 */
	public String toFrontSideURI(String storageUri);
	
	/**
	 * Returns the base URI containing the base path of the storage URLs converted by this converter.
	 */
	public String getStorageBaseURL();
	
	
	/**
	 * Returns the base URI containing the base path of the front-side URLs converted by this converter.
	 */
	public String getFrontSideBaseURL();
	
	
	/**
	 * Returns the base path of front-side URLs
	 */
	public String getFrontSideBasePath();
	
	
	/**
	 * Returns the ProvidedResourceTypes int constant (from ProvidedResourceTypes.java) of the
	 * provided resource type that matches the storage URL provided.
	 * @param storageUrl The storage URL of the resource
	 * @return the ProvidedResourceTypes int constant of the provided resource type.
	 */
	public int getResourceTypeFromStorageURL(String storageUrl);
	
	
	/**
	 * Returns the ProvidedResourceTypes int constant (from ProvidedResourceTypes.java) of the
	 * provided resource type that matches the front-side URL provided.
	 * @param frontSideUrl The front-side URL of the resource
	 * @return the ProvidedResourceTypes int constant of the provided resource type.
	 */
	public int getResourceTypeFromFrontSideURL(String frontSideUrl);
}
