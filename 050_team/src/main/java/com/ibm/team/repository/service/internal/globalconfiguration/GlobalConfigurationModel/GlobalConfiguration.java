package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;

import java.util.List;

/**
 * Models the root global configuration
 * 
 */
public interface GlobalConfiguration extends SimpleItem, GlobalConfigurationHandle, IGlobalConfiguration {
	
	/**
	 * Returns the value of the '<em><b>Etag</b></em>' attribute.
	 * The HTTP etag corresponding to the global configuration.
	 * @generated
	 */
	@Override
	String getEtag();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}' attribute.
	 * @generated
	 */
	void setEtag(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}' attribute.
	 * @generated
	 */
	void unsetEtag();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetEtag();

	/**
	 * Returns the value of the '<em><b>Configuration URI</b></em>' attribute.
	 * The URI of the global configuration context
	 * @generated
	 */
	@Override
	String getConfigurationURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}' attribute.
	 * @generated
	 */
	void setConfigurationURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}' attribute.
	 * @generated
	 */
	void unsetConfigurationURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetConfigurationURI();

	/**
	 * Returns the value of the '<em><b>Component URI</b></em>' attribute.
	 * The component this global configuration is associated with
	 * @generated
	 */
	@Override
	String getComponentURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}' attribute.
	 * @generated
	 */
	void setComponentURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}' attribute.
	 * @generated
	 */
	void unsetComponentURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetComponentURI();

	/**
	 * Returns the value of the '<em><b>Mutable</b></em>' attribute.
	 * Indicates if the global configuration is mutable or not.
	 * @generated
	 */
	@Override
	boolean isMutable();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}' attribute.
	 * @generated
	 */
	void setMutable(boolean value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}' attribute.
	 * @generated
	 */
	void unsetMutable();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetMutable();

	/**
	 * Returns the value of the '<em><b>Contribution Version</b></em>' attribute.
	 * The version of the contributions to the global configuration.
	 * @generated
	 */
	@Override
	int getContributionVersion();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}' attribute.
	 * @generated
	 */
	void setContributionVersion(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}' attribute.
	 * @generated
	 */
	void unsetContributionVersion();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetContributionVersion();

	/**
	 * Returns the value of the '<em><b>Children</b></em>' reference list.
	 * @generated
	 */
	@Override
	List getChildren();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren <em>Children</em>}' reference list.
	 * @generated
	 */
	void unsetChildren();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren <em>Children</em>}' reference list is set.
	 * @generated
	 */
	boolean isSetChildren();

	/**
	 * Returns the value of the '<em><b>Project Area URI</b></em>' attribute.
	 * The Uri to the ProjectArea associated with this global configuration
	 * @generated
	 */
	@Override
	String getProjectAreaURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getProjectAreaURI <em>Project Area URI</em>}' attribute.
	 * @generated
	 */
	void setProjectAreaURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getProjectAreaURI <em>Project Area URI</em>}' attribute.
	 * @generated
	 */
	void unsetProjectAreaURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getProjectAreaURI <em>Project Area URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetProjectAreaURI();

	/**
	 * Returns the value of the '<em><b>Oslc Service Provider URI</b></em>' attribute.
	 * The Uri to the OSLC Service Provider the Project Area is associated with
	 * @generated
	 */
	@Override
	String getOslcServiceProviderURI();

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute.
	 * @generated
	 */
	void setOslcServiceProviderURI(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute.
	 * @generated
	 */
	void unsetOslcServiceProviderURI();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getOslcServiceProviderURI <em>Oslc Service Provider URI</em>}' attribute is set.
	 * @generated
	 */
	boolean isSetOslcServiceProviderURI();

} // GlobalConfiguration
