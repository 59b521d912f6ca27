package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.rtc.trs.common.ITriple;

/**
 * The model object '<em><b>Triple</b></em>' of the tracked resource set.
 */
public interface Triple extends Helper, ITriple {

	/**
	 * Returns the value of the '<em><b>Subject</b></em>' feature.
	 */
	String getSubject();

	/**
	 * Sets the '<em><b>Subject</b></em>' feature.
	 */
	void setSubject(String newSubject);

	/**
	 * Unsets the '<em><b>Subject</b></em>' feature.
	 */
	void unsetSubject();

	/**
	 * Returns whether there is a value of the '<em><b>Subject</b></em>' feature.
	 */
	boolean isSetSubject();

	/**
	 * Returns the value of the '<em><b>Predicate</b></em>' feature.
	 */
	String getPredicate();

	/**
	 * Sets the '<em><b>Predicate</b></em>' feature.
	 */
	void setPredicate(String newPredicate);

	/**
	 * Unsets the '<em><b>Predicate</b></em>' feature.
	 */
	void unsetPredicate();

	/**
	 * Returns whether there is a value of the '<em><b>Predicate</b></em>' feature.
	 */
	boolean isSetPredicate();

	/**
	 * Returns the value of the '<em><b>Object</b></em>' feature.
	 */
	String getObject();

	/**
	 * Sets the '<em><b>Object</b></em>' feature.
	 */
	void setObject(String newObject);

	/**
	 * Unsets the '<em><b>Object</b></em>' feature.
	 */
	void unsetObject();

	/**
	 * Returns whether there is a value of the '<em><b>Object</b></em>' feature.
	 */
	boolean isSetObject();
}
