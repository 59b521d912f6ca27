package com.ibm.team.rtc.common.internal.service.web.guard.data;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Error Data</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName <em>Service Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken <em>Token</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.DataPackage#getErrorData()
 * @model
 * @generated
 */
public interface ErrorData {
	/**
	 * Returns the value of the '<em><b>Service Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Service Name</em>' attribute.
	 * @see #isSetServiceName()
	 * @see #unsetServiceName()
	 * @see #setServiceName(String)
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.DataPackage#getErrorData_ServiceName()
	 * @model unsettable="true"
	 * @generated
	 */
	String getServiceName();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName <em>Service Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Service Name</em>' attribute.
	 * @see #isSetServiceName()
	 * @see #unsetServiceName()
	 * @see #getServiceName()
	 * @generated
	 */
	void setServiceName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName <em>Service Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetServiceName()
	 * @see #getServiceName()
	 * @see #setServiceName(String)
	 * @generated
	 */
	void unsetServiceName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getServiceName <em>Service Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Service Name</em>' attribute is set.
	 * @see #unsetServiceName()
	 * @see #getServiceName()
	 * @see #setServiceName(String)
	 * @generated
	 */
	boolean isSetServiceName();

	/**
	 * Returns the value of the '<em><b>Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * <!-- begin-model-doc -->
	 * The token required to invoke this service call
	 * <!-- end-model-doc -->
	 * @return the value of the '<em>Token</em>' attribute.
	 * @see #isSetToken()
	 * @see #unsetToken()
	 * @see #setToken(String)
	 * @see com.ibm.team.rtc.common.internal.service.web.guard.data.DataPackage#getErrorData_Token()
	 * @model unsettable="true"
	 * @generated
	 */
	String getToken();

	/**
	 * Sets the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Token</em>' attribute.
	 * @see #isSetToken()
	 * @see #unsetToken()
	 * @see #getToken()
	 * @generated
	 */
	void setToken(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken <em>Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetToken()
	 * @see #getToken()
	 * @see #setToken(String)
	 * @generated
	 */
	void unsetToken();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.rtc.common.internal.service.web.guard.data.ErrorData#getToken <em>Token</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Token</em>' attribute is set.
	 * @see #unsetToken()
	 * @see #getToken()
	 * @see #setToken(String)
	 * @generated
	 */
	boolean isSetToken();

} // ErrorData
