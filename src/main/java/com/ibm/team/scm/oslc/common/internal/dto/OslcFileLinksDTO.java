package com.ibm.team.scm.oslc.common.internal.dto;

import java.util.List;

/**
 * A representation of the model object '<em><b>File Links DT</b></em>'.
 *
 */
public interface OslcFileLinksDTO  {

	/**
	 * Returns the value of the '<em><b>Link Type Name</b></em>' attribute.
	 *
	 * @return the value of the '<em>Link Type Name</em>' attribute.
	 * @see #setLinkTypeName(String)
	 * @see #unsetLinkTypeName()
	 * @see #isSetLinkTypeName()
	 *
	 */
	public String getLinkTypeName();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeName <em>Link Type Name</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Link Type Name</em>' attribute.
	 * @see #isSetLinkTypeName()
	 * @see #unsetLinkTypeName()
	 * @see #getLinkTypeName()
	 *
	 */
	public void setLinkTypeName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeName <em>Link Type Name</em>}' attribute.
	 *
	 * @see #isSetLinkTypeName()
	 * @see #getLinkTypeName()
	 * @see #setLinkTypeName(String)

	 */
	public void unsetLinkTypeName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeName <em>Link Type Name</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Link Type Name</em>' attribute is set.
	 * @see #unsetLinkTypeName()
	 * @see #getLinkTypeName()
	 * @see #setLinkTypeName(String)

	 */
	public boolean isSetLinkTypeName();

	/**
	 * Returns the value of the '<em><b>Resource Uri</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 *
	 * @return the value of the '<em>Resource Uri</em>' attribute list.
	 * @see #unsetResourceUri()
	 * @see #isSetResourceUri()

	 */
	public List getResourceUri();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getResourceUri <em>Resource Uri</em>}' attribute list.
	 *
	 * @see #isSetResourceUri()
	 * @see #getResourceUri()

	 */
	public void unsetResourceUri();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getResourceUri <em>Resource Uri</em>}' attribute list is set.
	 *
	 * @return whether the value of the '<em>Resource Uri</em>' attribute list is set.
	 * @see #unsetResourceUri()
	 * @see #getResourceUri()

	 */
	public boolean isSetResourceUri();

	/**
	 * Returns the value of the '<em><b>Link Type Id</b></em>' attribute.
	 *
	 * @return the value of the '<em>Link Type Id</em>' attribute.
	 * @see #setLinkTypeId(String)
	 * @see #unsetLinkTypeId()
	 * @see #isSetLinkTypeId()
	 *
	 */
	public String getLinkTypeId();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeId <em>Link Type Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Link Type Id</em>' attribute.
	 * @see #isSetLinkTypeId()
	 * @see #unsetLinkTypeId()
	 * @see #getLinkTypeId()
	 *
	 */
	public void setLinkTypeId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeId <em>Link Type Id</em>}' attribute.
	 *
	 * @see #isSetLinkTypeId()
	 * @see #getLinkTypeId()
	 * @see #setLinkTypeId(String)

	 */
	public void unsetLinkTypeId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeId <em>Link Type Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Link Type Id</em>' attribute is set.
	 * @see #unsetLinkTypeId()
	 * @see #getLinkTypeId()
	 * @see #setLinkTypeId(String)

	 */
	public boolean isSetLinkTypeId();

	/**
	 * Returns the value of the '<em><b>Link Type Icon</b></em>' attribute.
	 *
	 * @return the value of the '<em>Link Type Icon</em>' attribute.
	 * @see #setLinkTypeIcon(String)
	 * @see #unsetLinkTypeIcon()
	 * @see #isSetLinkTypeIcon()
	 *
	 */
	public String getLinkTypeIcon();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeIcon <em>Link Type Icon</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Link Type Icon</em>' attribute.
	 * @see #isSetLinkTypeIcon()
	 * @see #unsetLinkTypeIcon()
	 * @see #getLinkTypeIcon()
	 *
	 */
	public void setLinkTypeIcon(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeIcon <em>Link Type Icon</em>}' attribute.
	 *
	 * @see #isSetLinkTypeIcon()
	 * @see #getLinkTypeIcon()
	 * @see #setLinkTypeIcon(String)

	 */
	public void unsetLinkTypeIcon();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#getLinkTypeIcon <em>Link Type Icon</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Link Type Icon</em>' attribute is set.
	 * @see #unsetLinkTypeIcon()
	 * @see #getLinkTypeIcon()
	 * @see #setLinkTypeIcon(String)

	 */
	public boolean isSetLinkTypeIcon();

	/**
	 * Returns the value of the '<em><b>Is Outgoing Link</b></em>' attribute.
	 *
	 * @return the value of the '<em>Is Outgoing Link</em>' attribute.
	 * @see #setIsOutgoingLink(boolean)
	 * @see #unsetIsOutgoingLink()
	 * @see #isSetIsOutgoingLink()
	 *
	 */
	public boolean isIsOutgoingLink();

	/**
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#isIsOutgoingLink <em>Is Outgoing Link</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Is Outgoing Link</em>' attribute.
	 * @see #isSetIsOutgoingLink()
	 * @see #unsetIsOutgoingLink()
	 * @see #isIsOutgoingLink()
	 *
	 */
	public void setIsOutgoingLink(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#isIsOutgoingLink <em>Is Outgoing Link</em>}' attribute.
	 *
	 * @see #isSetIsOutgoingLink()
	 * @see #isIsOutgoingLink()
	 * @see #setIsOutgoingLink(boolean)

	 */
	public void unsetIsOutgoingLink();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO#isIsOutgoingLink <em>Is Outgoing Link</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Is Outgoing Link</em>' attribute is set.
	 * @see #unsetIsOutgoingLink()
	 * @see #isIsOutgoingLink()
	 * @see #setIsOutgoingLink(boolean)

	 */
	public boolean isSetIsOutgoingLink();

} // OslcFileLinksDTO
