package com.ibm.team.scm.oslc.common.internal.dto;

/**
 * A representation of the model object '<em><b>Selection Node DTO</b></em>'.
 *
 */
public interface OslcFileSelectionNodeDTO  {

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 *
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see #unsetName()
	 * @see #isSetName()
	 *
	 */
	public String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getName <em>Name</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 *
	 */
	public void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getName <em>Name</em>}' attribute.
	 *
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)

	 */
	public void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getName <em>Name</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)

	 */
	public boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Uri</b></em>' attribute.
	 *
	 * @return the value of the '<em>Uri</em>' attribute.
	 * @see #setUri(String)
	 * @see #unsetUri()
	 * @see #isSetUri()
	 *
	 */
	public String getUri();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getUri <em>Uri</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Uri</em>' attribute.
	 * @see #isSetUri()
	 * @see #unsetUri()
	 * @see #getUri()
	 *
	 */
	public void setUri(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getUri <em>Uri</em>}' attribute.
	 *
	 * @see #isSetUri()
	 * @see #getUri()
	 * @see #setUri(String)

	 */
	public void unsetUri();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getUri <em>Uri</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Uri</em>' attribute is set.
	 * @see #unsetUri()
	 * @see #getUri()
	 * @see #setUri(String)

	 */
	public boolean isSetUri();

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 *
	 * @return the value of the '<em>Id</em>' attribute.
	 * @see #setId(String)
	 * @see #unsetId()
	 * @see #isSetId()
	 *
	 */
	public String getId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getId <em>Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #getId()
	 *
	 */
	public void setId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getId <em>Id</em>}' attribute.
	 *
	 * @see #isSetId()
	 * @see #getId()
	 * @see #setId(String)

	 */
	public void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getId <em>Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Id</em>' attribute is set.
	 * @see #unsetId()
	 * @see #getId()
	 * @see #setId(String)

	 */
	public boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Item Type</b></em>' attribute.
	 *
	 * @return the value of the '<em>Item Type</em>' attribute.
	 * @see #setItemType(String)
	 * @see #unsetItemType()
	 * @see #isSetItemType()
	 *
	 */
	public String getItemType();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getItemType <em>Item Type</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Item Type</em>' attribute.
	 * @see #isSetItemType()
	 * @see #unsetItemType()
	 * @see #getItemType()
	 *
	 */
	public void setItemType(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getItemType <em>Item Type</em>}' attribute.
	 *
	 * @see #isSetItemType()
	 * @see #getItemType()
	 * @see #setItemType(String)

	 */
	public void unsetItemType();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#getItemType <em>Item Type</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Item Type</em>' attribute is set.
	 * @see #unsetItemType()
	 * @see #getItemType()
	 * @see #setItemType(String)

	 */
	public boolean isSetItemType();

	/**
	 * Returns the value of the '<em><b>Locked By Me</b></em>' attribute.
	 *
	 * @return the value of the '<em>Locked By Me</em>' attribute.
	 * @see #setLockedByMe(boolean)
	 * @see #unsetLockedByMe()
	 * @see #isSetLockedByMe()
	 *
	 */
	public boolean isLockedByMe();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByMe <em>Locked By Me</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Locked By Me</em>' attribute.
	 * @see #isSetLockedByMe()
	 * @see #unsetLockedByMe()
	 * @see #isLockedByMe()
	 *
	 */
	public void setLockedByMe(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByMe <em>Locked By Me</em>}' attribute.
	 *
	 * @see #isSetLockedByMe()
	 * @see #isLockedByMe()
	 * @see #setLockedByMe(boolean)

	 */
	public void unsetLockedByMe();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByMe <em>Locked By Me</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Locked By Me</em>' attribute is set.
	 * @see #unsetLockedByMe()
	 * @see #isLockedByMe()
	 * @see #setLockedByMe(boolean)

	 */
	public boolean isSetLockedByMe();

	/**
	 * Returns the value of the '<em><b>Locked By Other</b></em>' attribute.
	 *
	 * @return the value of the '<em>Locked By Other</em>' attribute.
	 * @see #setLockedByOther(boolean)
	 * @see #unsetLockedByOther()
	 * @see #isSetLockedByOther()
	 *
	 */
	public boolean isLockedByOther();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByOther <em>Locked By Other</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Locked By Other</em>' attribute.
	 * @see #isSetLockedByOther()
	 * @see #unsetLockedByOther()
	 * @see #isLockedByOther()
	 *
	 */
	public void setLockedByOther(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByOther <em>Locked By Other</em>}' attribute.
	 *
	 * @see #isSetLockedByOther()
	 * @see #isLockedByOther()
	 * @see #setLockedByOther(boolean)

	 */
	public void unsetLockedByOther();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO#isLockedByOther <em>Locked By Other</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Locked By Other</em>' attribute is set.
	 * @see #unsetLockedByOther()
	 * @see #isLockedByOther()
	 * @see #setLockedByOther(boolean)

	 */
	public boolean isSetLockedByOther();

} // OslcFileSelectionNodeDTO
