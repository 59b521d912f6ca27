package com.ibm.team.datawarehouse.common.internal.dto.util;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)} to invoke
 * the <code>caseXXX</code> method for each class of the model, starting with the actual class of the object and proceeding up the inheritance hierarchy until
 * a non-null result is returned, which is the result of the switch. <!-- end-user-doc -->
 * @see com.ibm.team.datawarehouse.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoSwitch
{
    /**
     * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the switch. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public DtoSwitch()
    {
        if (modelPackage == null)
        {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject)
    {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject)
    {
        if (theEClass.eContainer() == modelPackage)
        {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else
        {
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * The case labels are the classifier IDs of the model's classes; IDs without a case go to the default case.
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject)
    {
        switch (classifierID)
        {
            case 0:
                {
                    SnapshotDescriptorDTO snapshotDescriptorDTO = (SnapshotDescriptorDTO)theEObject;
                    Object result = caseSnapshotDescriptorDTO(snapshotDescriptorDTO);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 1:
                {
                    StatusDTO statusDTO = (StatusDTO)theEObject;
                    Object result = caseStatusDTO(statusDTO);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 2:
                {
                    EtlJobDTO etlJobDTO = (EtlJobDTO)theEObject;
                    Object result = caseEtlJobDTO(etlJobDTO);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 3:
                {
                    EtlApplicationData etlApplicationData = (EtlApplicationData)theEObject;
                    Object result = caseEtlApplicationData(etlApplicationData);
                    if (result == null)
                        result = caseEtlApplicationDataFacade(etlApplicationData);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 5:
                {
                    EtlJobData etlJobData = (EtlJobData)theEObject;
                    Object result = caseEtlJobData(etlJobData);
                    if (result == null)
                        result = caseEtlJobDataFacade(etlJobData);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 7:
                {
                    Map.Entry stringToEtlJobDataEntry = (Map.Entry)theEObject;
                    Object result = caseStringToEtlJobDataEntry(stringToEtlJobDataEntry);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 8:
                {
                    EtlApplications etlApplications = (EtlApplications)theEObject;
                    Object result = caseEtlApplications(etlApplications);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 9:
                {
                    DiagnosticsDTO diagnosticsDTO = (DiagnosticsDTO)theEObject;
                    Object result = caseDiagnosticsDTO(diagnosticsDTO);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            case 10:
                {
                    PrecedenceDTO precedenceDTO = (PrecedenceDTO)theEObject;
                    Object result = casePrecedenceDTO(precedenceDTO);
                    if (result == null)
                        result = defaultCase(theEObject);
                    return result;
                }
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Snapshot Descriptor DTO</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Snapshot Descriptor DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseSnapshotDescriptorDTO(SnapshotDescriptorDTO object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Status DTO</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Status DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseStatusDTO(StatusDTO object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Job DTO</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Job DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlJobDTO(EtlJobDTO object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Application Data</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Application Data</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlApplicationData(EtlApplicationData object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Application Data Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Application Data Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlApplicationDataFacade(IEtlApplicationData object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Job Data</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Job Data</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlJobData(EtlJobData object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Job Data Facade</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Job Data Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlJobDataFacade(IEtlJobData object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>String To Etl Job Data Entry</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>String To Etl Job Data Entry</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseStringToEtlJobDataEntry(Map.Entry object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Etl Applications</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Etl Applications</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEtlApplications(EtlApplications object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Diagnostics DTO</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Diagnostics DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseDiagnosticsDTO(DiagnosticsDTO object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Precedence DTO</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Precedence DTO</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object casePrecedenceDTO(PrecedenceDTO object)
    {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc --> This implementation returns null; returning
     * a non-null result will terminate the switch, but this is the last case anyway. <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object defaultCase(EObject object)
    {
        return null;
    }

} // DtoSwitch
