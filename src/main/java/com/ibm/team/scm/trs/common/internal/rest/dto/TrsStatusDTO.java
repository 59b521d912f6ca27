package com.ibm.team.scm.trs.common.internal.rest.dto;

/**
 * Publication status is an int, so it cannot be null. isSetPublicationStatus is the only way to
 * tell a status that was never set from 0, which IScmTrsRestService names
 * TRS_PUBLICATION_STATUS_NOT_PUBLISHED. Feature ids are 0 for resource URI and 1 for publication
 * status.
 */
public interface TrsStatusDTO
{
	/**
	 * Returns the value of the '<em><b>Resource Uri</b></em>' attribute.
	 * @return the value of the '<em>Resource Uri</em>' attribute.
	 */
	String getResourceUri();

	/**
	 * Sets the value of the '{@link TrsStatusDTO#getResourceUri <em>Resource Uri</em>}' attribute.
	 * @param value the new value of the '<em>Resource Uri</em>' attribute.
	 */
	void setResourceUri(String value);

	/**
	 * Unsets the value of the '{@link TrsStatusDTO#getResourceUri <em>Resource Uri</em>}' attribute.
	 */
	void unsetResourceUri();

	/**
	 * Returns whether the value of the '{@link TrsStatusDTO#getResourceUri <em>Resource Uri</em>}' attribute is set.
	 * @return whether the value of the '<em>Resource Uri</em>' attribute is set.
	 */
	boolean isSetResourceUri();

	/**
	 * Returns the value of the '<em><b>Publication Status</b></em>' attribute.
	 * @return the value of the '<em>Publication Status</em>' attribute.
	 */
	int getPublicationStatus();

	/**
	 * Sets the value of the '{@link TrsStatusDTO#getPublicationStatus <em>Publication Status</em>}' attribute.
	 * @param value the new value of the '<em>Publication Status</em>' attribute.
	 */
	void setPublicationStatus(int value);

	/**
	 * Unsets the value of the '{@link TrsStatusDTO#getPublicationStatus <em>Publication Status</em>}' attribute.
	 */
	void unsetPublicationStatus();

	/**
	 * Returns whether the value of the '{@link TrsStatusDTO#getPublicationStatus <em>Publication Status</em>}' attribute
	 * is set.
	 * @return whether the value of the '<em>Publication Status</em>' attribute is set.
	 */
	boolean isSetPublicationStatus();

} // TrsStatusDTO
