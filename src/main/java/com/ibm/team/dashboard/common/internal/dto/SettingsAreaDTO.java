package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

/**
 * 
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Settings Area DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getProjectAreas <em>Project Areas</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getContributors <em>Contributors</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getScopeItemName <em>Scope Item Name</em>}</li>
 * </ul>
 * </p>
 *
 */
public interface SettingsAreaDTO  {
	/**
	 * Returns the value of the '<em><b>Project Areas</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO}.
	 * @return the value of the '<em>Project Areas</em>' containment reference list.
	 * @model containment="true" unsettable="true"
	 */
	List getProjectAreas();

	/**
	 * Unsets the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getProjectAreas <em>Project Areas</em>}' containment reference list.
	 * @see #isSetProjectAreas()
	 * @see #getProjectAreas()
	 */
	void unsetProjectAreas();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getProjectAreas <em>Project Areas</em>}' containment reference list is set.
	 * @return whether the value of the '<em>Project Areas</em>' containment reference list is set.
	 * @see #unsetProjectAreas()
	 * @see #getProjectAreas()
	 */
	boolean isSetProjectAreas();

	/**
	 * Returns the value of the '<em><b>Contributors</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.dashboard.common.internal.dto.ContributorDTO}.
	 * @return the value of the '<em>Contributors</em>' containment reference list.
	 * @model containment="true" unsettable="true"
	 */
	List getContributors();

	/**
	 * Unsets the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getContributors <em>Contributors</em>}' containment reference list.
	 * @see #isSetContributors()
	 * @see #getContributors()
	 */
	void unsetContributors();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getContributors <em>Contributors</em>}' containment reference list is set.
	 * @return whether the value of the '<em>Contributors</em>' containment reference list is set.
	 * @see #unsetContributors()
	 * @see #getContributors()
	 */
	boolean isSetContributors();

	/**
	 * Returns the value of the '<em><b>Scope Item Name</b></em>' attribute.
	 * @return the value of the '<em>Scope Item Name</em>' attribute.
	 * @see #isSetScopeItemName()
	 * @see #unsetScopeItemName()
	 * @see #setScopeItemName(String)
	 * @model unsettable="true"
	 */
	String getScopeItemName();

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getScopeItemName <em>Scope Item Name</em>}' attribute.
	 * @param value the new value of the '<em>Scope Item Name</em>' attribute.
	 * @see #isSetScopeItemName()
	 * @see #unsetScopeItemName()
	 * @see #getScopeItemName()
	 */
	void setScopeItemName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getScopeItemName <em>Scope Item Name</em>}' attribute.
	 * @see #isSetScopeItemName()
	 * @see #getScopeItemName()
	 * @see #setScopeItemName(String)
	 */
	void unsetScopeItemName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.dashboard.common.internal.dto.SettingsAreaDTO#getScopeItemName <em>Scope Item Name</em>}' attribute is set.
	 * @return whether the value of the '<em>Scope Item Name</em>' attribute is set.
	 * @see #unsetScopeItemName()
	 * @see #getScopeItemName()
	 * @see #setScopeItemName(String)
	 */
	boolean isSetScopeItemName();

} // SettingsAreaDTO
