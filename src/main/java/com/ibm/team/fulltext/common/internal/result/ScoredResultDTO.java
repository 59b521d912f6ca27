package com.ibm.team.fulltext.common.internal.result;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IScoredResult;

import java.util.List;

/**
 * An implementation of an IScoredResult object
 */
public interface ScoredResultDTO extends IScoredResult {
	/**
	 * Returns the value of the '<em><b>Result Value</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Result Value</em>' reference.
	 * @generated
	 */
	URIReferenceDTO getResultValue();

	/**
	 * Sets the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResultValue <em>Result Value</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Result Value</em>' reference.
	 * @generated
	 */
	void setResultValue(URIReferenceDTO value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResultValue <em>Result Value</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetResultValue();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getResultValue <em>Result Value</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Result Value</em>' reference is set.
	 * @generated
	 */
	boolean isSetResultValue();

	/**
	 * Returns the value of the '<em><b>Container Values</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Container Values</em>' reference list.
	 * @generated
	 */
	List getContainerValues();

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getContainerValues <em>Container Values</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetContainerValues();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getContainerValues <em>Container Values</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Container Values</em>' reference list is set.
	 * @generated
	 */
	boolean isSetContainerValues();

	/**
	 * Returns the result for this scored result.  A result
	 * is a unique persisted object.
	 * @return URIReference object pointing to the result
	 */
	@Override
	URIReference getResult();

	/**
	 * Returns the containers in which the result is embedded
	 * @return Array of containers of the result
	 */
	@Override
	URIReference[] getContainers();

	/**
	 * @return Score for the scored result
	 */
	@Override
	long getScore();

	/**
	 * Sets the value of the '<em><b>Score</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Score</em>' attribute.
	 * @generated
	 */
	void setScore(long value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getScore <em>Score</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	void unsetScore();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.fulltext.common.internal.result.ScoredResultDTO#getScore <em>Score</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Score</em>' attribute is set.
	 * @generated
	 */
	boolean isSetScore();

} //ScoredResultDTO
