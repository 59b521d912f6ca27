/*
 * Routes an EMF object from the TRS model to a type-specific callback and returns whatever that
 * callback produces. The public doSwitch reads the object's EClass. If the class belongs to this
 * package, it switches on the classifier ID; if not, it climbs the first-supertype chain until it
 * reaches a class from this package or runs out of supertypes. For each ID, the object is cast
 * once and then offered to a fixed sequence of case methods, from the most specific type out to
 * the most general interfaces; the first non-null answer wins, and defaultCase is the last resort.
 * Every case method and defaultCase shown here return null, so callers get behaviour only by
 * subclassing and overriding the callbacks they care about. The static modelPackage, set by the
 * first constructor call, is the only shared state.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.util;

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
import com.ibm.team.rtc.trs.common.IBaseEntry;
import com.ibm.team.rtc.trs.common.IBaseEntryHandle;
import com.ibm.team.rtc.trs.common.IChangeLogEntry;
import com.ibm.team.rtc.trs.common.IChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.IChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.IChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.ITriple;
import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.IValidationEntry;
import com.ibm.team.rtc.trs.common.IValidationEntryHandle;
import com.ibm.team.rtc.trs.common.IValidationResult;
import com.ibm.team.rtc.trs.common.IValidationResultHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.AttributeRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ETagRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.MissingBaseEntryRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ProgressData;
import com.ibm.team.rtc.trs.common.internal.trs.model.StringTriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.Triple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResult;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResultHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * A subclass overrides only the callbacks it needs. Returning null from an override means "not
 * handled here" and lets the chain go on to the next, more general type, so returning a real value
 * is the only way to stop the search early. With no overrides at all, doSwitch always returns
 * null, because every path ends in a method of this class that returns null.
 */
public class TrsSwitch {
    /**
     * The package singleton that doSwitch(EClass, EObject) compares against by reference (==).
     * Being static, it is shared by every instance and subclass. It stays null until the first
     * TrsSwitch is constructed, which is why dispatch goes through an instance.
     */
    protected static TrsPackage modelPackage;
    
    /**
     * The assignment happens only while the field is null, so the first construction fixes the
     * value and later instances reuse it. The value is always TrsPackage.eINSTANCE in any case, so
     * the order in which instances are created does not change the outcome.
     */
    public TrsSwitch() {
        if (modelPackage == null) {
            modelPackage = TrsPackage.eINSTANCE;
        }
    }

    /**
     * Entry point for callers. The object's own EClass starts the search, so dispatch follows the
     * runtime model type, not the declared Java type of the reference. A null argument fails on
     * eClass() with a NullPointerException before any callback runs.
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Resolves a class from outside this package by walking up its ancestry. For example, a class
     * declared in another package whose first supertype is BaseEntry's EClass fails the container
     * test once and then recurses with BaseEntry's EClass, which passes and dispatches as ID 10.
     * Only the first supertype is ever followed at each level, so a type whose link to this
     * package runs through a second or later supertype ends in defaultCase.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // The test is on the containing package object itself. A class whose container is some
        // other package instance, even one with the same contents, takes the supertype path
        // instead.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // An empty supertype list ends the climb. This guarantees the recursion terminates for
            // any finite hierarchy without a cycle.
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * The classifier ID selects which concrete or interface type to cast to. The order of the
     * fallback calls in each case fixes which override wins when a subclass overrides several
     * related callbacks. If an object's ID and its Java type ever disagree, the cast in that case
     * throws ClassCastException before any callback runs.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            // Order for a full item: the entry itself, then SimpleItem, then its handle and
            // interface, then ManagedItem and further ancestors, ending with the ItemHandle
            // interface. So an override of caseSimpleItem that returns non-null shadows an
            // override of caseChangeLogEntryHandle for this object, because it is tried first.
            case 0: {
                ChangeLogEntry changeLogEntry = (ChangeLogEntry)theEObject;
                Object result = caseChangeLogEntry(changeLogEntry);
                if (result == null) result = caseSimpleItem(changeLogEntry);
                if (result == null) result = caseChangeLogEntryHandle(changeLogEntry);
                if (result == null) result = caseChangeLogEntryFacade(changeLogEntry);
                if (result == null) result = caseManagedItem(changeLogEntry);
                if (result == null) result = caseSimpleItemHandle(changeLogEntry);
                if (result == null) result = caseSimpleItemFacade(changeLogEntry);
                if (result == null) result = caseChangeLogEntryHandleFacade(changeLogEntry);
                if (result == null) result = caseItem(changeLogEntry);
                if (result == null) result = caseManagedItemHandle(changeLogEntry);
                if (result == null) result = caseManagedItemFacade(changeLogEntry);
                if (result == null) result = caseSimpleItemHandleFacade(changeLogEntry);
                if (result == null) result = caseItemHandle(changeLogEntry);
                if (result == null) result = caseItemFacade(changeLogEntry);
                if (result == null) result = caseManagedItemHandleFacade(changeLogEntry);
                if (result == null) result = caseItemHandleFacade(changeLogEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // A handle object is never offered to caseChangeLogEntry or caseSimpleItem. Callbacks
            // written for full items therefore do not see handles, and only the handle and
            // handle-interface chain applies.
            case 1: {
                ChangeLogEntryHandle changeLogEntryHandle = (ChangeLogEntryHandle)theEObject;
                Object result = caseChangeLogEntryHandle(changeLogEntryHandle);
                if (result == null) result = caseSimpleItemHandle(changeLogEntryHandle);
                if (result == null) result = caseChangeLogEntryHandleFacade(changeLogEntryHandle);
                if (result == null) result = caseManagedItemHandle(changeLogEntryHandle);
                if (result == null) result = caseSimpleItemHandleFacade(changeLogEntryHandle);
                if (result == null) result = caseItemHandle(changeLogEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(changeLogEntryHandle);
                if (result == null) result = caseItemHandleFacade(changeLogEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Interface-only IDs get exactly one typed attempt before defaultCase. They have no
            // ancestor chain of their own here.
            case 2: {
                IChangeLogEntryHandle changeLogEntryHandleFacade = (IChangeLogEntryHandle)theEObject;
                Object result = caseChangeLogEntryHandleFacade(changeLogEntryHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                IChangeLogEntry changeLogEntryFacade = (IChangeLogEntry)theEObject;
                Object result = caseChangeLogEntryFacade(changeLogEntryFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                // A patch entry tries caseChangeLogEntry second. An override that handles plain
                // change-log entries therefore also catches patch entries, unless
                // caseChangeLogPatchEntry returns a value first.
                ChangeLogPatchEntry changeLogPatchEntry = (ChangeLogPatchEntry)theEObject;
                Object result = caseChangeLogPatchEntry(changeLogPatchEntry);
                if (result == null) result = caseChangeLogEntry(changeLogPatchEntry);
                if (result == null) result = caseChangeLogPatchEntryHandle(changeLogPatchEntry);
                if (result == null) result = caseChangeLogPatchEntryFacade(changeLogPatchEntry);
                if (result == null) result = caseSimpleItem(changeLogPatchEntry);
                if (result == null) result = caseChangeLogEntryHandle(changeLogPatchEntry);
                if (result == null) result = caseChangeLogEntryFacade(changeLogPatchEntry);
                if (result == null) result = caseChangeLogPatchEntryHandleFacade(changeLogPatchEntry);
                if (result == null) result = caseManagedItem(changeLogPatchEntry);
                if (result == null) result = caseSimpleItemHandle(changeLogPatchEntry);
                if (result == null) result = caseSimpleItemFacade(changeLogPatchEntry);
                if (result == null) result = caseChangeLogEntryHandleFacade(changeLogPatchEntry);
                if (result == null) result = caseItem(changeLogPatchEntry);
                if (result == null) result = caseManagedItemHandle(changeLogPatchEntry);
                if (result == null) result = caseManagedItemFacade(changeLogPatchEntry);
                if (result == null) result = caseSimpleItemHandleFacade(changeLogPatchEntry);
                if (result == null) result = caseItemHandle(changeLogPatchEntry);
                if (result == null) result = caseItemFacade(changeLogPatchEntry);
                if (result == null) result = caseManagedItemHandleFacade(changeLogPatchEntry);
                if (result == null) result = caseItemHandleFacade(changeLogPatchEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                // Mirrors case 5's full-item chain for handles, so a patch-entry handle falls back
                // to caseChangeLogEntryHandle before reaching the general SimpleItem handle
                // callbacks.
                ChangeLogPatchEntryHandle changeLogPatchEntryHandle = (ChangeLogPatchEntryHandle)theEObject;
                Object result = caseChangeLogPatchEntryHandle(changeLogPatchEntryHandle);
                if (result == null) result = caseChangeLogEntryHandle(changeLogPatchEntryHandle);
                if (result == null) result = caseChangeLogPatchEntryHandleFacade(changeLogPatchEntryHandle);
                if (result == null) result = caseSimpleItemHandle(changeLogPatchEntryHandle);
                if (result == null) result = caseChangeLogEntryHandleFacade(changeLogPatchEntryHandle);
                if (result == null) result = caseManagedItemHandle(changeLogPatchEntryHandle);
                if (result == null) result = caseSimpleItemHandleFacade(changeLogPatchEntryHandle);
                if (result == null) result = caseItemHandle(changeLogPatchEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(changeLogPatchEntryHandle);
                if (result == null) result = caseItemHandleFacade(changeLogPatchEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                IChangeLogPatchEntryHandle changeLogPatchEntryHandleFacade = (IChangeLogPatchEntryHandle)theEObject;
                Object result = caseChangeLogPatchEntryHandleFacade(changeLogPatchEntryHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 7: {
                IChangeLogPatchEntry changeLogPatchEntryFacade = (IChangeLogPatchEntry)theEObject;
                Object result = caseChangeLogPatchEntryFacade(changeLogPatchEntryFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 8: {
                // Triple follows the Helper chain rather than the item chain. No item or handle
                // callback is ever reached for it, so overriding caseItem does not affect triples.
                Triple triple = (Triple)theEObject;
                Object result = caseTriple(triple);
                if (result == null) result = caseHelper(triple);
                if (result == null) result = caseTripleFacade(triple);
                if (result == null) result = caseHelperFacade(triple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9: {
                ITriple tripleFacade = (ITriple)theEObject;
                Object result = caseTripleFacade(tripleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                // BaseEntry walks the same item ladder as a change-log entry, with its own handle
                // and interfaces placed at the matching positions in the sequence.
                BaseEntry baseEntry = (BaseEntry)theEObject;
                Object result = caseBaseEntry(baseEntry);
                if (result == null) result = caseSimpleItem(baseEntry);
                if (result == null) result = caseBaseEntryHandle(baseEntry);
                if (result == null) result = caseBaseEntryFacade(baseEntry);
                if (result == null) result = caseManagedItem(baseEntry);
                if (result == null) result = caseSimpleItemHandle(baseEntry);
                if (result == null) result = caseSimpleItemFacade(baseEntry);
                if (result == null) result = caseBaseEntryHandleFacade(baseEntry);
                if (result == null) result = caseItem(baseEntry);
                if (result == null) result = caseManagedItemHandle(baseEntry);
                if (result == null) result = caseManagedItemFacade(baseEntry);
                if (result == null) result = caseSimpleItemHandleFacade(baseEntry);
                if (result == null) result = caseItemHandle(baseEntry);
                if (result == null) result = caseItemFacade(baseEntry);
                if (result == null) result = caseManagedItemHandleFacade(baseEntry);
                if (result == null) result = caseItemHandleFacade(baseEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 11: {
                // BaseEntry handles reach the generic handle callbacks (SimpleItemHandle,
                // ManagedItemHandle, ItemHandle) in the same order as every other handle in this
                // switch.
                BaseEntryHandle baseEntryHandle = (BaseEntryHandle)theEObject;
                Object result = caseBaseEntryHandle(baseEntryHandle);
                if (result == null) result = caseSimpleItemHandle(baseEntryHandle);
                if (result == null) result = caseBaseEntryHandleFacade(baseEntryHandle);
                if (result == null) result = caseManagedItemHandle(baseEntryHandle);
                if (result == null) result = caseSimpleItemHandleFacade(baseEntryHandle);
                if (result == null) result = caseItemHandle(baseEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(baseEntryHandle);
                if (result == null) result = caseItemHandleFacade(baseEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 12: {
                IBaseEntryHandle baseEntryHandleFacade = (IBaseEntryHandle)theEObject;
                Object result = caseBaseEntryHandleFacade(baseEntryHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 13: {
                IBaseEntry baseEntryFacade = (IBaseEntry)theEObject;
                Object result = caseBaseEntryFacade(baseEntryFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14: {
                // ValidationResult uses the same item ladder as the entries above. Its facade
                // callback is tried before caseManagedItem, so a type-specific interface override
                // takes priority over the generic managed-item one.
                ValidationResult validationResult = (ValidationResult)theEObject;
                Object result = caseValidationResult(validationResult);
                if (result == null) result = caseSimpleItem(validationResult);
                if (result == null) result = caseValidationResultHandle(validationResult);
                if (result == null) result = caseValidationResultFacade(validationResult);
                if (result == null) result = caseManagedItem(validationResult);
                if (result == null) result = caseSimpleItemHandle(validationResult);
                if (result == null) result = caseSimpleItemFacade(validationResult);
                if (result == null) result = caseValidationResultHandleFacade(validationResult);
                if (result == null) result = caseItem(validationResult);
                if (result == null) result = caseManagedItemHandle(validationResult);
                if (result == null) result = caseManagedItemFacade(validationResult);
                if (result == null) result = caseSimpleItemHandleFacade(validationResult);
                if (result == null) result = caseItemHandle(validationResult);
                if (result == null) result = caseItemFacade(validationResult);
                if (result == null) result = caseManagedItemHandleFacade(validationResult);
                if (result == null) result = caseItemHandleFacade(validationResult);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 15: {
                ValidationResultHandle validationResultHandle = (ValidationResultHandle)theEObject;
                Object result = caseValidationResultHandle(validationResultHandle);
                if (result == null) result = caseSimpleItemHandle(validationResultHandle);
                if (result == null) result = caseValidationResultHandleFacade(validationResultHandle);
                if (result == null) result = caseManagedItemHandle(validationResultHandle);
                if (result == null) result = caseSimpleItemHandleFacade(validationResultHandle);
                if (result == null) result = caseItemHandle(validationResultHandle);
                if (result == null) result = caseManagedItemHandleFacade(validationResultHandle);
                if (result == null) result = caseItemHandleFacade(validationResultHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 16: {
                IValidationResultHandle validationResultHandleFacade = (IValidationResultHandle)theEObject;
                Object result = caseValidationResultHandleFacade(validationResultHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 17: {
                IValidationResult validationResultFacade = (IValidationResult)theEObject;
                Object result = caseValidationResultFacade(validationResultFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18: {
                // ValidationEntry follows the same pattern as ValidationResult, with its own
                // entry, handle and interface callbacks.
                ValidationEntry validationEntry = (ValidationEntry)theEObject;
                Object result = caseValidationEntry(validationEntry);
                if (result == null) result = caseSimpleItem(validationEntry);
                if (result == null) result = caseValidationEntryHandle(validationEntry);
                if (result == null) result = caseValidationEntryFacade(validationEntry);
                if (result == null) result = caseManagedItem(validationEntry);
                if (result == null) result = caseSimpleItemHandle(validationEntry);
                if (result == null) result = caseSimpleItemFacade(validationEntry);
                if (result == null) result = caseValidationEntryHandleFacade(validationEntry);
                if (result == null) result = caseItem(validationEntry);
                if (result == null) result = caseManagedItemHandle(validationEntry);
                if (result == null) result = caseManagedItemFacade(validationEntry);
                if (result == null) result = caseSimpleItemHandleFacade(validationEntry);
                if (result == null) result = caseItemHandle(validationEntry);
                if (result == null) result = caseItemFacade(validationEntry);
                if (result == null) result = caseManagedItemHandleFacade(validationEntry);
                if (result == null) result = caseItemHandleFacade(validationEntry);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 19: {
                ValidationEntryHandle validationEntryHandle = (ValidationEntryHandle)theEObject;
                Object result = caseValidationEntryHandle(validationEntryHandle);
                if (result == null) result = caseSimpleItemHandle(validationEntryHandle);
                if (result == null) result = caseValidationEntryHandleFacade(validationEntryHandle);
                if (result == null) result = caseManagedItemHandle(validationEntryHandle);
                if (result == null) result = caseSimpleItemHandleFacade(validationEntryHandle);
                if (result == null) result = caseItemHandle(validationEntryHandle);
                if (result == null) result = caseManagedItemHandleFacade(validationEntryHandle);
                if (result == null) result = caseItemHandleFacade(validationEntryHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 20: {
                IValidationEntryHandle validationEntryHandleFacade = (IValidationEntryHandle)theEObject;
                Object result = caseValidationEntryHandleFacade(validationEntryHandleFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 21: {
                IValidationEntry validationEntryFacade = (IValidationEntry)theEObject;
                Object result = caseValidationEntryFacade(validationEntryFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 22: {
                // ValidationData is the Helper-based parent of the four repair and progress types
                // below. Overriding caseValidationData therefore also covers IDs 24, 26, 28 and
                // 30, unless their more specific callback answers first.
                ValidationData validationData = (ValidationData)theEObject;
                Object result = caseValidationData(validationData);
                if (result == null) result = caseHelper(validationData);
                if (result == null) result = caseValidationDataFacade(validationData);
                if (result == null) result = caseHelperFacade(validationData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 23: {
                IValidationData validationDataFacade = (IValidationData)theEObject;
                Object result = caseValidationDataFacade(validationDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 24: {
                // The repair type tries its own callback, then caseValidationData, and only then
                // its interface. For example, an override of caseValidationData that returns "x"
                // yields "x" here even when caseAttributeRepairDataFacade is also overridden.
                AttributeRepairData attributeRepairData = (AttributeRepairData)theEObject;
                Object result = caseAttributeRepairData(attributeRepairData);
                if (result == null) result = caseValidationData(attributeRepairData);
                if (result == null) result = caseAttributeRepairDataFacade(attributeRepairData);
                if (result == null) result = caseHelper(attributeRepairData);
                if (result == null) result = caseValidationDataFacade(attributeRepairData);
                if (result == null) result = caseHelperFacade(attributeRepairData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 25: {
                // The interface IDs 25, 27, 29 and 31 all cast to the same IValidationData. Their
                // callbacks therefore receive an object typed only as IValidationData, and an
                // override cannot use the Java type to tell which of the four data kinds it holds.
                IValidationData attributeRepairDataFacade = (IValidationData)theEObject;
                Object result = caseAttributeRepairDataFacade(attributeRepairDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 26: {
                ETagRepairData eTagRepairData = (ETagRepairData)theEObject;
                Object result = caseETagRepairData(eTagRepairData);
                if (result == null) result = caseValidationData(eTagRepairData);
                if (result == null) result = caseETagRepairDataFacade(eTagRepairData);
                if (result == null) result = caseHelper(eTagRepairData);
                if (result == null) result = caseValidationDataFacade(eTagRepairData);
                if (result == null) result = caseHelperFacade(eTagRepairData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 27: {
                IValidationData eTagRepairDataFacade = (IValidationData)theEObject;
                Object result = caseETagRepairDataFacade(eTagRepairDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 28: {
                // Same fallback order as the other repair data: its own callback, then
                // ValidationData, then its interface, then Helper and IHelper.
                MissingBaseEntryRepairData missingBaseEntryRepairData = (MissingBaseEntryRepairData)theEObject;
                Object result = caseMissingBaseEntryRepairData(missingBaseEntryRepairData);
                if (result == null) result = caseValidationData(missingBaseEntryRepairData);
                if (result == null) result = caseMissingBaseEntryRepairDataFacade(missingBaseEntryRepairData);
                if (result == null) result = caseHelper(missingBaseEntryRepairData);
                if (result == null) result = caseValidationDataFacade(missingBaseEntryRepairData);
                if (result == null) result = caseHelperFacade(missingBaseEntryRepairData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 29: {
                IValidationData missingBaseEntryRepairDataFacade = (IValidationData)theEObject;
                Object result = caseMissingBaseEntryRepairDataFacade(missingBaseEntryRepairDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 30: {
                // ProgressData is dispatched through the ValidationData chain like the repair
                // types. A switch that handles validation data generically will see progress data
                // too, unless caseProgressData is overridden to answer first.
                ProgressData progressData = (ProgressData)theEObject;
                Object result = caseProgressData(progressData);
                if (result == null) result = caseValidationData(progressData);
                if (result == null) result = caseProgressDataFacade(progressData);
                if (result == null) result = caseHelper(progressData);
                if (result == null) result = caseValidationDataFacade(progressData);
                if (result == null) result = caseHelperFacade(progressData);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 31: {
                IValidationData progressDataFacade = (IValidationData)theEObject;
                Object result = caseProgressDataFacade(progressDataFacade);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 32: {
                // StringTriple falls back to caseTriple before caseHelper. An override for plain
                // triples therefore also handles string triples.
                StringTriple stringTriple = (StringTriple)theEObject;
                Object result = caseStringTriple(stringTriple);
                if (result == null) result = caseTriple(stringTriple);
                if (result == null) result = caseHelper(stringTriple);
                if (result == null) result = caseTripleFacade(stringTriple);
                if (result == null) result = caseHelperFacade(stringTriple);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any ID outside 0 to 32 goes straight to defaultCase without a cast, so an unexpected
            // classifier never throws here.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Base implementation answers null, passing the object on to caseSimpleItem in case 0, and to
     * caseChangeLogEntryHandle in case 4 once caseChangeLogEntry has also declined.
     */
    public Object caseChangeLogEntry(ChangeLogEntry object) {
        return null;
    }

    public Object caseChangeLogEntryHandle(ChangeLogEntryHandle object) {
        return null;
    }

    public Object caseChangeLogEntryHandleFacade(IChangeLogEntryHandle object) {
        return null;
    }

    public Object caseChangeLogEntryFacade(IChangeLogEntry object) {
        return null;
    }

    /**
     * Tried first for patch entries only. Returning non-null here prevents the change-log entry
     * callbacks from ever seeing patch entries.
     */
    public Object caseChangeLogPatchEntry(ChangeLogPatchEntry object) {
        return null;
    }

    public Object caseChangeLogPatchEntryHandle(ChangeLogPatchEntryHandle object) {
        return null;
    }

    public Object caseChangeLogPatchEntryHandleFacade(IChangeLogPatchEntryHandle object) {
        return null;
    }

    public Object caseChangeLogPatchEntryFacade(IChangeLogPatchEntry object) {
        return null;
    }

    /**
     * Reached directly for ID 8 and as the second choice for ID 32. A non-null override here
     * handles both triple kinds.
     */
    public Object caseTriple(Triple object) {
        return null;
    }

    public Object caseTripleFacade(ITriple object) {
        return null;
    }

    /**
     * Tried first for ID 10 only. Base entries and their handles otherwise fall through to the
     * generic item callbacks.
     */
    public Object caseBaseEntry(BaseEntry object) {
        return null;
    }

    public Object caseBaseEntryHandle(BaseEntryHandle object) {
        return null;
    }

    public Object caseBaseEntryHandleFacade(IBaseEntryHandle object) {
        return null;
    }

    public Object caseBaseEntryFacade(IBaseEntry object) {
        return null;
    }

    public Object caseValidationResult(ValidationResult object) {
        return null;
    }

    public Object caseValidationResultHandle(ValidationResultHandle object) {
        return null;
    }

    public Object caseValidationResultHandleFacade(IValidationResultHandle object) {
        return null;
    }

    public Object caseValidationResultFacade(IValidationResult object) {
        return null;
    }

    public Object caseValidationEntry(ValidationEntry object) {
        return null;
    }

    public Object caseValidationEntryHandle(ValidationEntryHandle object) {
        return null;
    }

    public Object caseValidationEntryHandleFacade(IValidationEntryHandle object) {
        return null;
    }

    public Object caseValidationEntryFacade(IValidationEntry object) {
        return null;
    }

    /**
     * Reached for ID 22 and as the second choice for IDs 24, 26, 28 and 30. This makes it the
     * broadest hook over all validation data objects.
     */
    public Object caseValidationData(ValidationData object) {
        return null;
    }

    public Object caseValidationDataFacade(IValidationData object) {
        return null;
    }

    public Object caseAttributeRepairData(AttributeRepairData object) {
        return null;
    }

    /**
     * Receives the object as IValidationData. This is reached first for ID 25 and, for ID 24, only
     * after caseAttributeRepairData and caseValidationData have returned null.
     */
    public Object caseAttributeRepairDataFacade(IValidationData object) {
        return null;
    }

    public Object caseETagRepairData(ETagRepairData object) {
        return null;
    }

    public Object caseETagRepairDataFacade(IValidationData object) {
        return null;
    }

    public Object caseMissingBaseEntryRepairData(MissingBaseEntryRepairData object) {
        return null;
    }

    public Object caseMissingBaseEntryRepairDataFacade(IValidationData object) {
        return null;
    }

    /**
     * First choice for ID 30. Override this to keep progress data out of a generic
     * caseValidationData handler.
     */
    public Object caseProgressData(ProgressData object) {
        return null;
    }

    public Object caseProgressDataFacade(IValidationData object) {
        return null;
    }

    /**
     * Tried only for ID 32. If null, the string triple is offered to caseTriple next.
     */
    public Object caseStringTriple(StringTriple object) {
        return null;
    }

    /**
     * The last typed attempt in every item and handle chain, just before defaultCase. A non-null
     * override here catches any item or handle object not claimed earlier.
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }

    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Reached for full items only, after the SimpleItem and ManagedItem callbacks have declined.
     * Handles skip it and go through caseItemHandle instead.
     */
    public Object caseItem(Item object) {
        return null;
    }

    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Tried for every full item right after its own handle and interface callbacks. It comes ahead
     * of the SimpleItem handle and interface callbacks in each chain.
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        return null;
    }

    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        return null;
    }

    public Object caseSimpleItemFacade(ISimpleItem object) {
        return null;
    }

    /**
     * Second in line for every full item (IDs 0, 4, 10, 14 and 18). A non-null override here
     * therefore shadows most type-specific handle and interface callbacks for those objects.
     */
    public Object caseSimpleItem(SimpleItem object) {
        return null;
    }

    /**
     * Last typed attempt for the Helper-based IDs 8, 22, 24, 26, 28, 30 and 32.
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

    /**
     * Reached for every Helper-based object once its own callbacks have declined, ahead of the
     * interface callbacks that come after it in each chain.
     */
    public Object caseHelper(Helper object) {
        return null;
    }

    /**
     * Final fallback for every path: when all typed callbacks return null, for IDs outside 0 to
     * 32, and for classes outside this package with no supertypes left to climb. Its null here is
     * what makes an unmodified switch return null.
     */
    public Object defaultCase(EObject object) {
        return null;
    }
    
}
