package com.ibm.team.scm.oslc.common.internal.dto;

import java.util.List;

/**
 * A representation of the model object '<em><b>File Ancestor DT</b></em>'.
 *
 */
public interface OslcFileAncestorDTO  {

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
	 * Sets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO#getId <em>Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #getId()
	 *
	 */
	public void setId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO#getId <em>Id</em>}' attribute.
	 *
	 * @see #isSetId()
	 * @see #getId()
	 * @see #setId(String)

	 */
	public void unsetId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO#getId <em>Id</em>}' attribute is set.
	 *
	 * @return whether the value of the '<em>Id</em>' attribute is set.
	 * @see #unsetId()
	 * @see #getId()
	 * @see #setId(String)

	 */
	public boolean isSetId();

	/**
	 * Returns the value of the '<em><b>Ancestor</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO}.
	 *
	 * @return the value of the '<em>Ancestor</em>' reference list.
	 * @see #unsetAncestor()
	 * @see #isSetAncestor()

	 */
	public List getAncestor();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO#getAncestor <em>Ancestor</em>}' reference list.
	 *
	 * @see #isSetAncestor()
	 * @see #getAncestor()

	 */
	public void unsetAncestor();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO#getAncestor <em>Ancestor</em>}' reference list is set.
	 *
	 * @return whether the value of the '<em>Ancestor</em>' reference list is set.
	 * @see #unsetAncestor()
	 * @see #getAncestor()

	 */
	public boolean isSetAncestor();

} // OslcFileAncestorDTO
