package com.ibm.team.repository.internal.discovery.model;

import com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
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
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryFactory
 */
public interface DiscoveryPackage extends EPackage
{
  /**
   * The package name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNAME = "discovery"; //$NON-NLS-1$

  /**
   * The package namespace URI.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_URI = "com.ibm.team.repository.discovery"; //$NON-NLS-1$

  /**
   * The package namespace name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  String eNS_PREFIX = "discovery"; //$NON-NLS-1$

  /**
   * The singleton instance of the package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  DiscoveryPackage eINSTANCE = DiscoveryPackageImpl.init();

  /**
   * The meta object id for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl <em>Resource</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl
   * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceContributionResource()
   * @generated
   */
  int SERVICE_CONTRIBUTION_RESOURCE = 0;

  /**
   * The feature id for the '<em><b>State Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__STATE_ID = 0;

  /**
   * The feature id for the '<em><b>Item Id</b></em>' containment reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__ITEM_ID = 1;

  /**
   * The feature id for the '<em><b>Origin</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__ORIGIN = 2;

  /**
   * The feature id for the '<em><b>Immutable</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__IMMUTABLE = 3;

  /**
   * The feature id for the '<em><b>Context Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__CONTEXT_ID = 4;

  /**
   * The feature id for the '<em><b>Modified</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__MODIFIED = 5;

  /**
   * The feature id for the '<em><b>Modified By</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__MODIFIED_BY = 6;

  /**
   * The feature id for the '<em><b>Working Copy</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__WORKING_COPY = 7;

  /**
   * The feature id for the '<em><b>String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__STRING_EXTENSIONS = 8;

  /**
   * The feature id for the '<em><b>Int Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__INT_EXTENSIONS = 9;

  /**
   * The feature id for the '<em><b>Boolean Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__BOOLEAN_EXTENSIONS = 10;

  /**
   * The feature id for the '<em><b>Timestamp Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__TIMESTAMP_EXTENSIONS = 11;

  /**
   * The feature id for the '<em><b>Long Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__LONG_EXTENSIONS = 12;

  /**
   * The feature id for the '<em><b>Large String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__LARGE_STRING_EXTENSIONS = 13;

  /**
   * The feature id for the '<em><b>Medium String Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__MEDIUM_STRING_EXTENSIONS = 14;

  /**
   * The feature id for the '<em><b>Big Decimal Extensions</b></em>' map.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__BIG_DECIMAL_EXTENSIONS = 15;

  /**
   * The feature id for the '<em><b>Predecessor</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__PREDECESSOR = 16;

  /**
   * The feature id for the '<em><b>App Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__APP_NAME = 17;

  /**
   * The feature id for the '<em><b>App Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__APP_ID = 18;

  /**
   * The feature id for the '<em><b>Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__URL = 19;

  /**
   * The feature id for the '<em><b>Etag</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__ETAG = 20;

  /**
   * The feature id for the '<em><b>Last Modified</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__LAST_MODIFIED = 21;

  /**
   * The feature id for the '<em><b>External</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__EXTERNAL = 22;

  /**
   * The feature id for the '<em><b>Services</b></em>' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE__SERVICES = 23;

  /**
   * The number of structural features of the '<em>Resource</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_FEATURE_COUNT = 24;

  /**
   * The meta object id for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceHandleImpl <em>Resource Handle</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceHandleImpl
   * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceContributionResourceHandle()
   * @generated
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE = 1;

  /**
   * The feature id for the '<em><b>State Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE__STATE_ID = 0;

  /**
   * The feature id for the '<em><b>Item Id</b></em>' containment reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE__ITEM_ID = 1;

  /**
   * The feature id for the '<em><b>Origin</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE__ORIGIN = 2;

  /**
   * The feature id for the '<em><b>Immutable</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE__IMMUTABLE = 3;

  /**
   * The number of structural features of the '<em>Resource Handle</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_CONTRIBUTION_RESOURCE_HANDLE_FEATURE_COUNT = 4;


  /**
   * The meta object id for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl <em>Description</em>}' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl
   * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceDescription()
   * @generated
   */
  int SERVICE_DESCRIPTION = 2;

  /**
   * The feature id for the '<em><b>Internal Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_DESCRIPTION__INTERNAL_ID = 0;

  /**
   * The feature id for the '<em><b>Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_DESCRIPTION__TYPE = 1;

  /**
   * The feature id for the '<em><b>Visibility</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_DESCRIPTION__VISIBILITY = 2;

  /**
   * The feature id for the '<em><b>Content</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_DESCRIPTION__CONTENT = 3;

  /**
   * The number of structural features of the '<em>Description</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  int SERVICE_DESCRIPTION_FEATURE_COUNT = 4;

  /**
   * The meta object id for the '{@link com.ibm.team.repository.internal.discovery.model.Visibility <em>Visibility</em>}' enum.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.repository.internal.discovery.model.Visibility
   * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getVisibility()
   * @generated
   */
  int VISIBILITY = 3;


  /**
   * Returns the meta object for class '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource <em>Resource</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Resource</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource
   * @generated
   */
  EClass getServiceContributionResource();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName <em>App Name</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>App Name</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_AppName();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId <em>App Id</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>App Id</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_AppId();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl <em>Url</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Url</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_Url();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag <em>Etag</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Etag</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_Etag();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified <em>Last Modified</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Last Modified</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_LastModified();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal <em>External</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>External</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal()
   * @see #getServiceContributionResource()
   * @generated
   */
  EAttribute getServiceContributionResource_External();

  /**
   * Returns the meta object for the containment reference list '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getServices <em>Services</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the containment reference list '<em>Services</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getServices()
   * @see #getServiceContributionResource()
   * @generated
   */
  EReference getServiceContributionResource_Services();

  /**
   * Returns the meta object for class '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle <em>Resource Handle</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Resource Handle</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle
   * @generated
   */
  EClass getServiceContributionResourceHandle();

  /**
   * Returns the meta object for class '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription <em>Description</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Description</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceDescription
   * @generated
   */
  EClass getServiceDescription();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType <em>Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Type</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType()
   * @see #getServiceDescription()
   * @generated
   */
  EAttribute getServiceDescription_Type();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent <em>Content</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Content</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent()
   * @see #getServiceDescription()
   * @generated
   */
  EAttribute getServiceDescription_Content();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility <em>Visibility</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Visibility</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility()
   * @see #getServiceDescription()
   * @generated
   */
  EAttribute getServiceDescription_Visibility();

  /**
   * Returns the meta object for enum '{@link com.ibm.team.repository.internal.discovery.model.Visibility <em>Visibility</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for enum '<em>Visibility</em>'.
   * @see com.ibm.team.repository.internal.discovery.model.Visibility
   * @generated
   */
  EEnum getVisibility();

  /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   * @generated
   */
  DiscoveryFactory getDiscoveryFactory();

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
  interface Literals
  {
    /**
     * The meta object literal for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl <em>Resource</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl
     * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceContributionResource()
     * @generated
     */
    EClass SERVICE_CONTRIBUTION_RESOURCE = eINSTANCE.getServiceContributionResource();

    /**
     * The meta object literal for the '<em><b>App Name</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__APP_NAME = eINSTANCE.getServiceContributionResource_AppName();

    /**
     * The meta object literal for the '<em><b>App Id</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__APP_ID = eINSTANCE.getServiceContributionResource_AppId();

    /**
     * The meta object literal for the '<em><b>Url</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__URL = eINSTANCE.getServiceContributionResource_Url();

    /**
     * The meta object literal for the '<em><b>Etag</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__ETAG = eINSTANCE.getServiceContributionResource_Etag();

    /**
     * The meta object literal for the '<em><b>Last Modified</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__LAST_MODIFIED = eINSTANCE.getServiceContributionResource_LastModified();

    /**
     * The meta object literal for the '<em><b>External</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_CONTRIBUTION_RESOURCE__EXTERNAL = eINSTANCE.getServiceContributionResource_External();

    /**
     * The meta object literal for the '<em><b>Services</b></em>' containment reference list feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EReference SERVICE_CONTRIBUTION_RESOURCE__SERVICES = eINSTANCE.getServiceContributionResource_Services();

    /**
     * The meta object literal for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceHandleImpl <em>Resource Handle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceHandleImpl
     * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceContributionResourceHandle()
     * @generated
     */
    EClass SERVICE_CONTRIBUTION_RESOURCE_HANDLE = eINSTANCE.getServiceContributionResourceHandle();

    /**
     * The meta object literal for the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl <em>Description</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.discovery.model.impl.ServiceDescriptionImpl
     * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getServiceDescription()
     * @generated
     */
    EClass SERVICE_DESCRIPTION = eINSTANCE.getServiceDescription();

    /**
     * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_DESCRIPTION__TYPE = eINSTANCE.getServiceDescription_Type();

    /**
     * The meta object literal for the '<em><b>Content</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_DESCRIPTION__CONTENT = eINSTANCE.getServiceDescription_Content();

    /**
     * The meta object literal for the '<em><b>Visibility</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    EAttribute SERVICE_DESCRIPTION__VISIBILITY = eINSTANCE.getServiceDescription_Visibility();

    /**
     * The meta object literal for the '{@link com.ibm.team.repository.internal.discovery.model.Visibility <em>Visibility</em>}' enum.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.repository.internal.discovery.model.Visibility
     * @see com.ibm.team.repository.internal.discovery.model.impl.DiscoveryPackageImpl#getVisibility()
     * @generated
     */
    EEnum VISIBILITY = eINSTANCE.getVisibility();

  }

} //DiscoveryPackage
