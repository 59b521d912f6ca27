package com.ibm.team.calm.foundation.common.internal.rest.dto;

/**
 * Wrapper for the information of an OSLC dialog.
 */
public interface OslcDialog_DTO {

  /**
   * Returns the value of the '<em><b>Title</b></em>' attribute.
   */
	String getTitle();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getTitle <em>Title</em>}' attribute.
   */
	void setTitle(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getTitle <em>Title</em>}' attribute.
   */
	void unsetTitle();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getTitle <em>Title</em>}' attribute is set.
   */
	boolean isSetTitle();

  /**
   * Returns the value of the '<em><b>Label</b></em>' attribute.
   */
	String getLabel();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getLabel <em>Label</em>}' attribute.
   */
	void setLabel(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getLabel <em>Label</em>}' attribute.
   */
	void unsetLabel();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getLabel <em>Label</em>}' attribute is set.
   */
	boolean isSetLabel();

  /**
   * Returns the value of the '<em><b>Dialog Uri</b></em>' attribute.
   */
	String getDialogUri();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDialogUri <em>Dialog Uri</em>}' attribute.
   */
	void setDialogUri(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDialogUri <em>Dialog Uri</em>}' attribute.
   */
	void unsetDialogUri();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDialogUri <em>Dialog Uri</em>}' attribute is set.
   */
	boolean isSetDialogUri();

  /**
   * Returns the value of the '<em><b>Hint Width</b></em>' attribute.
   */
	String getHintWidth();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintWidth <em>Hint Width</em>}' attribute.
   */
	void setHintWidth(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintWidth <em>Hint Width</em>}' attribute.
   */
	void unsetHintWidth();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintWidth <em>Hint Width</em>}' attribute is set.
   */
	boolean isSetHintWidth();

  /**
   * Returns the value of the '<em><b>Hint Height</b></em>' attribute.
   */
	String getHintHeight();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintHeight <em>Hint Height</em>}' attribute.
   */
	void setHintHeight(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintHeight <em>Hint Height</em>}' attribute.
   */
	void unsetHintHeight();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getHintHeight <em>Hint Height</em>}' attribute is set.
   */
	boolean isSetHintHeight();

  /**
   * Returns the value of the '<em><b>Resource Type Uri</b></em>' attribute.
   */
	String getResourceTypeUri();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getResourceTypeUri <em>Resource Type Uri</em>}' attribute.
   */
	void setResourceTypeUri(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getResourceTypeUri <em>Resource Type Uri</em>}' attribute.
   */
	void unsetResourceTypeUri();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getResourceTypeUri <em>Resource Type Uri</em>}' attribute is set.
   */
	boolean isSetResourceTypeUri();

  /**
   * Returns the value of the '<em><b>Domain Usage Uri</b></em>' attribute.
   */
	String getDomainUsageUri();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDomainUsageUri <em>Domain Usage Uri</em>}' attribute.
   */
	void setDomainUsageUri(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDomainUsageUri <em>Domain Usage Uri</em>}' attribute.
   */
	void unsetDomainUsageUri();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO#getDomainUsageUri <em>Domain Usage Uri</em>}' attribute is set.
   */
	boolean isSetDomainUsageUri();

} // OslcDialog_DTO
