package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Uri Pair</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI <em>Project Area URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}</li>
 * </ul>
 * </p>
 *
 */
public interface UriPair extends SimpleItem, UriPairHandle, IUriPair {
	/**
	 * Returns the value of the '<em><b>Component URI</b></em>' attribute.
	 * The component this pair is associated with
	 * @generated
	 */
	@Override
	String getComponentURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}' attribute.
	 * @generated
	 */
	void setComponentURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}' attribute.
	 * @generated
	 */
	void unsetComponentURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetComponentURI();

	/**
	 * Returns the value of the '<em><b>Configuration URI</b></em>' attribute.
	 * The configuration that this pair is associated with
	 * @generated
	 */
	@Override
	String getConfigurationURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}' attribute.
	 * @generated
	 */
	void setConfigurationURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}' attribute.
	 * @generated
	 */
	void unsetConfigurationURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetConfigurationURI();

	/**
	 * Returns the value of the '<em><b>Overridden Configuration URI</b></em>' attribute.
	 * The configuration that this configuration overrides
	 * @generated
	 */
	@Override
	String getOverriddenConfigurationURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}' attribute.
	 * @generated
	 */
	void setOverriddenConfigurationURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}' attribute.
	 * @generated
	 */
	void unsetOverriddenConfigurationURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetOverriddenConfigurationURI();

	/**
	 * Returns the value of the '<em><b>Children</b></em>' reference list.
	 * Pair Children
	 * @generated
	 */
	@Override
	List getChildren();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}' reference list.
	 * @generated
	 */
	void unsetChildren();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}' reference list is set.
	 * @generated
	 */
	boolean isSetChildren();

	/**
	 * Returns the value of the '<em><b>Project Area URI</b></em>' attribute.
	 * The projectArea associated with the component that this pair represents
	 * @generated
	 */
	@Override
	String getProjectAreaURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI <em>Project Area URI</em>}' attribute.
	 * @generated
	 */
	void setProjectAreaURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI <em>Project Area URI</em>}' attribute.
	 * @generated
	 */
	void unsetProjectAreaURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getProjectAreaURI <em>Project Area URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetProjectAreaURI();

	/**
	 * Returns the value of the '<em><b>Oslc Service Provider URI</b></em>' attribute.
	 * The Oslc Service Provider associated with the component that this pair represents
	 * @generated
	 */
	@Override
	String getOslcServiceProviderURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute.
	 * @generated
	 */
	void setOslcServiceProviderURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute.
	 * @generated
	 */
	void unsetOslcServiceProviderURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetOslcServiceProviderURI();

} // UriPair
