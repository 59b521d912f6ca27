package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelFactory
 * @generated
 */
public interface GlobalConfigurationModelPackage extends EPackage {

	/**
     * The package name.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNAME = "GlobalConfigurationModel";

	/**
     * The package namespace URI.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNS_URI = "com.ibm.team.globalconfiguration";

	/**
     * The package namespace name.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
	String eNS_PREFIX = "GlobalConfigurationModel";

	/**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	GlobalConfigurationModelPackage eINSTANCE = GlobalConfigurationModelPackageImpl.init();

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationImpl <em>Global Configuration</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfiguration()
     * @generated
     */
	int GLOBAL_CONFIGURATION = 0;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__IMMUTABLE = 3;

	/**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__CONTEXT_ID = 4;

	/**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__MODIFIED = 5;

	/**
     * The feature id for the '<em><b>Modified By</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__MODIFIED_BY = 6;

	/**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__WORKING_COPY = 7;

	/**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__STRING_EXTENSIONS = 8;

	/**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__INT_EXTENSIONS = 9;

	/**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__BOOLEAN_EXTENSIONS = 10;

	/**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__TIMESTAMP_EXTENSIONS = 11;

	/**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__LONG_EXTENSIONS = 12;

	/**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__LARGE_STRING_EXTENSIONS = 13;

	/**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__MEDIUM_STRING_EXTENSIONS = 14;

	/**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__BIG_DECIMAL_EXTENSIONS = 15;

	/**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__PREDECESSOR = 16;

	/**
     * The feature id for the '<em><b>Etag</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__ETAG = 17;

	/**
     * The feature id for the '<em><b>Configuration URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__CONFIGURATION_URI = 18;

	/**
     * The feature id for the '<em><b>Component URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__COMPONENT_URI = 19;

	/**
     * The feature id for the '<em><b>Mutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__MUTABLE = 20;

	/**
     * The feature id for the '<em><b>Contribution Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__CONTRIBUTION_VERSION = 21;

	/**
     * The feature id for the '<em><b>Children</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION__CHILDREN = 22;

	/**
     * The number of structural features of the '<em>Global Configuration</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_FEATURE_COUNT = 23;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleImpl <em>Global Configuration Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationHandle()
     * @generated
     */
	int GLOBAL_CONFIGURATION_HANDLE = 1;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE__IMMUTABLE = 3;

	/**
     * The number of structural features of the '<em>Global Configuration Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE_FEATURE_COUNT = 4;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleFacadeImpl <em>Global Configuration Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationHandleFacade()
     * @generated
     */
	int GLOBAL_CONFIGURATION_HANDLE_FACADE = 2;

	/**
     * The number of structural features of the '<em>Global Configuration Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT = 0;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationFacadeImpl <em>Global Configuration Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationFacadeImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationFacade()
     * @generated
     */
	int GLOBAL_CONFIGURATION_FACADE = 3;

	/**
     * The number of structural features of the '<em>Global Configuration Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int GLOBAL_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairImpl <em>Uri Pair</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPair()
     * @generated
     */
	int URI_PAIR = 4;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__IMMUTABLE = 3;

	/**
     * The feature id for the '<em><b>Context Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__CONTEXT_ID = 4;

	/**
     * The feature id for the '<em><b>Modified</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__MODIFIED = 5;

	/**
     * The feature id for the '<em><b>Modified By</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__MODIFIED_BY = 6;

	/**
     * The feature id for the '<em><b>Working Copy</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__WORKING_COPY = 7;

	/**
     * The feature id for the '<em><b>String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__STRING_EXTENSIONS = 8;

	/**
     * The feature id for the '<em><b>Int Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__INT_EXTENSIONS = 9;

	/**
     * The feature id for the '<em><b>Boolean Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__BOOLEAN_EXTENSIONS = 10;

	/**
     * The feature id for the '<em><b>Timestamp Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__TIMESTAMP_EXTENSIONS = 11;

	/**
     * The feature id for the '<em><b>Long Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__LONG_EXTENSIONS = 12;

	/**
     * The feature id for the '<em><b>Large String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__LARGE_STRING_EXTENSIONS = 13;

	/**
     * The feature id for the '<em><b>Medium String Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__MEDIUM_STRING_EXTENSIONS = 14;

	/**
     * The feature id for the '<em><b>Big Decimal Extensions</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__BIG_DECIMAL_EXTENSIONS = 15;

	/**
     * The feature id for the '<em><b>Predecessor</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__PREDECESSOR = 16;

	/**
     * The feature id for the '<em><b>Component URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__COMPONENT_URI = 17;

	/**
     * The feature id for the '<em><b>Configuration URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__CONFIGURATION_URI = 18;

	/**
     * The feature id for the '<em><b>Overridden Configuration URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__OVERRIDDEN_CONFIGURATION_URI = 19;

	/**
     * The feature id for the '<em><b>Children</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR__CHILDREN = 20;

	/**
     * The number of structural features of the '<em>Uri Pair</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_FEATURE_COUNT = 21;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleImpl <em>Uri Pair Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairHandle()
     * @generated
     */
	int URI_PAIR_HANDLE = 5;

	/**
     * The feature id for the '<em><b>State Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE__STATE_ID = 0;

	/**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE__ITEM_ID = 1;

	/**
     * The feature id for the '<em><b>Origin</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE__ORIGIN = 2;

	/**
     * The feature id for the '<em><b>Immutable</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE__IMMUTABLE = 3;

	/**
     * The number of structural features of the '<em>Uri Pair Handle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE_FEATURE_COUNT = 4;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleFacadeImpl <em>Uri Pair Handle Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleFacadeImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairHandleFacade()
     * @generated
     */
	int URI_PAIR_HANDLE_FACADE = 6;

	/**
     * The number of structural features of the '<em>Uri Pair Handle Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_HANDLE_FACADE_FEATURE_COUNT = 0;

	/**
     * The meta object id for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairFacadeImpl <em>Uri Pair Facade</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairFacadeImpl
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairFacade()
     * @generated
     */
	int URI_PAIR_FACADE = 7;

	/**
     * The number of structural features of the '<em>Uri Pair Facade</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	int URI_PAIR_FACADE_FEATURE_COUNT = 0;


	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration <em>Global Configuration</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Global Configuration</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration
     * @generated
     */
	EClass getGlobalConfiguration();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag <em>Etag</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Etag</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getEtag()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EAttribute getGlobalConfiguration_Etag();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI <em>Configuration URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Configuration URI</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getConfigurationURI()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EAttribute getGlobalConfiguration_ConfigurationURI();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI <em>Component URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Component URI</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getComponentURI()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EAttribute getGlobalConfiguration_ComponentURI();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable <em>Mutable</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Mutable</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#isMutable()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EAttribute getGlobalConfiguration_Mutable();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion <em>Contribution Version</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Contribution Version</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getContributionVersion()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EAttribute getGlobalConfiguration_ContributionVersion();

	/**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren <em>Children</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference list '<em>Children</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration#getChildren()
     * @see #getGlobalConfiguration()
     * @generated
     */
	EReference getGlobalConfiguration_Children();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle <em>Global Configuration Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Global Configuration Handle</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle
     * @generated
     */
	EClass getGlobalConfigurationHandle();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandleFacade <em>Global Configuration Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Global Configuration Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandleFacade
     * @generated
     */
	EClass getGlobalConfigurationHandleFacade();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationFacade <em>Global Configuration Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Global Configuration Facade</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationFacade
     * @generated
     */
	EClass getGlobalConfigurationFacade();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair <em>Uri Pair</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Uri Pair</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair
     * @generated
     */
	EClass getUriPair();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI <em>Component URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Component URI</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getComponentURI()
     * @see #getUriPair()
     * @generated
     */
	EAttribute getUriPair_ComponentURI();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI <em>Configuration URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Configuration URI</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getConfigurationURI()
     * @see #getUriPair()
     * @generated
     */
	EAttribute getUriPair_ConfigurationURI();

	/**
     * Returns the meta object for the attribute '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI <em>Overridden Configuration URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Overridden Configuration URI</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getOverriddenConfigurationURI()
     * @see #getUriPair()
     * @generated
     */
	EAttribute getUriPair_OverriddenConfigurationURI();

	/**
     * Returns the meta object for the reference list '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren <em>Children</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference list '<em>Children</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair#getChildren()
     * @see #getUriPair()
     * @generated
     */
	EReference getUriPair_Children();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle <em>Uri Pair Handle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Uri Pair Handle</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle
     * @generated
     */
	EClass getUriPairHandle();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandleFacade <em>Uri Pair Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Uri Pair Handle Facade</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandleFacade
     * @generated
     */
	EClass getUriPairHandleFacade();

	/**
     * Returns the meta object for class '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairFacade <em>Uri Pair Facade</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Uri Pair Facade</em>'.
     * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairFacade
     * @generated
     */
	EClass getUriPairFacade();

	/**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
	GlobalConfigurationModelFactory getGlobalConfigurationModelFactory();

	/**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
	public interface Literals {

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationImpl <em>Global Configuration</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfiguration()
         * @generated
         */
		EClass GLOBAL_CONFIGURATION = eINSTANCE.getGlobalConfiguration();

		/**
         * The meta object literal for the '<em><b>Etag</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute GLOBAL_CONFIGURATION__ETAG = eINSTANCE.getGlobalConfiguration_Etag();

		/**
         * The meta object literal for the '<em><b>Configuration URI</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute GLOBAL_CONFIGURATION__CONFIGURATION_URI = eINSTANCE.getGlobalConfiguration_ConfigurationURI();

		/**
         * The meta object literal for the '<em><b>Component URI</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute GLOBAL_CONFIGURATION__COMPONENT_URI = eINSTANCE.getGlobalConfiguration_ComponentURI();

		/**
         * The meta object literal for the '<em><b>Mutable</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute GLOBAL_CONFIGURATION__MUTABLE = eINSTANCE.getGlobalConfiguration_Mutable();

		/**
         * The meta object literal for the '<em><b>Contribution Version</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute GLOBAL_CONFIGURATION__CONTRIBUTION_VERSION = eINSTANCE.getGlobalConfiguration_ContributionVersion();

		/**
         * The meta object literal for the '<em><b>Children</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EReference GLOBAL_CONFIGURATION__CHILDREN = eINSTANCE.getGlobalConfiguration_Children();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleImpl <em>Global Configuration Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationHandle()
         * @generated
         */
		EClass GLOBAL_CONFIGURATION_HANDLE = eINSTANCE.getGlobalConfigurationHandle();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleFacadeImpl <em>Global Configuration Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationHandleFacade()
         * @generated
         */
		EClass GLOBAL_CONFIGURATION_HANDLE_FACADE = eINSTANCE.getGlobalConfigurationHandleFacade();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationFacadeImpl <em>Global Configuration Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationFacadeImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getGlobalConfigurationFacade()
         * @generated
         */
		EClass GLOBAL_CONFIGURATION_FACADE = eINSTANCE.getGlobalConfigurationFacade();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairImpl <em>Uri Pair</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPair()
         * @generated
         */
		EClass URI_PAIR = eINSTANCE.getUriPair();

		/**
         * The meta object literal for the '<em><b>Component URI</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute URI_PAIR__COMPONENT_URI = eINSTANCE.getUriPair_ComponentURI();

		/**
         * The meta object literal for the '<em><b>Configuration URI</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute URI_PAIR__CONFIGURATION_URI = eINSTANCE.getUriPair_ConfigurationURI();

		/**
         * The meta object literal for the '<em><b>Overridden Configuration URI</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EAttribute URI_PAIR__OVERRIDDEN_CONFIGURATION_URI = eINSTANCE.getUriPair_OverriddenConfigurationURI();

		/**
         * The meta object literal for the '<em><b>Children</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
		EReference URI_PAIR__CHILDREN = eINSTANCE.getUriPair_Children();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleImpl <em>Uri Pair Handle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairHandle()
         * @generated
         */
		EClass URI_PAIR_HANDLE = eINSTANCE.getUriPairHandle();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleFacadeImpl <em>Uri Pair Handle Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairHandleFacadeImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairHandleFacade()
         * @generated
         */
		EClass URI_PAIR_HANDLE_FACADE = eINSTANCE.getUriPairHandleFacade();

		/**
         * The meta object literal for the '{@link com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairFacadeImpl <em>Uri Pair Facade</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.UriPairFacadeImpl
         * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelPackageImpl#getUriPairFacade()
         * @generated
         */
		EClass URI_PAIR_FACADE = eINSTANCE.getUriPairFacade();

	}

} //GlobalConfigurationModelPackage
