package com.ibm.team.scm.oslc.common.internal.dto;

import java.util.List;

/**
 * A representation of the model object '<em><b>Related Artifacts Report DTO</b></em>'.
 *
 */
public interface RelatedArtifactsReportDTO  {

	/**
	 * Returns the value of the '<em><b>Component Artifacts</b></em>' containment reference list.
	 *
	 * @return the value of the '<em>Component Artifacts</em>' containment reference list.
	 * @see #unsetComponentArtifacts()
	 * @see #isSetComponentArtifacts()

	 */
	public List getComponentArtifacts();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO#getComponentArtifacts <em>Component Artifacts</em>}' containment reference list.
	 *
	 * @see #isSetComponentArtifacts()
	 * @see #getComponentArtifacts()

	 */
	public void unsetComponentArtifacts();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO#getComponentArtifacts <em>Component Artifacts</em>}' containment reference list is set.
	 *
	 * @return whether the value of the '<em>Component Artifacts</em>' containment reference list is set.
	 * @see #unsetComponentArtifacts()
	 * @see #getComponentArtifacts()

	 */
	public boolean isSetComponentArtifacts();

	/**
	 * Returns the value of the '<em><b>Resume Token</b></em>' attribute.
	 *
	 * @return the value of the '<em>Resume Token</em>' attribute.
	 * @see #setResumeToken(String)
	 * @see #unsetResumeToken()
	 * @see #isSetResumeToken()
	 *
	 */
	public String getResumeToken();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO#getResumeToken <em>Resume Token</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Resume Token</em>' attribute.
	 * @see #isSetResumeToken()
	 * @see #unsetResumeToken()
	 * @see #getResumeToken()
	 *
	 */
	public void setResumeToken(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO#getResumeToken <em>Resume Token</em>}' attribute.
	 *
	 * @see #isSetResumeToken()
	 * @see #getResumeToken()
	 * @see #setResumeToken(String)

	 */
	public void unsetResumeToken();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO#getResumeToken <em>Resume Token</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Resume Token</em>' attribute is set.
	 * @see #unsetResumeToken()
	 * @see #getResumeToken()
	 * @see #setResumeToken(String)

	 */
	public boolean isSetResumeToken();

} // RelatedArtifactsReportDTO
