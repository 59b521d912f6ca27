package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Scenario</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName <em>Component Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName <em>Product Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getLoggingDetails <em>Logging Details</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario()
 * @model kind="class"
 * @generated
 */
public interface Scenario extends SimpleItem, ScenarioHandle, IScenario {
	/**
	 * Returns the value of the '<em><b>Component Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Component Name</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario_ComponentName()
	 * @model
	 * @generated
	 */
	String getComponentName();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName <em>Component Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Component Name</em>' attribute.
	 * @see #getComponentName()
	 * @generated
	 */
	void setComponentName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName <em>Component Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComponentName()
	 * @see #isSetComponentName()
	 * @see #setComponentName(String)
	 * @generated
	 */
	void unsetComponentName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getComponentName <em>Component Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Component Name</em>' attribute is set.
	 * @see #unsetComponentName()
	 * @see #getComponentName()
	 * @see #setComponentName(String)
	 * @generated
	 */
	boolean isSetComponentName();

	/**
	 * Returns the value of the '<em><b>Product Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Product Name</em>' attribute.
	 * @see #setProductName(String)
	 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario_ProductName()
	 * @model unique="false"
	 * @generated
	 */
	String getProductName();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName <em>Product Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Product Name</em>' attribute.
	 * @see #getProductName()
	 * @generated
	 */
	void setProductName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName <em>Product Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProductName()
	 * @see #isSetProductName()
	 * @see #setProductName(String)
	 * @generated
	 */
	void unsetProductName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getProductName <em>Product Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Product Name</em>' attribute is set.
	 * @see #unsetProductName()
	 * @see #getProductName()
	 * @see #setProductName(String)
	 * @generated
	 */
	boolean isSetProductName();

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @see #isSetName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario_Description()
	 * @model
	 * @generated
	 */
	String getDescription();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Description</em>' attribute.
	 * @see #getDescription()
	 * @generated
	 */
	void setDescription(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @see #isSetDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	void unsetDescription();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getDescription <em>Description</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Description</em>' attribute is set.
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	boolean isSetDescription();

	/**
	 * Returns the value of the '<em><b>Logging Details</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Logging Details</em>' reference list.
	 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenario_LoggingDetails()
	 * @model
	 * @generated
	 */
	List getLoggingDetails();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getLoggingDetails <em>Logging Details</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLoggingDetails()
	 * @see #isSetLoggingDetails()
	 * @generated
	 */
	void unsetLoggingDetails();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.serviceability.Scenario#getLoggingDetails <em>Logging Details</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Logging Details</em>' reference list is set.
	 * @see #unsetLoggingDetails()
	 * @see #getLoggingDetails()
	 * @generated
	 */
	boolean isSetLoggingDetails();

} // Scenario
