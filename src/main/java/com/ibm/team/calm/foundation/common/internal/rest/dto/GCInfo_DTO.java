package com.ibm.team.calm.foundation.common.internal.rest.dto;

/**
 * Wrapper for OSLC configuration information.
 */
public interface GCInfo_DTO {

  /**
   * Returns the value of the '<em><b>Server Uri</b></em>' attribute.
   */
	String getServerUri();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute.
   */
	void setServerUri(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute.
   */
	void unsetServerUri();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getServerUri <em>Server Uri</em>}' attribute is set.
   */
	boolean isSetServerUri();

  /**
   * Returns the value of the '<em><b>Picker Dialog</b></em>' reference.
   */
	OslcDialog_DTO getPickerDialog();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference.
   */
	void setPickerDialog(OslcDialog_DTO value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference.
   */
	void unsetPickerDialog();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO#getPickerDialog <em>Picker Dialog</em>}' reference is set.
   */
	boolean isSetPickerDialog();

} // GCInfo_DTO
