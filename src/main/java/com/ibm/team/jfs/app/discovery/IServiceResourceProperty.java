package com.ibm.team.jfs.app.discovery;

/**
 * The value of one property of a service resource found through the discovery service: a
 * literal or the URI of a resource.
 */
public interface IServiceResourceProperty {

	/**
	 * @return the URI of the property
	 */
	public String getPropertyName();

	/**
	 * @return whether the value is a literal
	 */
	public boolean isLiteral();

	/**
	 * @return whether the value is a resource
	 */
	public boolean isResource();

	/**
	 * @return the literal's text, or null when the value is no literal
	 */
	public String getLiteral();

	/**
	 * @return the URI of the resource, or null when the value is no named resource
	 */
	public String getResourceURI();

}
