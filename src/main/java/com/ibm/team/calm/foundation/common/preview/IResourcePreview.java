package com.ibm.team.calm.foundation.common.preview;

import com.ibm.team.foundation.common.text.XMLString;

import java.net.URI;

/**
 * A preview for a resource
 */
public interface IResourcePreview {
	
	/**
	 * Retrieves the URI of the resource represented by this preview.
	 * @return the URI of the resource represented by this preview
	 */
	URI getResourceURI();
	
	/**
	 * Returns the title of this preview.
	 * @return the title of this preview
	 */
	XMLString getTitle();
	
	/**
	 * Returns the abbreviation of the title of this preview.
	 * @return the abbreviation of the title of this preview
	 */
	XMLString getAbbreviation();
	
	/**
	 * Retrieves the URI of an icon associated with the resource.
	 * @return the URI of the icon
	 */
	URI getIconURI();
	
	/**
	 * Retrieves the URI for the small preview of this resource.
	 * @return the URI for the small preview of this resource
	 */
	URI getSmallPreviewURI();

	/**
	 * Retrieves the width of the small preview.
	 * @return the width of the preview content
	 */
	Long getSmallPreviewWidth();

	/**
	 * Retrieves the height of the small preview.
	 * @return the height of the preview content
	 */
	Long getSmallPreviewHeight();

	/**
	 * Retrieves the initial height of the small preview.
	 * @return the initial height of the small preview
	 */
	Long getSmallPreviewInitialHeight();

	/**
	 * Retrieves the URI for the large preview of this resource.
	 * @return the URI for the large preview of this resource
	 */
	URI getLargePreviewURI();

	/**
	 * Retrieves the width of the large preview.
	 * @return the width of the details preview content
	 */
	Long getLargePreviewWidth();

	 /**
	  * Retrieves the height of the large preview.
	  * @return the height of the details preview content
	  */
	Long getLargePreviewHeight();

	/**
	 * Retrieves the initial height of the large preview.
	 * @return the initial height of the large preview
	 */
	Long getLargePreviewInitialHeight();
	
	/**
	 * Returns the error that occurred while trying to construct this
	 * preview.
	 * @return an error that occurred while generating this preview structure
	 */
	IResolutionError getError();
	
	/**
	 * Indicates whether an authentication error occurred while generating this
	 * preview.
	 * @return <code>true</code> if an authentication error occurred while trying to construct
	 * this resource preview; <code>false</code> otherwise
	 * @see #getError()
	 */
	boolean hasAuthenticationError();

}
