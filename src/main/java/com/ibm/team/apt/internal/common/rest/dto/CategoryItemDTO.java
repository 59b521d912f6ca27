package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * Each attribute comes as a group of four methods: a getter, a setter, an unset method and an
 * isSet query. isSet tells whether a value was supplied at all. It is the only way to tell a
 * category explicitly given false for archived or unassigned, or null for a string attribute, from
 * one where that attribute was never set. The unset methods pair with isSet. The attributes are
 * category id, parent, archived, unassigned and default team area. Of these, category id,
 * unassigned and default team area match the getters that ICategory exposes.
 */
public interface CategoryItemDTO extends UIItemDTO {
	/**
	 * Returns the value of the '<em><b>Category Id</b></em>' attribute.
	 * @return the value of the '<em>Category Id</em>' attribute.
	 * @see #isSetCategoryId()
	 * @see #unsetCategoryId()
	 * @see #setCategoryId(String)
	 */
	String getCategoryId();

	/**
	 * Sets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getCategoryId <em>Category Id</em>}' attribute.
	 * @param value the new value of the '<em>Category Id</em>' attribute.
	 * @see #isSetCategoryId()
	 * @see #unsetCategoryId()
	 * @see #getCategoryId()
	 */
	void setCategoryId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getCategoryId <em>Category Id</em>}' attribute.
	 * @see #isSetCategoryId()
	 * @see #getCategoryId()
	 * @see #setCategoryId(String)
	 */
	void unsetCategoryId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getCategoryId <em>Category Id</em>}' attribute is set.
	 * @return whether the value of the '<em>Category Id</em>' attribute is set.
	 * @see #unsetCategoryId()
	 * @see #getCategoryId()
	 * @see #setCategoryId(String)
	 */
	boolean isSetCategoryId();

	/**
	 * Returns the value of the '<em><b>Parent</b></em>' attribute.
	 * @return the value of the '<em>Parent</em>' attribute.
	 * @see #isSetParent()
	 * @see #unsetParent()
	 * @see #setParent(String)
	 */
	String getParent();

	/**
	 * Sets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getParent <em>Parent</em>}' attribute.
	 * @param value the new value of the '<em>Parent</em>' attribute.
	 * @see #isSetParent()
	 * @see #unsetParent()
	 * @see #getParent()
	 */
	void setParent(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getParent <em>Parent</em>}' attribute.
	 * @see #isSetParent()
	 * @see #getParent()
	 * @see #setParent(String)
	 */
	void unsetParent();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getParent <em>Parent</em>}' attribute is set.
	 * @return whether the value of the '<em>Parent</em>' attribute is set.
	 * @see #unsetParent()
	 * @see #getParent()
	 * @see #setParent(String)
	 */
	boolean isSetParent();

	/**
	 * Returns the value of the '<em><b>Archived</b></em>' attribute.
	 * @return the value of the '<em>Archived</em>' attribute.
	 * @see #isSetArchived()
	 * @see #unsetArchived()
	 * @see #setArchived(boolean)
	 */
	boolean isArchived();

	/**
	 * Sets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isArchived <em>Archived</em>}' attribute.
	 * @param value the new value of the '<em>Archived</em>' attribute.
	 * @see #isSetArchived()
	 * @see #unsetArchived()
	 * @see #isArchived()
	 */
	void setArchived(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isArchived <em>Archived</em>}' attribute.
	 * @see #isSetArchived()
	 * @see #isArchived()
	 * @see #setArchived(boolean)
	 */
	void unsetArchived();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isArchived <em>Archived</em>}' attribute is set.
	 * @return whether the value of the '<em>Archived</em>' attribute is set.
	 * @see #unsetArchived()
	 * @see #isArchived()
	 * @see #setArchived(boolean)
	 */
	boolean isSetArchived();

	/**
	 * Returns the value of the '<em><b>Unassigned</b></em>' attribute.
	 * @return the value of the '<em>Unassigned</em>' attribute.
	 * @see #isSetUnassigned()
	 * @see #unsetUnassigned()
	 * @see #setUnassigned(boolean)
	 */
	boolean isUnassigned();

	/**
	 * Sets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isUnassigned <em>Unassigned</em>}' attribute.
	 * @param value the new value of the '<em>Unassigned</em>' attribute.
	 * @see #isSetUnassigned()
	 * @see #unsetUnassigned()
	 * @see #isUnassigned()
	 */
	void setUnassigned(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isUnassigned <em>Unassigned</em>}' attribute.
	 * @see #isSetUnassigned()
	 * @see #isUnassigned()
	 * @see #setUnassigned(boolean)
	 */
	void unsetUnassigned();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#isUnassigned <em>Unassigned</em>}' attribute is set.
	 * @return whether the value of the '<em>Unassigned</em>' attribute is set.
	 * @see #unsetUnassigned()
	 * @see #isUnassigned()
	 * @see #setUnassigned(boolean)
	 */
	boolean isSetUnassigned();

	/**
	 * Returns the value of the '<em><b>Default Team Area</b></em>' attribute.
	 * @return the value of the '<em>Default Team Area</em>' attribute.
	 * @see #isSetDefaultTeamArea()
	 * @see #unsetDefaultTeamArea()
	 * @see #setDefaultTeamArea(String)
	 */
	String getDefaultTeamArea();

	/**
	 * Sets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getDefaultTeamArea <em>Default Team Area</em>}' attribute.
	 * @param value the new value of the '<em>Default Team Area</em>' attribute.
	 * @see #isSetDefaultTeamArea()
	 * @see #unsetDefaultTeamArea()
	 * @see #getDefaultTeamArea()
	 */
	void setDefaultTeamArea(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getDefaultTeamArea <em>Default Team Area</em>}' attribute.
	 * @see #isSetDefaultTeamArea()
	 * @see #getDefaultTeamArea()
	 * @see #setDefaultTeamArea(String)
	 */
	void unsetDefaultTeamArea();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO#getDefaultTeamArea <em>Default Team Area</em>}' attribute is set.
	 * @return whether the value of the '<em>Default Team Area</em>' attribute is set.
	 * @see #unsetDefaultTeamArea()
	 * @see #getDefaultTeamArea()
	 * @see #setDefaultTeamArea(String)
	 */
	boolean isSetDefaultTeamArea();

} // CategoryItemDTO
