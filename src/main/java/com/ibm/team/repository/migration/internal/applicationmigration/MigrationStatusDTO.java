package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

/**
 * A representation of the model object '<em><b>Migration Status DTO</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getApplicationName <em>Application Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getErrors <em>Errors</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getStartTime <em>Start Time</em>}</li>
 * </ul>
 * </p>
 */
public interface MigrationStatusDTO extends Helper{
	/**
	 * Returns the value of the '<em><b>Application Name</b></em>' attribute.
	 * @return the value of the '<em>Application Name</em>' attribute.
	 * @see #isSetApplicationName()
	 * @see #unsetApplicationName()
	 * @see #setApplicationName(String)
	 */
	String getApplicationName();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getApplicationName <em>Application Name</em>}' attribute.
	 * @param value the new value of the '<em>Application Name</em>' attribute.
	 * @see #isSetApplicationName()
	 * @see #unsetApplicationName()
	 * @see #getApplicationName()
	 */
	void setApplicationName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getApplicationName <em>Application Name</em>}' attribute.
	 * @see #isSetApplicationName()
	 * @see #getApplicationName()
	 * @see #setApplicationName(String)
	 */
	void unsetApplicationName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getApplicationName <em>Application Name</em>}' attribute is set.
	 * @return whether the value of the '<em>Application Name</em>' attribute is set.
	 * @see #unsetApplicationName()
	 * @see #getApplicationName()
	 * @see #setApplicationName(String)
	 */
	boolean isSetApplicationName();

	/**
	 * Returns the value of the '<em><b>State</b></em>' attribute.
	 * @return the value of the '<em>State</em>' attribute.
	 * @see #isSetState()
	 * @see #unsetState()
	 * @see #setState(String)
	 */
	String getState();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getState <em>State</em>}' attribute.
	 * @param value the new value of the '<em>State</em>' attribute.
	 * @see #isSetState()
	 * @see #unsetState()
	 * @see #getState()
	 */
	void setState(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getState <em>State</em>}' attribute.
	 * @see #isSetState()
	 * @see #getState()
	 * @see #setState(String)
	 */
	void unsetState();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getState <em>State</em>}' attribute is set.
	 * @return whether the value of the '<em>State</em>' attribute is set.
	 * @see #unsetState()
	 * @see #getState()
	 * @see #setState(String)
	 */
	boolean isSetState();

	/**
	 * Returns the value of the '<em><b>Errors</b></em>' attribute.
	 * @return the value of the '<em>Errors</em>' attribute.
	 * @see #isSetErrors()
	 * @see #unsetErrors()
	 * @see #setErrors(String)
	 */
	String getErrors();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getErrors <em>Errors</em>}' attribute.
	 * @param value the new value of the '<em>Errors</em>' attribute.
	 * @see #isSetErrors()
	 * @see #unsetErrors()
	 * @see #getErrors()
	 */
	void setErrors(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getErrors <em>Errors</em>}' attribute.
	 * @see #isSetErrors()
	 * @see #getErrors()
	 * @see #setErrors(String)
	 */
	void unsetErrors();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getErrors <em>Errors</em>}' attribute is set.
	 * @return whether the value of the '<em>Errors</em>' attribute is set.
	 * @see #unsetErrors()
	 * @see #getErrors()
	 * @see #setErrors(String)
	 */
	boolean isSetErrors();

	/**
	 * Returns the value of the '<em><b>Start Time</b></em>' attribute.
	 * @return the value of the '<em>Start Time</em>' attribute.
	 * @see #isSetStartTime()
	 * @see #unsetStartTime()
	 * @see #setStartTime(Timestamp)
	 */
	Timestamp getStartTime();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getStartTime <em>Start Time</em>}' attribute.
	 * @param value the new value of the '<em>Start Time</em>' attribute.
	 * @see #isSetStartTime()
	 * @see #unsetStartTime()
	 * @see #getStartTime()
	 */
	void setStartTime(Timestamp value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getStartTime <em>Start Time</em>}' attribute.
	 * @see #isSetStartTime()
	 * @see #getStartTime()
	 * @see #setStartTime(Timestamp)
	 */
	void unsetStartTime();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO#getStartTime <em>Start Time</em>}' attribute is set.
	 * @return whether the value of the '<em>Start Time</em>' attribute is set.
	 * @see #unsetStartTime()
	 * @see #getStartTime()
	 * @see #setStartTime(Timestamp)
	 */
	boolean isSetStartTime();

} // MigrationStatusDTO
