package com.ibm.team.qp.cql.workitem.web.dtos;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Marker</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom <em>From</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill <em>Till</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getMarker()
 * @model extendedMetaData="name='Marker' kind='empty'"
 * @generated
 */
public interface Marker extends IMarker {
	/**
	 * Returns the value of the '<em><b>From</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>From</em>' attribute.
	 * @see #isSetFrom()
	 * @see #unsetFrom()
	 * @see #setFrom(int)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getMarker_From()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='from'"
	 * @generated
	 */
	@Override
	int getFrom();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom <em>From</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>From</em>' attribute.
	 * @see #isSetFrom()
	 * @see #unsetFrom()
	 * @see #getFrom()
	 * @generated
	 */
	void setFrom(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom <em>From</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFrom()
	 * @see #getFrom()
	 * @see #setFrom(int)
	 * @generated
	 */
	void unsetFrom();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom <em>From</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>From</em>' attribute is set.
	 * @see #unsetFrom()
	 * @see #getFrom()
	 * @see #setFrom(int)
	 * @generated
	 */
	boolean isSetFrom();

	/**
	 * Returns the value of the '<em><b>Till</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Till</em>' attribute.
	 * @see #isSetTill()
	 * @see #unsetTill()
	 * @see #setTill(int)
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage#getMarker_Till()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='till'"
	 * @generated
	 */
	@Override
	int getTill();

	/**
	 * Sets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill <em>Till</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Till</em>' attribute.
	 * @see #isSetTill()
	 * @see #unsetTill()
	 * @see #getTill()
	 * @generated
	 */
	void setTill(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill <em>Till</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetTill()
	 * @see #getTill()
	 * @see #setTill(int)
	 * @generated
	 */
	void unsetTill();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill <em>Till</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Till</em>' attribute is set.
	 * @see #unsetTill()
	 * @see #getTill()
	 * @see #setTill(int)
	 * @generated
	 */
	boolean isSetTill();

} // Marker
