package com.ibm.team.rtc.common.internal.configuration;

import com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class</li>
 * </ul>
 * @see com.ibm.team.rtc.common.internal.configuration.ConfigurationFactory
 */
public interface ConfigurationPackage extends EPackage {
	/**
	 * The package name.
	 */
	String eNAME = "configuration";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "com.ibm.team.rtc.configuration";

	/**
	 * The package namespace name.
	 */
	String eNS_PREFIX = "rtc.configuration";

	/**
	 * The singleton instance of the package.
	 */
	ConfigurationPackage eINSTANCE = ConfigurationPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.rtc.common.configuration.IComponentConfiguration <em>Component Configuration Facade</em>}' class.
	 * @see com.ibm.team.rtc.common.configuration.IComponentConfiguration
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getComponentConfigurationFacade()
	 */
	int COMPONENT_CONFIGURATION_FACADE = 1;

	/**
	 * The number of structural features of the '<em>Component Configuration Facade</em>' class.
	 */
	int COMPONENT_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl <em>Component Configuration</em>}' class.
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getComponentConfiguration()
	 */
	int COMPONENT_CONFIGURATION = 0;

	/**
	 * The feature id for the '<em><b>Component Id</b></em>' attribute.
	 */
	int COMPONENT_CONFIGURATION__COMPONENT_ID = 0;

	/**
	 * The feature id for the '<em><b>Configurations</b></em>' reference list.
	 */
	int COMPONENT_CONFIGURATION__CONFIGURATIONS = 1;

	/**
	 * The number of structural features of the '<em>Component Configuration</em>' class.
	 */
	int COMPONENT_CONFIGURATION_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.rtc.common.configuration.IConfiguration <em>Configuration Facade</em>}' class.
	 * @see com.ibm.team.rtc.common.configuration.IConfiguration
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getConfigurationFacade()
	 */
	int CONFIGURATION_FACADE = 3;

	/**
	 * The number of structural features of the '<em>Configuration Facade</em>' class.
	 */
	int CONFIGURATION_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl <em>Configuration</em>}' class.
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl
	 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getConfiguration()
	 */
	int CONFIGURATION = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 */
	int CONFIGURATION__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 */
	int CONFIGURATION__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Configuration</em>' class.
	 */
	int CONFIGURATION_FEATURE_COUNT = 2;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration <em>Component Configuration</em>}'.
	 * @return the meta object for class '<em>Component Configuration</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration
	 */
	EClass getComponentConfiguration();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId <em>Component Id</em>}'.
	 * @return the meta object for the attribute '<em>Component Id</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getComponentId()
	 * @see #getComponentConfiguration()
	 */
	EAttribute getComponentConfiguration_ComponentId();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getConfigurations <em>Configurations</em>}'.
	 * @return the meta object for the reference list '<em>Configurations</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration#getConfigurations()
	 * @see #getComponentConfiguration()
	 */
	EReference getComponentConfiguration_Configurations();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.rtc.common.configuration.IComponentConfiguration <em>Component Configuration Facade</em>}'.
	 * @return the meta object for class '<em>Component Configuration Facade</em>'.
	 * @see com.ibm.team.rtc.common.configuration.IComponentConfiguration
	 */
	EClass getComponentConfigurationFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.rtc.common.internal.configuration.Configuration <em>Configuration</em>}'.
	 * @return the meta object for class '<em>Configuration</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.Configuration
	 */
	EClass getConfiguration();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.Configuration#getName()
	 * @see #getConfiguration()
	 */
	EAttribute getConfiguration_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.rtc.common.internal.configuration.Configuration#getValue <em>Value</em>}'.
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.ibm.team.rtc.common.internal.configuration.Configuration#getValue()
	 * @see #getConfiguration()
	 */
	EAttribute getConfiguration_Value();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.rtc.common.configuration.IConfiguration <em>Configuration Facade</em>}'.
	 * @return the meta object for class '<em>Configuration Facade</em>'.
	 * @see com.ibm.team.rtc.common.configuration.IConfiguration
	 */
	EClass getConfigurationFacade();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	ConfigurationFactory getConfigurationFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class</li>
	 * </ul>
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl <em>Component Configuration</em>}' class.
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getComponentConfiguration()
		 */
		EClass COMPONENT_CONFIGURATION = eINSTANCE.getComponentConfiguration();

		/**
		 * The meta object literal for the '<em><b>Component Id</b></em>' attribute feature.
		 */
		EAttribute COMPONENT_CONFIGURATION__COMPONENT_ID = eINSTANCE.getComponentConfiguration_ComponentId();

		/**
		 * The meta object literal for the '<em><b>Configurations</b></em>' reference list feature.
		 */
		EReference COMPONENT_CONFIGURATION__CONFIGURATIONS = eINSTANCE.getComponentConfiguration_Configurations();

		/**
		 * The meta object literal for the '{@link com.ibm.team.rtc.common.configuration.IComponentConfiguration <em>Component Configuration Facade</em>}' class.
		 * @see com.ibm.team.rtc.common.configuration.IComponentConfiguration
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getComponentConfigurationFacade()
		 */
		EClass COMPONENT_CONFIGURATION_FACADE = eINSTANCE.getComponentConfigurationFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl <em>Configuration</em>}' class.
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationImpl
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getConfiguration()
		 */
		EClass CONFIGURATION = eINSTANCE.getConfiguration();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 */
		EAttribute CONFIGURATION__NAME = eINSTANCE.getConfiguration_Name();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 */
		EAttribute CONFIGURATION__VALUE = eINSTANCE.getConfiguration_Value();

		/**
		 * The meta object literal for the '{@link com.ibm.team.rtc.common.configuration.IConfiguration <em>Configuration Facade</em>}' class.
		 * @see com.ibm.team.rtc.common.configuration.IConfiguration
		 * @see com.ibm.team.rtc.common.internal.configuration.impl.ConfigurationPackageImpl#getConfigurationFacade()
		 */
		EClass CONFIGURATION_FACADE = eINSTANCE.getConfigurationFacade();

	}

} //ConfigurationPackage
