package com.ibm.team.scm.oslc.common.internal.dto;

import java.util.List;

/**
 * A representation of the model object '<em><b>Related Artifacts In Configuration DT</b></em>'.
 *
 */
public interface RelatedArtifactsInConfigurationDTO  {

	/**
	 * Returns the value of the '<em><b>Component Name</b></em>' attribute.
	 *
	 * @return the value of the '<em>Component Name</em>' attribute.
	 * @see #setComponentName(String)
	 * @see #unsetComponentName()
	 * @see #isSetComponentName()
	 *
	 */
	public String getComponentName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentName <em>Component Name</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Component Name</em>' attribute.
	 * @see #isSetComponentName()
	 * @see #unsetComponentName()
	 * @see #getComponentName()
	 *
	 */
	public void setComponentName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentName <em>Component Name</em>}' attribute.
	 *
	 * @see #isSetComponentName()
	 * @see #getComponentName()
	 * @see #setComponentName(String)

	 */
	public void unsetComponentName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentName <em>Component Name</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Component Name</em>' attribute is set.
	 * @see #unsetComponentName()
	 * @see #getComponentName()
	 * @see #setComponentName(String)

	 */
	public boolean isSetComponentName();

	/**
	 * Returns the value of the '<em><b>Component Id</b></em>' attribute.
	 *
	 * @return the value of the '<em>Component Id</em>' attribute.
	 * @see #setComponentId(String)
	 * @see #unsetComponentId()
	 * @see #isSetComponentId()
	 *
	 */
	public String getComponentId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentId <em>Component Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Component Id</em>' attribute.
	 * @see #isSetComponentId()
	 * @see #unsetComponentId()
	 * @see #getComponentId()
	 *
	 */
	public void setComponentId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentId <em>Component Id</em>}' attribute.
	 *
	 * @see #isSetComponentId()
	 * @see #getComponentId()
	 * @see #setComponentId(String)

	 */
	public void unsetComponentId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getComponentId <em>Component Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Component Id</em>' attribute is set.
	 * @see #unsetComponentId()
	 * @see #getComponentId()
	 * @see #setComponentId(String)

	 */
	public boolean isSetComponentId();

	/**
	 * Returns the value of the '<em><b>Related Artifacts</b></em>' attribute list.
	 *
	 * @return the value of the '<em>Related Artifacts</em>' attribute list.
	 * @see #unsetRelatedArtifacts()
	 * @see #isSetRelatedArtifacts()

	 */
	public List getRelatedArtifacts();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getRelatedArtifacts <em>Related Artifacts</em>}' attribute list.
	 *
	 * @see #isSetRelatedArtifacts()
	 * @see #getRelatedArtifacts()

	 */
	public void unsetRelatedArtifacts();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO#getRelatedArtifacts <em>Related Artifacts</em>}' attribute list is set.
	 *
	 * @return whether the value of the '<em>Related Artifacts</em>' attribute list is set.
	 * @see #unsetRelatedArtifacts()
	 * @see #getRelatedArtifacts()

	 */
	public boolean isSetRelatedArtifacts();

} // RelatedArtifactsInConfigurationDTO
