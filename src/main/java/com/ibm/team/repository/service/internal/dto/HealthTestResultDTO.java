package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Health Test Result DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * <!-- begin-model-doc -->
 * Data Transfer Object for health test result
 * <!-- end-model-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getShortStatus <em>Short Status</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getLongStatus <em>Long Status</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isError <em>Error</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isWarning <em>Warning</em>}</li>
 * </ul>
 *
 * @model
 * @generated
 */
public interface HealthTestResultDTO extends Helper {
	/**
	 * Returns the value of the '<em><b>Description</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' reference.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #setDescription(HealthTestDescriptionDTO)
	 * @generated
	 */
	HealthTestDescriptionDTO getDescription();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getDescription <em>Description</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Description</em>' reference.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @generated
	 */
	void setDescription(HealthTestDescriptionDTO value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getDescription <em>Description</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDescription()
	 * @see #getDescription()
	 * @see #setDescription(HealthTestDescriptionDTO)
	 * @generated
	 */
	void unsetDescription();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getDescription <em>Description</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Description</em>' reference is set.
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @see #setDescription(HealthTestDescriptionDTO)
	 * @generated
	 */
	boolean isSetDescription();

	/**
	 * Returns the value of the '<em><b>Short Status</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Short Status</em>' attribute.
	 * @see #isSetShortStatus()
	 * @see #unsetShortStatus()
	 * @see #setShortStatus(String)
	 * @generated
	 */
	String getShortStatus();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getShortStatus <em>Short Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Short Status</em>' attribute.
	 * @see #isSetShortStatus()
	 * @see #unsetShortStatus()
	 * @see #getShortStatus()
	 * @generated
	 */
	void setShortStatus(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getShortStatus <em>Short Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetShortStatus()
	 * @see #getShortStatus()
	 * @see #setShortStatus(String)
	 * @generated
	 */
	void unsetShortStatus();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getShortStatus <em>Short Status</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Short Status</em>' attribute is set.
	 * @see #unsetShortStatus()
	 * @see #getShortStatus()
	 * @see #setShortStatus(String)
	 * @generated
	 */
	boolean isSetShortStatus();

	/**
	 * Returns the value of the '<em><b>Long Status</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Long Status</em>' attribute.
	 * @see #isSetLongStatus()
	 * @see #unsetLongStatus()
	 * @see #setLongStatus(String)
	 * @generated
	 */
	String getLongStatus();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getLongStatus <em>Long Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Long Status</em>' attribute.
	 * @see #isSetLongStatus()
	 * @see #unsetLongStatus()
	 * @see #getLongStatus()
	 * @generated
	 */
	void setLongStatus(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getLongStatus <em>Long Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetLongStatus()
	 * @see #getLongStatus()
	 * @see #setLongStatus(String)
	 * @generated
	 */
	void unsetLongStatus();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#getLongStatus <em>Long Status</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Long Status</em>' attribute is set.
	 * @see #unsetLongStatus()
	 * @see #getLongStatus()
	 * @see #setLongStatus(String)
	 * @generated
	 */
	boolean isSetLongStatus();

	/**
	 * Returns the value of the '<em><b>Error</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Error</em>' attribute.
	 * @see #isSetError()
	 * @see #unsetError()
	 * @see #setError(boolean)
	 * @generated
	 */
	boolean isError();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isError <em>Error</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Error</em>' attribute.
	 * @see #isSetError()
	 * @see #unsetError()
	 * @see #isError()
	 * @generated
	 */
	void setError(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isError <em>Error</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetError()
	 * @see #isError()
	 * @see #setError(boolean)
	 * @generated
	 */
	void unsetError();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isError <em>Error</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Error</em>' attribute is set.
	 * @see #unsetError()
	 * @see #isError()
	 * @see #setError(boolean)
	 * @generated
	 */
	boolean isSetError();

	/**
	 * Returns the value of the '<em><b>Warning</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Warning</em>' attribute.
	 * @see #isSetWarning()
	 * @see #unsetWarning()
	 * @see #setWarning(boolean)
	 * @generated
	 */
	boolean isWarning();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isWarning <em>Warning</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Warning</em>' attribute.
	 * @see #isSetWarning()
	 * @see #unsetWarning()
	 * @see #isWarning()
	 * @generated
	 */
	void setWarning(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isWarning <em>Warning</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetWarning()
	 * @see #isWarning()
	 * @see #setWarning(boolean)
	 * @generated
	 */
	void unsetWarning();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.HealthTestResultDTO#isWarning <em>Warning</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Warning</em>' attribute is set.
	 * @see #unsetWarning()
	 * @see #isWarning()
	 * @see #setWarning(boolean)
	 * @generated
	 */
	boolean isSetWarning();

} // HealthTestResultDTO
