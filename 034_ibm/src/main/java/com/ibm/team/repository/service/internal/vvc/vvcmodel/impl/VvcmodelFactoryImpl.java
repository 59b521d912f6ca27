/*
 * Creates the objects of the vvc model's EMF classes, and parses and prints its four enumerated
 * datatypes, acting as the EFactory for that package. init() returns a factory, preferring one
 * already registered in the global EPackage registry. The generic entry points create,
 * createFromString and convertToString switch on the classifier ID of the given EClass or
 * EDataType and delegate to one typed method per ID. Any ID without a case raises
 * IllegalArgumentException, so the switch tables must stay in step with the package's classifier
 * IDs.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverOperationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class VvcmodelFactoryImpl
  extends EFactoryImpl
  implements VvcmodelFactory
{
  /**
   * Returns the factory registered for the namespace "com.ibm.team.vvc" if there is one, and
   * otherwise a newly constructed factory; a failed lookup never reaches the caller as an
   * exception.
   */
  public static VvcmodelFactory init()
  {
    try
    {
      // The cast throws ClassCastException if the registry holds a factory of some other type for
      // this namespace; the catch below handles that case too.
      VvcmodelFactory theVvcmodelFactory = (VvcmodelFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.vvc");
      if (theVvcmodelFactory != null) {
        return theVvcmodelFactory;
      }
    }
    catch (Exception exception)
    {
      // The failure is only logged and not rethrown, so callers still get a usable factory from
      // the fallback below.
      EcorePlugin.INSTANCE.log(exception);
    }
    // Reached when nothing is registered or the lookup failed. The new instance is not added to
    // the registry here, so each call that gets this far builds a separate factory.
    return new VvcmodelFactoryImpl();
  }
  
  /**
   * Maps an EClass classifier ID to its typed create method. IDs 2, 3, 8, 9, 12 and 13, and any ID
   * above 21, have no case and throw. For example, an EClass with ID 4 yields createVersion(),
   * while one with ID 2 raises the exception below.
   */
  public EObject create(EClass eClass)
  {
    switch (eClass.getClassifierID())
    {
    case 0: 
      return (EObject)createConfiguration();
    case 1: 
      return (EObject)createConfigurationHandle();
    case 4: 
      return (EObject)createVersion();
    case 5: 
      return (EObject)createVersionHandle();
    case 6: 
      return (EObject)createComponent();
    case 7: 
      return (EObject)createComponentHandle();
    case 10: 
      return (EObject)createChangeSet();
    case 11: 
      return (EObject)createChangeSetHandle();
    case 14: 
      return (EObject)createDeliveredChange();
    case 15: 
      return (EObject)createDeliveredChangeHandle();
    case 16: 
      return (EObject)createDeliverSessionVersionInfo();
    case 17: 
      return (EObject)createDeliverSessionVersionInfoHandle();
    case 18: 
      return (EObject)createDeliverSession();
    case 19: 
      return (EObject)createDeliverSessionHandle();
    case 20: 
      return (EObject)createPLEEnabledProjectAreaId();
    case 21: 
      return (EObject)createPLEEnabledProjectAreaIdHandle();
    }
    throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
  }
  
  /**
   * Only IDs 22 to 25 are enumerated datatypes here; an EDataType with any other ID throws. The
   * string is handed unchanged to the matching parser, so an unknown literal fails inside that
   * parser, not here.
   */
  public Object createFromString(EDataType eDataType, String initialValue)
  {
    switch (eDataType.getClassifierID())
    {
    case 22: 
      return createConfigurationTypeFromString(eDataType, initialValue);
    case 23: 
      return createChangeSetStateFromString(eDataType, initialValue);
    case 24: 
      return createDeliverOperationTypeFromString(eDataType, initialValue);
    case 25: 
      return createDeliverSessionStateFromString(eDataType, initialValue);
    }
    throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
  }
  
  /**
   * Reverse of createFromString, using the same four IDs. A null instanceValue produces null
   * rather than an exception.
   */
  public String convertToString(EDataType eDataType, Object instanceValue)
  {
    switch (eDataType.getClassifierID())
    {
    case 22: 
      return convertConfigurationTypeToString(eDataType, instanceValue);
    case 23: 
      return convertChangeSetStateToString(eDataType, instanceValue);
    case 24: 
      return convertDeliverOperationTypeToString(eDataType, instanceValue);
    case 25: 
      return convertDeliverSessionStateToString(eDataType, instanceValue);
    }
    throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
  }
  
  /**
   * Like every typed create method in this class, it only constructs the implementation object. No
   * attributes are set and nothing is stored or registered, so the caller must populate the
   * result.
   */
  public Configuration createConfiguration()
  {
    ConfigurationImpl configuration = new ConfigurationImpl();
    return configuration;
  }
  
  public ConfigurationHandle createConfigurationHandle()
  {
    ConfigurationHandleImpl configurationHandle = new ConfigurationHandleImpl();
    return configurationHandle;
  }
  
  public Version createVersion()
  {
    VersionImpl version = new VersionImpl();
    return version;
  }
  
  public VersionHandle createVersionHandle()
  {
    VersionHandleImpl versionHandle = new VersionHandleImpl();
    return versionHandle;
  }
  
  public Component createComponent()
  {
    ComponentImpl component = new ComponentImpl();
    return component;
  }
  
  public ComponentHandle createComponentHandle()
  {
    ComponentHandleImpl componentHandle = new ComponentHandleImpl();
    return componentHandle;
  }
  
  public ChangeSet createChangeSet()
  {
    ChangeSetImpl changeSet = new ChangeSetImpl();
    return changeSet;
  }
  
  public ChangeSetHandle createChangeSetHandle()
  {
    ChangeSetHandleImpl changeSetHandle = new ChangeSetHandleImpl();
    return changeSetHandle;
  }
  
  public DeliveredChange createDeliveredChange()
  {
    DeliveredChangeImpl deliveredChange = new DeliveredChangeImpl();
    return deliveredChange;
  }
  
  public DeliveredChangeHandle createDeliveredChangeHandle()
  {
    DeliveredChangeHandleImpl deliveredChangeHandle = new DeliveredChangeHandleImpl();
    return deliveredChangeHandle;
  }
  
  public DeliverSessionVersionInfo createDeliverSessionVersionInfo()
  {
    DeliverSessionVersionInfoImpl deliverSessionVersionInfo = new DeliverSessionVersionInfoImpl();
    return deliverSessionVersionInfo;
  }
  
  public DeliverSessionVersionInfoHandle createDeliverSessionVersionInfoHandle()
  {
    DeliverSessionVersionInfoHandleImpl deliverSessionVersionInfoHandle = new DeliverSessionVersionInfoHandleImpl();
    return deliverSessionVersionInfoHandle;
  }
  
  public DeliverSession createDeliverSession()
  {
    DeliverSessionImpl deliverSession = new DeliverSessionImpl();
    return deliverSession;
  }
  
  public DeliverSessionHandle createDeliverSessionHandle()
  {
    DeliverSessionHandleImpl deliverSessionHandle = new DeliverSessionHandleImpl();
    return deliverSessionHandle;
  }
  
  public PLEEnabledProjectAreaId createPLEEnabledProjectAreaId()
  {
    PLEEnabledProjectAreaIdImpl pleEnabledProjectAreaId = new PLEEnabledProjectAreaIdImpl();
    return pleEnabledProjectAreaId;
  }
  
  public PLEEnabledProjectAreaIdHandle createPLEEnabledProjectAreaIdHandle()
  {
    PLEEnabledProjectAreaIdHandleImpl pleEnabledProjectAreaIdHandle = new PLEEnabledProjectAreaIdHandleImpl();
    return pleEnabledProjectAreaIdHandle;
  }
  
  /**
   * ConfigurationType.get looks the string up among the enumerators, and a null result becomes an
   * IllegalArgumentException that names both the rejected string and the datatype. A null or
   * misspelled literal therefore fails here instead of yielding a null attribute value. The other
   * three ...FromString methods follow the same rule for their own enumerations.
   */
  public ConfigurationType createConfigurationTypeFromString(EDataType eDataType, String initialValue)
  {
    ConfigurationType result = ConfigurationType.get(initialValue);
    if (result == null) {
      throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    }
    return result;
  }
  
  /**
   * Null maps to null; any other value is printed with its toString(). The result can be parsed
   * back by createConfigurationTypeFromString only if that string is one ConfigurationType.get
   * accepts.
   */
  public String convertConfigurationTypeToString(EDataType eDataType, Object instanceValue)
  {
    return instanceValue == null ? null : instanceValue.toString();
  }
  
  public ChangeSetState createChangeSetStateFromString(EDataType eDataType, String initialValue)
  {
    ChangeSetState result = ChangeSetState.get(initialValue);
    if (result == null) {
      throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    }
    return result;
  }
  
  public String convertChangeSetStateToString(EDataType eDataType, Object instanceValue)
  {
    return instanceValue == null ? null : instanceValue.toString();
  }
  
  public DeliverOperationType createDeliverOperationTypeFromString(EDataType eDataType, String initialValue)
  {
    DeliverOperationType result = DeliverOperationType.get(initialValue);
    if (result == null) {
      throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    }
    return result;
  }
  
  public String convertDeliverOperationTypeToString(EDataType eDataType, Object instanceValue)
  {
    return instanceValue == null ? null : instanceValue.toString();
  }
  
  public DeliverSessionState createDeliverSessionStateFromString(EDataType eDataType, String initialValue)
  {
    DeliverSessionState result = DeliverSessionState.get(initialValue);
    if (result == null) {
      throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    }
    return result;
  }
  
  public String convertDeliverSessionStateToString(EDataType eDataType, Object instanceValue)
  {
    return instanceValue == null ? null : instanceValue.toString();
  }
  
  /**
   * Returns the package this factory instance is attached to, cast to the model's package type. It
   * can differ from the static getPackage() result if this instance was attached to another
   * package object.
   */
  public VvcmodelPackage getVvcmodelPackage()
  {
    return (VvcmodelPackage)getEPackage();
  }
  
  /**
   * Static, so it needs no factory instance, and it always returns the VvcmodelPackage.eINSTANCE
   * singleton.
   */
  public static VvcmodelPackage getPackage()
  {
    return VvcmodelPackage.eINSTANCE;
  }
}
