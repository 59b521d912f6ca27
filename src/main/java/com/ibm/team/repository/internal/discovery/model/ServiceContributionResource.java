package com.ibm.team.repository.internal.discovery.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.Date;
import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Resource</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName <em>App Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId <em>App Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag <em>Etag</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified <em>Last Modified</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal <em>External</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getServices <em>Services</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource()
 * @model
 * @generated
 */
public interface ServiceContributionResource extends SimpleItem, ServiceContributionResourceHandle {

	/**
	 * The item type for the '<em><b>Resource</b></em>' model object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(DiscoveryPackage.eINSTANCE.getServiceContributionResource().getName(), "com.ibm.team.repository.discovery");
	/**
   * Returns the value of the '<em><b>App Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>App Name</em>' attribute.
   * @see #isSetAppName()
   * @see #unsetAppName()
   * @see #setAppName(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_AppName()
   * @model unsettable="true"
   * @generated
   */
  String getAppName();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName <em>App Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>App Name</em>' attribute.
   * @see #isSetAppName()
   * @see #unsetAppName()
   * @see #getAppName()
   * @generated
   */
  void setAppName(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName <em>App Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetAppName()
   * @see #getAppName()
   * @see #setAppName(String)
   * @generated
   */
  void unsetAppName();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppName <em>App Name</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>App Name</em>' attribute is set.
   * @see #unsetAppName()
   * @see #getAppName()
   * @see #setAppName(String)
   * @generated
   */
  boolean isSetAppName();

  /**
   * Returns the value of the '<em><b>App Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>App Id</em>' attribute.
   * @see #isSetAppId()
   * @see #unsetAppId()
   * @see #setAppId(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_AppId()
   * @model unsettable="true"
   * @generated
   */
  String getAppId();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId <em>App Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>App Id</em>' attribute.
   * @see #isSetAppId()
   * @see #unsetAppId()
   * @see #getAppId()
   * @generated
   */
  void setAppId(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId <em>App Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetAppId()
   * @see #getAppId()
   * @see #setAppId(String)
   * @generated
   */
  void unsetAppId();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getAppId <em>App Id</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>App Id</em>' attribute is set.
   * @see #unsetAppId()
   * @see #getAppId()
   * @see #setAppId(String)
   * @generated
   */
  boolean isSetAppId();

  /**
   * Returns the value of the '<em><b>Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Url</em>' attribute.
   * @see #isSetUrl()
   * @see #unsetUrl()
   * @see #setUrl(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_Url()
   * @model unsettable="true"
   * @generated
   */
  String getUrl();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl <em>Url</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Url</em>' attribute.
   * @see #isSetUrl()
   * @see #unsetUrl()
   * @see #getUrl()
   * @generated
   */
  void setUrl(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl <em>Url</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetUrl()
   * @see #getUrl()
   * @see #setUrl(String)
   * @generated
   */
  void unsetUrl();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getUrl <em>Url</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Url</em>' attribute is set.
   * @see #unsetUrl()
   * @see #getUrl()
   * @see #setUrl(String)
   * @generated
   */
  boolean isSetUrl();

  /**
   * Returns the value of the '<em><b>Etag</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Etag</em>' attribute.
   * @see #isSetEtag()
   * @see #unsetEtag()
   * @see #setEtag(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_Etag()
   * @model unsettable="true"
   * @generated
   */
  String getEtag();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag <em>Etag</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Etag</em>' attribute.
   * @see #isSetEtag()
   * @see #unsetEtag()
   * @see #getEtag()
   * @generated
   */
  void setEtag(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag <em>Etag</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetEtag()
   * @see #getEtag()
   * @see #setEtag(String)
   * @generated
   */
  void unsetEtag();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getEtag <em>Etag</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Etag</em>' attribute is set.
   * @see #unsetEtag()
   * @see #getEtag()
   * @see #setEtag(String)
   * @generated
   */
  boolean isSetEtag();

  /**
   * Returns the value of the '<em><b>Last Modified</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Last Modified</em>' attribute.
   * @see #isSetLastModified()
   * @see #unsetLastModified()
   * @see #setLastModified(Date)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_LastModified()
   * @model unsettable="true"
   * @generated
   */
  Date getLastModified();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified <em>Last Modified</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Last Modified</em>' attribute.
   * @see #isSetLastModified()
   * @see #unsetLastModified()
   * @see #getLastModified()
   * @generated
   */
  void setLastModified(Date value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified <em>Last Modified</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetLastModified()
   * @see #getLastModified()
   * @see #setLastModified(Date)
   * @generated
   */
  void unsetLastModified();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getLastModified <em>Last Modified</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Last Modified</em>' attribute is set.
   * @see #unsetLastModified()
   * @see #getLastModified()
   * @see #setLastModified(Date)
   * @generated
   */
  boolean isSetLastModified();

  /**
   * Returns the value of the '<em><b>External</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>External</em>' attribute.
   * @see #isSetExternal()
   * @see #unsetExternal()
   * @see #setExternal(boolean)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_External()
   * @model unsettable="true"
   * @generated
   */
  boolean isExternal();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal <em>External</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>External</em>' attribute.
   * @see #isSetExternal()
   * @see #unsetExternal()
   * @see #isExternal()
   * @generated
   */
  void setExternal(boolean value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal <em>External</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetExternal()
   * @see #isExternal()
   * @see #setExternal(boolean)
   * @generated
   */
  void unsetExternal();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#isExternal <em>External</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>External</em>' attribute is set.
   * @see #unsetExternal()
   * @see #isExternal()
   * @see #setExternal(boolean)
   * @generated
   */
  boolean isSetExternal();

  /**
   * Returns the value of the '<em><b>Services</b></em>' containment reference list.
   * The list contents are of type {@link com.ibm.team.repository.internal.discovery.model.ServiceDescription}.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Services</em>' containment reference list.
   * @see #isSetServices()
   * @see #unsetServices()
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResource_Services()
   * @model type="com.ibm.team.repository.internal.discovery.model.ServiceDescription" containment="true" resolveProxies="true" unsettable="true"
   * @generated
   */
  List getServices();

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getServices <em>Services</em>}' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetServices()
   * @see #getServices()
   * @generated
   */
  void unsetServices();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceContributionResource#getServices <em>Services</em>}' containment reference list is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Services</em>' containment reference list is set.
   * @see #unsetServices()
   * @see #getServices()
   * @generated
   */
  boolean isSetServices();

} // ServiceContributionResource
