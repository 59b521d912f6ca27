package com.ibm.team.repository.internal.discovery.model.impl;

import com.ibm.team.repository.internal.discovery.model.DiscoveryFactory;
import com.ibm.team.repository.internal.discovery.model.DiscoveryPackage;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResource;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle;
import com.ibm.team.repository.internal.discovery.model.ServiceDescription;
import com.ibm.team.repository.internal.discovery.model.Visibility;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class DiscoveryFactoryImpl extends EFactoryImpl implements DiscoveryFactory
{
  /**
   * Creates the default factory implementation.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public static DiscoveryFactory init()
  {
    try
    {
      DiscoveryFactory theDiscoveryFactory = (DiscoveryFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.discovery"); //$NON-NLS-1$ 
      if (theDiscoveryFactory != null)
      {
        return theDiscoveryFactory;
      }
    }
    catch (Exception exception)
    {
      EcorePlugin.INSTANCE.log(exception);
    }
    return new DiscoveryFactoryImpl();
  }

  /**
   * Creates an instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public DiscoveryFactoryImpl()
  {
    super();
  }

  /**
   * @generated
   */
  public EObject create(EClass eClass)
  {
    switch (eClass.getClassifierID())
    {
      case DiscoveryPackage.SERVICE_CONTRIBUTION_RESOURCE: return (EObject)createServiceContributionResource();
      case DiscoveryPackage.SERVICE_CONTRIBUTION_RESOURCE_HANDLE: return (EObject)createServiceContributionResourceHandle();
      case DiscoveryPackage.SERVICE_DESCRIPTION: return (EObject)createServiceDescription();
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * @generated
   */
  public Object createFromString(EDataType eDataType, String initialValue)
  {
    switch (eDataType.getClassifierID())
    {
      case DiscoveryPackage.VISIBILITY:
        return createVisibilityFromString(eDataType, initialValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * @generated
   */
  public String convertToString(EDataType eDataType, Object instanceValue)
  {
    switch (eDataType.getClassifierID())
    {
      case DiscoveryPackage.VISIBILITY:
        return convertVisibilityToString(eDataType, instanceValue);
      default:
        throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * @generated
   */
  public ServiceContributionResource createServiceContributionResource()
  {
    ServiceContributionResourceImpl serviceContributionResource = new ServiceContributionResourceImpl();
    return serviceContributionResource;
  }

  /**
   * @generated
   */
  public ServiceContributionResourceHandle createServiceContributionResourceHandle()
  {
    ServiceContributionResourceHandleImpl serviceContributionResourceHandle = new ServiceContributionResourceHandleImpl();
    return serviceContributionResourceHandle;
  }

  /**
   * @generated
   */
  public ServiceDescription createServiceDescription()
  {
    ServiceDescriptionImpl serviceDescription = new ServiceDescriptionImpl();
    return serviceDescription;
  }

  /**
   * @generated
   */
  public Visibility createVisibilityFromString(EDataType eDataType, String initialValue)
  {
    Visibility result = Visibility.get(initialValue);
    if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    return result;
  }

  /**
   * @generated
   */
  public String convertVisibilityToString(EDataType eDataType, Object instanceValue)
  {
    return instanceValue == null ? null : instanceValue.toString();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public DiscoveryPackage getDiscoveryPackage()
  {
    return (DiscoveryPackage)getEPackage();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @deprecated
   * @generated
   */
  @Deprecated
  public static DiscoveryPackage getPackage()
  {
    return DiscoveryPackage.eINSTANCE;
  }

} //DiscoveryFactoryImpl
