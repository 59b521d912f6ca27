package com.ibm.team.build.internal.service.oslc.resources;

import java.net.URI;

import org.eclipse.core.runtime.Assert;

/**
 * Descriptor used when creating a service.
 * <p>
 * Instances of this class is immutable except when setting a service descriptor to be default.
 * 
 */
public class BuildOSLCServiceDescriptor {

	/**
	 * The type of services:
	 * - {@code Type.QUERY} for query capabilities;.
	 */
	public enum Type {
		/**
		 * QUERY is the only service type.
		 */
		QUERY;
	}
	
	private final Type fType;
	private final String fTitle;
	private final String fLabel;
	private final URI fURI;
	private final URI fShape;
	/**
	 * This is the only mutable field; everything else is fixed at construction.
	 */
	private boolean fIsDefault;
	
	/**
	 * Constructor.
	 * 
	 * @param type		The type of the service
	 * @param title		The title of the service
	 * @param label		The label of the service, can be {@code null}.
	 * @param uri		The URI of the service
	 * @param shape		The shape of the service
	 */
	public BuildOSLCServiceDescriptor(Type type, String title, String label, URI uri, URI shape) {
		// Type, title and URI are required. Label and shape may be null.
		Assert.isNotNull(type);
		Assert.isNotNull(title);
		Assert.isNotNull(uri);
		fType = type;
		fTitle = title;
		fLabel = label;
		fURI = uri;
		fShape = shape;
		// Descriptors start as non-default and only change through setDefault.
		fIsDefault = false;
	}
	
	/**
	 * Return the type.
	 * 
	 * @return the type, never {@code null}.
	 */
	public Type getType() {
		return fType;
	}
	
	/**
	 * Return the title.
	 * 
	 * @return the title, never {@code null}.
	 */
	public String getTitle() {
		return fTitle;
	}
	
	/**
	 * Return the label.
	 * 
	 * @return the label, may be {@code null}.
	 */
	public String getLabel() {
		return fLabel;
	}
	
	/**
	 * Return the URI.
	 * 
	 * @return the URI, never {@code null}.
	 */
	public URI getURI() {
		return fURI;
	}
	
	/**
	 * Return the shape URI.
	 * 
	 * @return the shape URI, may be {@code null}.
	 */
	public URI getShape() {
		return fShape;
	}
	
	/**
	 * Return whether the service is default or not .
	 * 
	 * @return {@code true} if the service is default, {@code false} otherwise.
	 */
	public boolean isDefault() {
		return fIsDefault;
	}
	
	/**
	 * Set whether the service is default or not.
	 * 
	 * @param isDefault		{@code true} to make the service default, {@code false} otherwise.
	 */
	public void setDefault(boolean isDefault) {
		// Only this instance changes. Other descriptors keep their own flag.
		fIsDefault = isDefault;
	}
	
}
