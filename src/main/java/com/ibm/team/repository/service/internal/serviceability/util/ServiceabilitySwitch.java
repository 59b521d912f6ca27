package com.ibm.team.repository.service.internal.serviceability.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.IScenario;
import com.ibm.team.repository.service.internal.serviceability.IScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.Scenario;
import com.ibm.team.repository.service.internal.serviceability.ScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch doSwitch(object)} to invoke the
 * <code>caseXXX</code> method for each class of the model, starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the result of the switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage
 * @generated
 */
public class ServiceabilitySwitch {
  
  /**
   * The cached model package
   * 
   * @generated
   */
  static ServiceabilityPackage modelPackage;
  
  /**
   * Creates an instance of the switch.
   * 
   * @generated
   */
  public ServiceabilitySwitch() {
    if(modelPackage == null) {
      modelPackage = ServiceabilityPackage.eINSTANCE;
    }
  }
  
  /**
   * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @return the first non-null result returned by a <code>caseXXX</code> call.
   * @generated
   */
  public Object doSwitch(EObject theEObject) {
    return doSwitch(theEObject.eClass(), theEObject);
  }
  
  /**
   * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @return the first non-null result returned by a <code>caseXXX</code> call.
   * @generated
   */
  protected Object doSwitch(EClass theEClass, EObject theEObject) {
    if(theEClass.eContainer() == modelPackage) {
      return doSwitch(theEClass.getClassifierID(), theEObject);
    }
    else {
      List<EClass> eSuperTypes = theEClass.getESuperTypes();
      return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
    }
  }
  
  /**
   * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
   * <!-- begin-user-doc --> <!-- end-user-doc -->
   * 
   * @return the first non-null result returned by a <code>caseXXX</code> call.
   * @generated
   */
  protected Object doSwitch(int classifierID, EObject theEObject) {
    switch(classifierID) {
      case 0: { // Scenario
        Scenario scenario = (Scenario)theEObject;
        Object result = caseScenario(scenario);
        if(result == null) {
          result = caseSimpleItem(scenario);
        }
        if(result == null) {
          result = caseScenarioHandle(scenario);
        }
        if(result == null) {
          result = caseScenarioFacade(scenario);
        }
        if(result == null) {
          result = caseManagedItem(scenario);
        }
        if(result == null) {
          result = caseSimpleItemHandle(scenario);
        }
        if(result == null) {
          result = caseSimpleItemFacade(scenario);
        }
        if(result == null) {
          result = caseScenarioHandleFacade(scenario);
        }
        if(result == null) {
          result = caseItem(scenario);
        }
        if(result == null) {
          result = caseManagedItemHandle(scenario);
        }
        if(result == null) {
          result = caseManagedItemFacade(scenario);
        }
        if(result == null) {
          result = caseSimpleItemHandleFacade(scenario);
        }
        if(result == null) {
          result = caseItemHandle(scenario);
        }
        if(result == null) {
          result = caseItemFacade(scenario);
        }
        if(result == null) {
          result = caseManagedItemHandleFacade(scenario);
        }
        if(result == null) {
          result = caseItemHandleFacade(scenario);
        }
        if(result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }
      case 1: { // ScenarioHandle
        ScenarioHandle scenarioHandle = (ScenarioHandle)theEObject;
        Object result = caseScenarioHandle(scenarioHandle);
        if(result == null) {
          result = caseSimpleItemHandle(scenarioHandle);
        }
        if(result == null) {
          result = caseScenarioHandleFacade(scenarioHandle);
        }
        if(result == null) {
          result = caseManagedItemHandle(scenarioHandle);
        }
        if(result == null) {
          result = caseSimpleItemHandleFacade(scenarioHandle);
        }
        if(result == null) {
          result = caseItemHandle(scenarioHandle);
        }
        if(result == null) {
          result = caseManagedItemHandleFacade(scenarioHandle);
        }
        if(result == null) {
          result = caseItemHandleFacade(scenarioHandle);
        }
        if(result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }
      case 4: { // LoggingClassDetails
        LoggingClassDetails loggingClassDetails = (LoggingClassDetails)theEObject;
        Object result = caseLoggingClassDetails(loggingClassDetails);
        if(result == null) {
          result = caseSimpleItem(loggingClassDetails);
        }
        if(result == null) {
          result = caseLoggingClassDetailsHandle(loggingClassDetails);
        }
        if(result == null) {
          result = caseLoggingClassDetailsFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseManagedItem(loggingClassDetails);
        }
        if(result == null) {
          result = caseSimpleItemHandle(loggingClassDetails);
        }
        if(result == null) {
          result = caseSimpleItemFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseLoggingClassDetailsHandleFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseItem(loggingClassDetails);
        }
        if(result == null) {
          result = caseManagedItemHandle(loggingClassDetails);
        }
        if(result == null) {
          result = caseManagedItemFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseSimpleItemHandleFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseItemHandle(loggingClassDetails);
        }
        if(result == null) {
          result = caseItemFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseManagedItemHandleFacade(loggingClassDetails);
        }
        if(result == null) {
          result = caseItemHandleFacade(loggingClassDetails);
        }
        if(result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }
      case 5: { // LoggingClassDetailsHandle
        LoggingClassDetailsHandle loggingClassDetailsHandle = (LoggingClassDetailsHandle)theEObject;
        Object result = caseLoggingClassDetailsHandle(loggingClassDetailsHandle);
        if(result == null) {
          result = caseSimpleItemHandle(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseLoggingClassDetailsHandleFacade(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseManagedItemHandle(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseSimpleItemHandleFacade(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseItemHandle(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseManagedItemHandleFacade(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = caseItemHandleFacade(loggingClassDetailsHandle);
        }
        if(result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }
      default:
        return defaultCase(theEObject);
    }
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Scenario</em>'. <!-- begin-user-doc --> This implementation
   * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Scenario</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseScenario(Scenario object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Scenario Handle</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Scenario Handle</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseScenarioHandle(ScenarioHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Scenario Handle Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Scenario Handle Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseScenarioHandleFacade(IScenarioHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Scenario Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Scenario Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseScenarioFacade(IScenario object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Logging Class Details</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Logging Class Details</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseLoggingClassDetails(LoggingClassDetails object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Logging Class Details Handle</em>'. <!-- begin-user-doc -->
   * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Logging Class Details Handle</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseLoggingClassDetailsHandle(LoggingClassDetailsHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Logging Class Details Handle Facade</em>'. <!--
   * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Logging Class Details Handle Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseLoggingClassDetailsHandleFacade(ILoggingClassDetailsHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Logging Class Details Facade</em>'. <!-- begin-user-doc -->
   * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Logging Class Details Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseLoggingClassDetailsFacade(ILoggingClassDetails object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseItemHandleFacade(IItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'. <!-- begin-user-doc --> This implementation
   * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseItemHandle(ItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseItemFacade(IItem object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Item</em>'. <!-- begin-user-doc --> This implementation
   * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Item</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseItem(Item object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseManagedItemHandle(ManagedItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseManagedItemFacade(IManagedItem object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseManagedItem(ManagedItem object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseSimpleItemHandle(SimpleItemHandle object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseSimpleItemFacade(ISimpleItem object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'. <!-- begin-user-doc --> This
   * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object caseSimpleItem(SimpleItem object) {
    return null;
  }
  
  /**
   * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc --> This implementation
   * returns null; returning a non-null result will terminate the switch, but this is the last case anyway. <!-- end-user-doc -->
   * 
   * @param object
   *          the target of the switch.
   * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
   * @see #doSwitch(org.eclipse.emf.ecore.EObject)
   * @generated
   */
  public Object defaultCase(EObject object) {
    return null;
  }
  
}
