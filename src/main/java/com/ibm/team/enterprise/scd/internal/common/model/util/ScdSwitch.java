package com.ibm.team.enterprise.scd.internal.common.model.util;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanProperty;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestParams;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfiguration;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationInstance;
import com.ibm.team.enterprise.scd.internal.common.model.ScanProperty;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequest;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestParams;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultContribution;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.internal.common.model.ScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * @see com.ibm.team.enterprise.scd.internal.common.model.ScdPackage
 */
public class ScdSwitch {
    /**
	 * The cached model package
	 */
    protected static ScdPackage modelPackage;

    /**
	 * Creates an instance of the switch.
	 */
    public ScdSwitch() {
        if (modelPackage == null) {
            // The package is fetched once and kept in a static field shared by every instance. The
            // identity test in doSwitch(EClass, EObject) compares against this value. It must
            // therefore be the same package object that owns the model's classes, or every object
            // takes the supertype walk instead of the integer switch.
            modelPackage = ScdPackage.eINSTANCE;
        }
    }

    /**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null value.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
    public Object doSwitch(EObject theEObject) {
        // Dispatch starts from the object's runtime EClass, its most specific type, so the most
        // specific case is tried first. A null argument fails here with NullPointerException
        // before any case runs.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null value.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // Classifier IDs are numbered within one package, so the integer dispatch is used only
        // when the class belongs to this exact package object. The check compares identity against
        // the cached singleton, not names or namespace URIs. A class from any other package, such
        // as a subclass declared elsewhere, goes to the supertype walk below. Its foreign ID would
        // otherwise select an unrelated case here.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            // Only the first supertype is followed. For a foreign class with several supertypes,
            // cases reachable only through the second or later ones are never tried. The walk
            // climbs one level per call until it meets a class of this package, which enters the
            // integer switch. A class with no supertypes goes straight to defaultCase with the
            // original object.
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null value.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // The labels 0 to 31 must equal the classifier IDs that ScdPackage assigns. If the package
        // inserts or reorders classifiers, every label and the cast under it must move too. Any ID
        // outside 0 to 31, including a negative one, reaches defaultCase.
        switch(classifierID) {
            case 0:
                {
                    // The cast relies on classifier ID 0 belonging to the ScanResult Java class.
                    // An object whose eClass reports ID 0 but is not a ScanResult throws
                    // ClassCastException before any case runs.
                    ScanResult scanResult = (ScanResult) theEObject;
                    Object result = caseScanResult(scanResult);
                    // The chain order is fixed: the exact class, then its supertypes level by
                    // level, with the facade interfaces interleaved. The first non-null answer
                    // stops it. Because caseSimpleItem runs before caseScanResultHandle, a
                    // caseSimpleItem override answers for a full ScanResult even when
                    // caseScanResultHandle is also overridden. For example, if caseScanResult
                    // returns null and caseSimpleItem returns "a", the switch returns "a" and no
                    // later case is called.
                    if (result == null) result = caseSimpleItem(scanResult);
                    if (result == null) result = caseScanResultHandle(scanResult);
                    if (result == null) result = caseScanResultFacade(scanResult);
                    if (result == null) result = caseManagedItem(scanResult);
                    if (result == null) result = caseSimpleItemHandle(scanResult);
                    if (result == null) result = caseSimpleItemFacade(scanResult);
                    if (result == null) result = caseScanResultHandleFacade(scanResult);
                    if (result == null) result = caseItem(scanResult);
                    if (result == null) result = caseManagedItemHandle(scanResult);
                    if (result == null) result = caseManagedItemFacade(scanResult);
                    if (result == null) result = caseSimpleItemHandleFacade(scanResult);
                    if (result == null) result = caseItemHandle(scanResult);
                    if (result == null) result = caseItemFacade(scanResult);
                    if (result == null) result = caseManagedItemHandleFacade(scanResult);
                    if (result == null) result = caseItemHandleFacade(scanResult);
                    // defaultCase receives the original object and runs only after all fifteen
                    // typed cases returned null. So this branch yields null only if defaultCase
                    // does too.
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 1:
                {
                    ScanResultHandle scanResultHandle = (ScanResultHandle) theEObject;
                    // A handle reaches only the handle-side cases and their facades. caseItem,
                    // caseManagedItem, caseSimpleItem and the item facades are never called for a
                    // ScanResultHandle, so overriding those does not cover handles.
                    Object result = caseScanResultHandle(scanResultHandle);
                    if (result == null) result = caseSimpleItemHandle(scanResultHandle);
                    if (result == null) result = caseScanResultHandleFacade(scanResultHandle);
                    if (result == null) result = caseManagedItemHandle(scanResultHandle);
                    if (result == null) result = caseSimpleItemHandleFacade(scanResultHandle);
                    if (result == null) result = caseItemHandle(scanResultHandle);
                    if (result == null) result = caseManagedItemHandleFacade(scanResultHandle);
                    if (result == null) result = caseItemHandleFacade(scanResultHandle);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 2:
                {
                    IScanResultHandle scanResultHandleFacade = (IScanResultHandle) theEObject;
                    // A facade classifier gets only its own case and then the default, with no
                    // supertype cases. This branch is taken only when the object's eClass reports
                    // ID 2 directly. A full ScanResult or its handle reaches
                    // caseScanResultHandleFacade through their own chains, not through here.
                    Object result = caseScanResultHandleFacade(scanResultHandleFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 3:
                {
                    IScanResult scanResultFacade = (IScanResult) theEObject;
                    Object result = caseScanResultFacade(scanResultFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 4:
                {
                    ScanRequest scanRequest = (ScanRequest) theEObject;
                    Object result = caseScanRequest(scanRequest);
                    if (result == null) result = caseSimpleItem(scanRequest);
                    // Same order as for scan results. The two item cases come before the request's
                    // own handle case, so a caseSimpleItem override preempts caseScanRequestHandle
                    // for a full request.
                    if (result == null) result = caseScanRequestHandle(scanRequest);
                    if (result == null) result = caseScanRequestFacade(scanRequest);
                    if (result == null) result = caseManagedItem(scanRequest);
                    if (result == null) result = caseSimpleItemHandle(scanRequest);
                    if (result == null) result = caseSimpleItemFacade(scanRequest);
                    if (result == null) result = caseScanRequestHandleFacade(scanRequest);
                    if (result == null) result = caseItem(scanRequest);
                    if (result == null) result = caseManagedItemHandle(scanRequest);
                    if (result == null) result = caseManagedItemFacade(scanRequest);
                    if (result == null) result = caseSimpleItemHandleFacade(scanRequest);
                    if (result == null) result = caseItemHandle(scanRequest);
                    if (result == null) result = caseItemFacade(scanRequest);
                    if (result == null) result = caseManagedItemHandleFacade(scanRequest);
                    if (result == null) result = caseItemHandleFacade(scanRequest);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 5:
                {
                    ScanRequestHandle scanRequestHandle = (ScanRequestHandle) theEObject;
                    Object result = caseScanRequestHandle(scanRequestHandle);
                    if (result == null) result = caseSimpleItemHandle(scanRequestHandle);
                    if (result == null) result = caseScanRequestHandleFacade(scanRequestHandle);
                    if (result == null) result = caseManagedItemHandle(scanRequestHandle);
                    if (result == null) result = caseSimpleItemHandleFacade(scanRequestHandle);
                    if (result == null) result = caseItemHandle(scanRequestHandle);
                    if (result == null) result = caseManagedItemHandleFacade(scanRequestHandle);
                    if (result == null) result = caseItemHandleFacade(scanRequestHandle);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 6:
                {
                    IScanRequestHandle scanRequestHandleFacade = (IScanRequestHandle) theEObject;
                    Object result = caseScanRequestHandleFacade(scanRequestHandleFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 7:
                {
                    IScanRequest scanRequestFacade = (IScanRequest) theEObject;
                    Object result = caseScanRequestFacade(scanRequestFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 8:
                {
                    ScanScheduleEntry scanScheduleEntry = (ScanScheduleEntry) theEObject;
                    // Helper-based types have a four-step chain: the class, caseHelper, the
                    // class's facade, then caseHelperFacade. caseHelper comes before
                    // caseScanScheduleEntryFacade, so a generic caseHelper override shadows the
                    // facade case for schedule entries.
                    Object result = caseScanScheduleEntry(scanScheduleEntry);
                    if (result == null) result = caseHelper(scanScheduleEntry);
                    if (result == null) result = caseScanScheduleEntryFacade(scanScheduleEntry);
                    if (result == null) result = caseHelperFacade(scanScheduleEntry);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 9:
                {
                    IScanScheduleEntry scanScheduleEntryFacade = (IScanScheduleEntry) theEObject;
                    Object result = caseScanScheduleEntryFacade(scanScheduleEntryFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 10:
                {
                    ScanResultPruningPolicy scanResultPruningPolicy = (ScanResultPruningPolicy) theEObject;
                    Object result = caseScanResultPruningPolicy(scanResultPruningPolicy);
                    if (result == null) result = caseHelper(scanResultPruningPolicy);
                    if (result == null) result = caseScanResultPruningPolicyFacade(scanResultPruningPolicy);
                    if (result == null) result = caseHelperFacade(scanResultPruningPolicy);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 11:
                {
                    IScanResultPruningPolicy scanResultPruningPolicyFacade = (IScanResultPruningPolicy) theEObject;
                    Object result = caseScanResultPruningPolicyFacade(scanResultPruningPolicyFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 12:
                {
                    ScanConfiguration scanConfiguration = (ScanConfiguration) theEObject;
                    Object result = caseScanConfiguration(scanConfiguration);
                    if (result == null) result = caseSimpleItem(scanConfiguration);
                    // As with results and requests, caseSimpleItem runs before
                    // caseScanConfigurationHandle. For a full configuration, the handle case runs
                    // only if both earlier cases returned null.
                    if (result == null) result = caseScanConfigurationHandle(scanConfiguration);
                    if (result == null) result = caseScanConfigurationFacade(scanConfiguration);
                    if (result == null) result = caseManagedItem(scanConfiguration);
                    if (result == null) result = caseSimpleItemHandle(scanConfiguration);
                    if (result == null) result = caseSimpleItemFacade(scanConfiguration);
                    if (result == null) result = caseScanConfigurationHandleFacade(scanConfiguration);
                    if (result == null) result = caseItem(scanConfiguration);
                    if (result == null) result = caseManagedItemHandle(scanConfiguration);
                    if (result == null) result = caseManagedItemFacade(scanConfiguration);
                    if (result == null) result = caseSimpleItemHandleFacade(scanConfiguration);
                    if (result == null) result = caseItemHandle(scanConfiguration);
                    if (result == null) result = caseItemFacade(scanConfiguration);
                    if (result == null) result = caseManagedItemHandleFacade(scanConfiguration);
                    if (result == null) result = caseItemHandleFacade(scanConfiguration);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 13:
                {
                    ScanConfigurationHandle scanConfigurationHandle = (ScanConfigurationHandle) theEObject;
                    Object result = caseScanConfigurationHandle(scanConfigurationHandle);
                    if (result == null) result = caseSimpleItemHandle(scanConfigurationHandle);
                    if (result == null) result = caseScanConfigurationHandleFacade(scanConfigurationHandle);
                    if (result == null) result = caseManagedItemHandle(scanConfigurationHandle);
                    if (result == null) result = caseSimpleItemHandleFacade(scanConfigurationHandle);
                    if (result == null) result = caseItemHandle(scanConfigurationHandle);
                    if (result == null) result = caseManagedItemHandleFacade(scanConfigurationHandle);
                    if (result == null) result = caseItemHandleFacade(scanConfigurationHandle);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 14:
                {
                    IScanConfigurationHandle scanConfigurationHandleFacade = (IScanConfigurationHandle) theEObject;
                    Object result = caseScanConfigurationHandleFacade(scanConfigurationHandleFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 15:
                {
                    IScanConfiguration scanConfigurationFacade = (IScanConfiguration) theEObject;
                    Object result = caseScanConfigurationFacade(scanConfigurationFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 16:
                {
                    ScanConfigurationInstance scanConfigurationInstance = (ScanConfigurationInstance) theEObject;
                    Object result = caseScanConfigurationInstance(scanConfigurationInstance);
                    // caseHelper precedes caseScanConfigurationInstanceFacade. A non-null
                    // caseHelper answer means the facade case is never called for a configuration
                    // instance.
                    if (result == null) result = caseHelper(scanConfigurationInstance);
                    if (result == null) result = caseScanConfigurationInstanceFacade(scanConfigurationInstance);
                    if (result == null) result = caseHelperFacade(scanConfigurationInstance);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 17:
                {
                    IScanConfigurationInstance scanConfigurationInstanceFacade = (IScanConfigurationInstance) theEObject;
                    Object result = caseScanConfigurationInstanceFacade(scanConfigurationInstanceFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 18:
                {
                    ScanRequestParams scanRequestParams = (ScanRequestParams) theEObject;
                    Object result = caseScanRequestParams(scanRequestParams);
                    if (result == null) result = caseHelper(scanRequestParams);
                    if (result == null) result = caseScanRequestParamsFacade(scanRequestParams);
                    if (result == null) result = caseHelperFacade(scanRequestParams);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 19:
                {
                    IScanRequestParams scanRequestParamsFacade = (IScanRequestParams) theEObject;
                    Object result = caseScanRequestParamsFacade(scanRequestParamsFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 20:
                {
                    ComponentEntry componentEntry = (ComponentEntry) theEObject;
                    Object result = caseComponentEntry(componentEntry);
                    if (result == null) result = caseHelper(componentEntry);
                    if (result == null) result = caseComponentEntryFacade(componentEntry);
                    if (result == null) result = caseHelperFacade(componentEntry);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 21:
                {
                    IComponentEntry componentEntryFacade = (IComponentEntry) theEObject;
                    Object result = caseComponentEntryFacade(componentEntryFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 22:
                {
                    LastScanResult lastScanResult = (LastScanResult) theEObject;
                    Object result = caseLastScanResult(lastScanResult);
                    if (result == null) result = caseSimpleItem(lastScanResult);
                    // caseLastScanResultHandle is third here, after caseLastScanResult and
                    // caseSimpleItem. It sees a full LastScanResult only when both of those
                    // returned null.
                    if (result == null) result = caseLastScanResultHandle(lastScanResult);
                    if (result == null) result = caseLastScanResultFacade(lastScanResult);
                    if (result == null) result = caseManagedItem(lastScanResult);
                    if (result == null) result = caseSimpleItemHandle(lastScanResult);
                    if (result == null) result = caseSimpleItemFacade(lastScanResult);
                    if (result == null) result = caseLastScanResultHandleFacade(lastScanResult);
                    if (result == null) result = caseItem(lastScanResult);
                    if (result == null) result = caseManagedItemHandle(lastScanResult);
                    if (result == null) result = caseManagedItemFacade(lastScanResult);
                    if (result == null) result = caseSimpleItemHandleFacade(lastScanResult);
                    if (result == null) result = caseItemHandle(lastScanResult);
                    if (result == null) result = caseItemFacade(lastScanResult);
                    if (result == null) result = caseManagedItemHandleFacade(lastScanResult);
                    if (result == null) result = caseItemHandleFacade(lastScanResult);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 23:
                {
                    LastScanResultHandle lastScanResultHandle = (LastScanResultHandle) theEObject;
                    Object result = caseLastScanResultHandle(lastScanResultHandle);
                    if (result == null) result = caseSimpleItemHandle(lastScanResultHandle);
                    if (result == null) result = caseLastScanResultHandleFacade(lastScanResultHandle);
                    if (result == null) result = caseManagedItemHandle(lastScanResultHandle);
                    if (result == null) result = caseSimpleItemHandleFacade(lastScanResultHandle);
                    if (result == null) result = caseItemHandle(lastScanResultHandle);
                    if (result == null) result = caseManagedItemHandleFacade(lastScanResultHandle);
                    if (result == null) result = caseItemHandleFacade(lastScanResultHandle);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 24:
                {
                    ILastScanResultHandle lastScanResultHandleFacade = (ILastScanResultHandle) theEObject;
                    Object result = caseLastScanResultHandleFacade(lastScanResultHandleFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 25:
                {
                    ILastScanResult lastScanResultFacade = (ILastScanResult) theEObject;
                    Object result = caseLastScanResultFacade(lastScanResultFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 26:
                {
                    ScanResultContribution scanResultContribution = (ScanResultContribution) theEObject;
                    Object result = caseScanResultContribution(scanResultContribution);
                    if (result == null) result = caseHelper(scanResultContribution);
                    if (result == null) result = caseScanResultContributionFacade(scanResultContribution);
                    if (result == null) result = caseHelperFacade(scanResultContribution);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 27:
                {
                    IScanResultContribution scanResultContributionFacade = (IScanResultContribution) theEObject;
                    Object result = caseScanResultContributionFacade(scanResultContributionFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 28:
                {
                    ScanSummary scanSummary = (ScanSummary) theEObject;
                    Object result = caseScanSummary(scanSummary);
                    if (result == null) result = caseHelper(scanSummary);
                    if (result == null) result = caseScanSummaryFacade(scanSummary);
                    if (result == null) result = caseHelperFacade(scanSummary);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 29:
                {
                    IScanSummary scanSummaryFacade = (IScanSummary) theEObject;
                    Object result = caseScanSummaryFacade(scanSummaryFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 30:
                {
                    ScanProperty scanProperty = (ScanProperty) theEObject;
                    Object result = caseScanProperty(scanProperty);
                    if (result == null) result = caseHelper(scanProperty);
                    if (result == null) result = caseScanPropertyFacade(scanProperty);
                    if (result == null) result = caseHelperFacade(scanProperty);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            case 31:
                {
                    IScanProperty scanPropertyFacade = (IScanProperty) theEObject;
                    Object result = caseScanPropertyFacade(scanPropertyFacade);
                    if (result == null) result = defaultCase(theEObject);
                    return result;
                }
            default:
                // No ID outside 0 to 31 has typed cases, so such objects get only defaultCase.
                return defaultCase(theEObject);
        }
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResult(ScanResult object) {
        // Called only for classifier 0 and always first in its chain. An override here wins over
        // every other case for a full scan result.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultHandle(ScanResultHandle object) {
        // Reached for both ScanResult and ScanResultHandle objects. For a ScanResult, it runs only
        // after caseScanResult and caseSimpleItem both returned null. For a handle, it runs first.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultHandleFacade(IScanResultHandle object) {
        // Reached from classifiers 0, 1 and 2. It is the only typed case classifier 2 ever calls.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultFacade(IScanResult object) {
        // Reached from classifiers 0 and 3. For a full ScanResult, it runs after
        // caseScanResultHandle.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequest(ScanRequest object) {
        // Called only for classifier 4 and always first in its chain.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequestHandle(ScanRequestHandle object) {
        // Reached for ScanRequest and ScanRequestHandle objects. For a full request, it comes
        // after caseScanRequest and caseSimpleItem.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequestHandleFacade(IScanRequestHandle object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequestFacade(IScanRequest object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Schedule Entry</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Schedule Entry</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanScheduleEntry(ScanScheduleEntry object) {
        // Called only for classifier 8 and first in its four-step chain.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Schedule Entry Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Schedule Entry Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanScheduleEntryFacade(IScanScheduleEntry object) {
        // Reached from classifiers 8 and 9. For a schedule entry, it runs only after caseHelper
        // returned null.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Pruning Policy</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Pruning Policy</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultPruningPolicy(ScanResultPruningPolicy object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Pruning Policy Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Pruning Policy Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultPruningPolicyFacade(IScanResultPruningPolicy object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfiguration(ScanConfiguration object) {
        // Called only for classifier 12 and always first in its chain.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfigurationHandle(ScanConfigurationHandle object) {
        // Reached for ScanConfiguration and ScanConfigurationHandle objects. For a full
        // configuration, it comes after caseScanConfiguration and caseSimpleItem.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfigurationHandleFacade(IScanConfigurationHandle object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfigurationFacade(IScanConfiguration object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration Instance</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration Instance</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfigurationInstance(ScanConfigurationInstance object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Configuration Instance Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Configuration Instance Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanConfigurationInstanceFacade(IScanConfigurationInstance object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request Params</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request Params</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequestParams(ScanRequestParams object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Request Params Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Request Params Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanRequestParamsFacade(IScanRequestParams object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Component Entry</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component Entry</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseComponentEntry(ComponentEntry object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Component Entry Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component Entry Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseComponentEntryFacade(IComponentEntry object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Last Scan Result</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Last Scan Result</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseLastScanResult(LastScanResult object) {
        // Called only for classifier 22 and always first in its chain.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Last Scan Result Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Last Scan Result Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseLastScanResultHandle(LastScanResultHandle object) {
        // Reached for LastScanResult and LastScanResultHandle objects. For a full last scan
        // result, it comes after caseLastScanResult and caseSimpleItem.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Last Scan Result Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Last Scan Result Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseLastScanResultHandleFacade(ILastScanResultHandle object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Last Scan Result Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Last Scan Result Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseLastScanResultFacade(ILastScanResult object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Contribution</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Contribution</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultContribution(ScanResultContribution object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Result Contribution Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Result Contribution Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanResultContributionFacade(IScanResultContribution object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Summary</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Summary</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanSummary(ScanSummary object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Summary Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Summary Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanSummaryFacade(IScanSummary object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Property</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Property</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanProperty(ScanProperty object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Scan Property Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scan Property Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseScanPropertyFacade(IScanProperty object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseItemHandleFacade(IItemHandle object) {
        // This is the last typed case in the chain of every item and handle classifier: 0, 1, 4,
        // 5, 12, 13, 22 and 23. It runs only when all other cases in those chains returned null.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseItemHandle(ItemHandle object) {
        // Reached from the same eight item and handle classifiers. Overriding it gives one answer
        // for all of them, unless a case earlier in a chain returns non-null first.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseItemFacade(IItem object) {
        // Reached only from the four full item classifiers 0, 4, 12 and 22, never from handles. It
        // is the second-to-last typed case in their chains.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseItem(Item object) {
        // Reached only from the full item classifiers 0, 4, 12 and 22. A handle never calls it.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        // Reached from all eight item and handle classifiers. It sits just before
        // caseItemHandleFacade in each chain.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        // Reached from all eight item and handle classifiers. In item chains it follows the
        // class's handle facade; in handle chains it follows caseScanResultHandleFacade or its
        // counterpart.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseManagedItemFacade(IManagedItem object) {
        // Reached only from the full item classifiers 0, 4, 12 and 22.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseManagedItem(ManagedItem object) {
        // Reached only from the full item classifiers 0, 4, 12 and 22. It comes right after the
        // class's own handle facade case in each.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        // Reached from all eight item and handle classifiers.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        // Reached from all eight item and handle classifiers. It is second in each handle chain,
        // so it runs before the handle's own facade case.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseSimpleItemFacade(ISimpleItem object) {
        // Reached only from the full item classifiers 0, 4, 12 and 22.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseSimpleItem(SimpleItem object) {
        // Reached only from the full item classifiers 0, 4, 12 and 22. It is second in each of
        // their chains, so an override here preempts every supertype case of a full item.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseHelperFacade(IHelper object) {
        // Reached from the eight helper classifiers 8, 10, 16, 18, 20, 26, 28 and 30. It is always
        // the last typed case in their chains.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
    public Object caseHelper(Helper object) {
        // Reached from the eight helper classifiers 8, 10, 16, 18, 20, 26, 28 and 30. It is second
        // in each chain, so an override here shadows every helper class's own facade case.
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
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
    public Object defaultCase(EObject object) {
        // Also reached directly for classifier IDs outside 0 to 31 and for foreign classes with no
        // supertypes. Because every case signals "no answer" with null, a caller of doSwitch
        // cannot tell a null answer from no case having matched.
        return null;
    }
}
