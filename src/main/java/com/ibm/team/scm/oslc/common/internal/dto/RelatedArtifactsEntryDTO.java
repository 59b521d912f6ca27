package com.ibm.team.scm.oslc.common.internal.dto;

import java.util.List;

/**
 * A representation of the model object '<em><b>Map Entry DTO 13</b></em>'.
 *
 */
public interface RelatedArtifactsEntryDTO  {

	/**
	 * Returns the value of the '<em><b>Related Artifacts</b></em>' containment reference list.
	 *
	 * @return the value of the '<em>Related Artifacts</em>' containment reference list.
	 * @see #unsetRelatedArtifacts()
	 * @see #isSetRelatedArtifacts()

	 */
	public List getRelatedArtifacts();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getRelatedArtifacts <em>Related Artifacts</em>}' containment reference list.
	 *
	 * @see #isSetRelatedArtifacts()
	 * @see #getRelatedArtifacts()

	 */
	public void unsetRelatedArtifacts();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getRelatedArtifacts <em>Related Artifacts</em>}' containment reference list is set.
	 *
	 * @return whether the value of the '<em>Related Artifacts</em>' containment reference list is set.
	 * @see #unsetRelatedArtifacts()
	 * @see #getRelatedArtifacts()

	 */
	public boolean isSetRelatedArtifacts();

	/**
	 * Returns the value of the '<em><b>Versionable Item Id</b></em>' attribute.
	 *
	 * @return the value of the '<em>Versionable Item Id</em>' attribute.
	 * @see #setVersionableItemId(String)
	 * @see #unsetVersionableItemId()
	 * @see #isSetVersionableItemId()
	 *
	 */
	public String getVersionableItemId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableItemId <em>Versionable Item Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Versionable Item Id</em>' attribute.
	 * @see #isSetVersionableItemId()
	 * @see #unsetVersionableItemId()
	 * @see #getVersionableItemId()
	 *
	 */
	public void setVersionableItemId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableItemId <em>Versionable Item Id</em>}' attribute.
	 *
	 * @see #isSetVersionableItemId()
	 * @see #getVersionableItemId()
	 * @see #setVersionableItemId(String)

	 */
	public void unsetVersionableItemId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableItemId <em>Versionable Item Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Versionable Item Id</em>' attribute is set.
	 * @see #unsetVersionableItemId()
	 * @see #getVersionableItemId()
	 * @see #setVersionableItemId(String)

	 */
	public boolean isSetVersionableItemId();

	/**
	 * Returns the value of the '<em><b>Versionable State Id</b></em>' attribute.
	 *
	 * @return the value of the '<em>Versionable State Id</em>' attribute.
	 * @see #setVersionableStateId(String)
	 * @see #unsetVersionableStateId()
	 * @see #isSetVersionableStateId()
	 *
	 */
	public String getVersionableStateId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableStateId <em>Versionable State Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Versionable State Id</em>' attribute.
	 * @see #isSetVersionableStateId()
	 * @see #unsetVersionableStateId()
	 * @see #getVersionableStateId()
	 *
	 */
	public void setVersionableStateId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableStateId <em>Versionable State Id</em>}' attribute.
	 *
	 * @see #isSetVersionableStateId()
	 * @see #getVersionableStateId()
	 * @see #setVersionableStateId(String)

	 */
	public void unsetVersionableStateId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableStateId <em>Versionable State Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Versionable State Id</em>' attribute is set.
	 * @see #unsetVersionableStateId()
	 * @see #getVersionableStateId()
	 * @see #setVersionableStateId(String)

	 */
	public boolean isSetVersionableStateId();

	/**
	 * Returns the value of the '<em><b>Versionable Oslc Uri</b></em>' attribute.
	 *
	 * @return the value of the '<em>Versionable Oslc Uri</em>' attribute.
	 * @see #setVersionableOslcUri(String)
	 * @see #unsetVersionableOslcUri()
	 * @see #isSetVersionableOslcUri()
	 *
	 */
	public String getVersionableOslcUri();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableOslcUri <em>Versionable Oslc Uri</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Versionable Oslc Uri</em>' attribute.
	 * @see #isSetVersionableOslcUri()
	 * @see #unsetVersionableOslcUri()
	 * @see #getVersionableOslcUri()
	 *
	 */
	public void setVersionableOslcUri(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableOslcUri <em>Versionable Oslc Uri</em>}' attribute.
	 *
	 * @see #isSetVersionableOslcUri()
	 * @see #getVersionableOslcUri()
	 * @see #setVersionableOslcUri(String)

	 */
	public void unsetVersionableOslcUri();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO#getVersionableOslcUri <em>Versionable Oslc Uri</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Versionable Oslc Uri</em>' attribute is set.
	 * @see #unsetVersionableOslcUri()
	 * @see #getVersionableOslcUri()
	 * @see #setVersionableOslcUri(String)

	 */
	public boolean isSetVersionableOslcUri();

} // RelatedArtifactsEntryDTO
