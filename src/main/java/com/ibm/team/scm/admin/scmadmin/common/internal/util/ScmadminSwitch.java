package com.ibm.team.scm.admin.scmadmin.common.internal.util;

import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;
import com.ibm.team.scm.admin.common.IConfigurationReport;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.IRepoStackTraceElement;
import com.ibm.team.scm.admin.common.IScmSanityReport;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;
import com.ibm.team.scm.admin.common.IThreadStackTraceReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage
 * @generated
 */
public class ScmadminSwitch {
	/**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected static ScmadminPackage modelPackage;

	/**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public ScmadminSwitch() {
        if (modelPackage == null) {
            modelPackage = ScmadminPackage.eINSTANCE;
        }
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
	public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

	/**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
	protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case 0: {
                RepoFootprintReport repoFootprintReport = (RepoFootprintReport)theEObject;
                Object result = caseRepoFootprintReport(repoFootprintReport);
                if (result == null) result = caseRepoFootprintReportFacade(repoFootprintReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                ItemTypeFootprintReport itemTypeFootprintReport = (ItemTypeFootprintReport)theEObject;
                Object result = caseItemTypeFootprintReport(itemTypeFootprintReport);
                if (result == null) result = caseItemTypeFootprintReportFacade(itemTypeFootprintReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                ThreadStackTraceReport threadStackTraceReport = (ThreadStackTraceReport)theEObject;
                Object result = caseThreadStackTraceReport(threadStackTraceReport);
                if (result == null) result = caseThreadStackTraceReportFacade(threadStackTraceReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                RepoStackTraceElement repoStackTraceElement = (RepoStackTraceElement)theEObject;
                Object result = caseRepoStackTraceElement(repoStackTraceElement);
                if (result == null) result = caseRepoStackTraceElementFacade(repoStackTraceElement);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8: {
                ComponentEntryFootprintReport componentEntryFootprintReport = (ComponentEntryFootprintReport)theEObject;
                Object result = caseComponentEntryFootprintReport(componentEntryFootprintReport);
                if (result == null) result = caseComponentEntryFootprintReportFacade(componentEntryFootprintReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                StreamFootprintReport streamFootprintReport = (StreamFootprintReport)theEObject;
                Object result = caseStreamFootprintReport(streamFootprintReport);
                if (result == null) result = caseStreamFootprintReportFacade(streamFootprintReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12: {
                StreamFootprintParameter streamFootprintParameter = (StreamFootprintParameter)theEObject;
                Object result = caseStreamFootprintParameter(streamFootprintParameter);
                if (result == null) result = caseStreamFootprintParameterFacade(streamFootprintParameter);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14: {
                ConfigurationReport configurationReport = (ConfigurationReport)theEObject;
                Object result = caseConfigurationReport(configurationReport);
                if (result == null) result = caseConfigurationReportFacade(configurationReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 16: {
                ScmSanityReport scmSanityReport = (ScmSanityReport)theEObject;
                Object result = caseScmSanityReport(scmSanityReport);
                if (result == null) result = caseScmSanityReportFacade(scmSanityReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18: {
                CorruptConfigurationReport corruptConfigurationReport = (CorruptConfigurationReport)theEObject;
                Object result = caseCorruptConfigurationReport(corruptConfigurationReport);
                if (result == null) result = caseCorruptConfigurationReportFacade(corruptConfigurationReport);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Repo Footprint Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Repo Footprint Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseRepoFootprintReport(RepoFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Repo Footprint Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Repo Footprint Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseRepoFootprintReportFacade(IRepoFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Item Type Footprint Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Type Footprint Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseItemTypeFootprintReport(ItemTypeFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Item Type Footprint Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Type Footprint Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseItemTypeFootprintReportFacade(IItemTypeFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Thread Stack Trace Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Thread Stack Trace Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseThreadStackTraceReport(ThreadStackTraceReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Thread Stack Trace Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Thread Stack Trace Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseThreadStackTraceReportFacade(IThreadStackTraceReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Repo Stack Trace Element</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Repo Stack Trace Element</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseRepoStackTraceElement(RepoStackTraceElement object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Repo Stack Trace Element Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Repo Stack Trace Element Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseRepoStackTraceElementFacade(IRepoStackTraceElement object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Component Entry Footprint Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Component Entry Footprint Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseComponentEntryFootprintReport(ComponentEntryFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Component Entry Footprint Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Component Entry Footprint Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseComponentEntryFootprintReportFacade(IComponentEntryFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Stream Footprint Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Stream Footprint Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseStreamFootprintReport(StreamFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Stream Footprint Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Stream Footprint Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseStreamFootprintReportFacade(IStreamFootprintReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Stream Footprint Parameter</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Stream Footprint Parameter</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseStreamFootprintParameter(StreamFootprintParameter object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Stream Footprint Parameter Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Stream Footprint Parameter Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseStreamFootprintParameterFacade(IStreamFootprintParameter object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Configuration Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Configuration Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseConfigurationReport(ConfigurationReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Configuration Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Configuration Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseConfigurationReportFacade(IConfigurationReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Scm Sanity Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scm Sanity Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseScmSanityReport(ScmSanityReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Scm Sanity Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Scm Sanity Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseScmSanityReportFacade(IScmSanityReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Corrupt Configuration Report</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Corrupt Configuration Report</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseCorruptConfigurationReport(CorruptConfigurationReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>Corrupt Configuration Report Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Corrupt Configuration Report Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
	public Object caseCorruptConfigurationReportFacade(ICorruptConfigurationReport object) {
        return null;
    }

	/**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(org.eclipse.emf.ecore.EObject)
     * @generated
     */
	public Object defaultCase(EObject object) {
        return null;
    }

}
