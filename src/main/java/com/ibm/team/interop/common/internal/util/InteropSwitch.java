/*
 * Routes an EMF object to type-specific handler methods and returns the first non-null answer. The
 * public doSwitch(EObject) passes the object's EClass to doSwitch(EClass, EObject). If that class
 * does not belong to the shared modelPackage, that method climbs through first supertypes until it
 * finds one that does. doSwitch(int, EObject) then picks a branch by classifier ID and calls case
 * methods in a fixed order, falling back to defaultCase. Every case method here returns null, so
 * an unsubclassed instance yields null for any input, and subclasses override only the cases they
 * want to answer.
 */
package com.ibm.team.interop.common.internal.util;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateContent;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.SyncRuleHandle;
import com.ibm.team.interop.common.internal.ValueMapping;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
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

public class InteropSwitch {
    /**
     * Shared by all instances and subclasses, and set to the package singleton by the first
     * constructor that finds it null. doSwitch(EClass, EObject) compares against it by identity,
     * so it must be set before any dispatch runs; a constructor call does that.
     */
    protected static InteropPackage modelPackage;

    public InteropSwitch() {
        // The null check means the singleton is looked up once, and later constructions reuse the
        // stored value.
        if (modelPackage == null) {
            modelPackage = InteropPackage.eINSTANCE;
        }
    }

    /**
     * Entry point for callers. The object's own EClass starts the lookup, so a null argument
     * throws NullPointerException from eClass() before any case method runs.
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Resolves a class to one known to this package. The test is reference equality between the
     * class's container and modelPackage, so only classes contained directly in that package are
     * dispatched by ID. Any other class is retried with its first supertype, and further
     * supertypes are never consulted. For example, a class from another package whose first
     * supertype is SyncRule's EClass ends up in SyncRule's branch. A class with no supertypes at
     * all goes straight to defaultCase.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // Raw List from the EMF API; the element is cast to EClass because getESuperTypes
            // holds EClass entries.
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty()
                    ? defaultCase(theEObject)
                    : doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Each branch casts the object to the concrete type its classifier ID stands for, then tries
     * case methods from most specific to most general. A null result means "not handled" and moves
     * on to the next method, so no handler can return null as a real answer; it would just fall
     * through. IDs that have no branch here go to defaultCase directly.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            // The order for a full auditable item interleaves three families: the implementation
            // chain (ExternalProxy, Auditable, ManagedItem, Item), the handle chain, and the
            // facade interfaces. A subclass that overrides only caseManagedItem therefore answers
            // for an ExternalProxy, because the earlier cases all return null. If
            // caseExternalProxy is also overridden and returns non-null, that result wins instead.
            case 0: {
                ExternalProxy externalProxy = (ExternalProxy)theEObject;
                // The cast would throw ClassCastException if the ID and the object's real class
                // ever disagreed; the ID comes from the object's own EClass or a supertype of it.
                Object result = caseExternalProxy(externalProxy);
                if (result == null) result = caseAuditable(externalProxy);
                if (result == null) result = caseExternalProxyHandle(externalProxy);
                if (result == null) result = caseExternalProxyFacade(externalProxy);
                if (result == null) result = caseManagedItem(externalProxy);
                if (result == null) result = caseAuditableHandle(externalProxy);
                if (result == null) result = caseAuditableFacade(externalProxy);
                if (result == null) result = caseExternalProxyHandleFacade(externalProxy);
                if (result == null) result = caseItem(externalProxy);
                if (result == null) result = caseManagedItemHandle(externalProxy);
                if (result == null) result = caseManagedItemFacade(externalProxy);
                if (result == null) result = caseAuditableHandleFacade(externalProxy);
                if (result == null) result = caseItemHandle(externalProxy);
                if (result == null) result = caseItemFacade(externalProxy);
                if (result == null) result = caseManagedItemHandleFacade(externalProxy);
                if (result == null) result = caseItemHandleFacade(externalProxy);
                // Reached only when all sixteen handlers above returned null.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle objects get a shorter chain. It holds only handle classes and handle facades,
            // with no Auditable, ManagedItem or Item cases, so overriding caseItem never affects a
            // handle.
            case 1: {
                ExternalProxyHandle externalProxyHandle = (ExternalProxyHandle)theEObject;
                Object result = caseExternalProxyHandle(externalProxyHandle);
                if (result == null) result = caseAuditableHandle(externalProxyHandle);
                if (result == null) result = caseExternalProxyHandleFacade(externalProxyHandle);
                if (result == null) result = caseManagedItemHandle(externalProxyHandle);
                if (result == null) result = caseAuditableHandleFacade(externalProxyHandle);
                if (result == null) result = caseItemHandle(externalProxyHandle);
                if (result == null) result = caseManagedItemHandleFacade(externalProxyHandle);
                if (result == null) result = caseItemHandleFacade(externalProxyHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Same sixteen-step order as the ExternalProxy branch, with SyncRule types in the
            // specific slots.
            case 4: {
                SyncRule syncRule = (SyncRule)theEObject;
                Object result = caseSyncRule(syncRule);
                if (result == null) result = caseAuditable(syncRule);
                if (result == null) result = caseSyncRuleHandle(syncRule);
                if (result == null) result = caseSyncRuleFacade(syncRule);
                if (result == null) result = caseManagedItem(syncRule);
                if (result == null) result = caseAuditableHandle(syncRule);
                if (result == null) result = caseAuditableFacade(syncRule);
                if (result == null) result = caseSyncRuleHandleFacade(syncRule);
                if (result == null) result = caseItem(syncRule);
                if (result == null) result = caseManagedItemHandle(syncRule);
                if (result == null) result = caseManagedItemFacade(syncRule);
                if (result == null) result = caseAuditableHandleFacade(syncRule);
                if (result == null) result = caseItemHandle(syncRule);
                if (result == null) result = caseItemFacade(syncRule);
                if (result == null) result = caseManagedItemHandleFacade(syncRule);
                if (result == null) result = caseItemHandleFacade(syncRule);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain for SyncRuleHandle, parallel to the ExternalProxyHandle branch.
            case 5: {
                SyncRuleHandle syncRuleHandle = (SyncRuleHandle)theEObject;
                Object result = caseSyncRuleHandle(syncRuleHandle);
                if (result == null) result = caseAuditableHandle(syncRuleHandle);
                if (result == null) result = caseSyncRuleHandleFacade(syncRuleHandle);
                if (result == null) result = caseManagedItemHandle(syncRuleHandle);
                if (result == null) result = caseAuditableHandleFacade(syncRuleHandle);
                if (result == null) result = caseItemHandle(syncRuleHandle);
                if (result == null) result = caseManagedItemHandleFacade(syncRuleHandle);
                if (result == null) result = caseItemHandleFacade(syncRuleHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Helper-based object: only four handlers apply, and none from the item or handle
            // families.
            case 8: {
                PropertyMapping propertyMapping = (PropertyMapping)theEObject;
                Object result = casePropertyMapping(propertyMapping);
                if (result == null) result = caseHelper(propertyMapping);
                if (result == null) result = casePropertyMappingFacade(propertyMapping);
                if (result == null) result = caseHelperFacade(propertyMapping);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Same sixteen-step auditable order, with ExternalState types in the specific slots.
            case 10: {
                ExternalState externalState = (ExternalState)theEObject;
                Object result = caseExternalState(externalState);
                if (result == null) result = caseAuditable(externalState);
                if (result == null) result = caseExternalStateHandle(externalState);
                if (result == null) result = caseExternalStateFacade(externalState);
                if (result == null) result = caseManagedItem(externalState);
                if (result == null) result = caseAuditableHandle(externalState);
                if (result == null) result = caseAuditableFacade(externalState);
                if (result == null) result = caseExternalStateHandleFacade(externalState);
                if (result == null) result = caseItem(externalState);
                if (result == null) result = caseManagedItemHandle(externalState);
                if (result == null) result = caseManagedItemFacade(externalState);
                if (result == null) result = caseAuditableHandleFacade(externalState);
                if (result == null) result = caseItemHandle(externalState);
                if (result == null) result = caseItemFacade(externalState);
                if (result == null) result = caseManagedItemHandleFacade(externalState);
                if (result == null) result = caseItemHandleFacade(externalState);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain for ExternalStateHandle.
            case 11: {
                ExternalStateHandle externalStateHandle = (ExternalStateHandle)theEObject;
                Object result = caseExternalStateHandle(externalStateHandle);
                if (result == null) result = caseAuditableHandle(externalStateHandle);
                if (result == null) result = caseExternalStateHandleFacade(externalStateHandle);
                if (result == null) result = caseManagedItemHandle(externalStateHandle);
                if (result == null) result = caseAuditableHandleFacade(externalStateHandle);
                if (result == null) result = caseItemHandle(externalStateHandle);
                if (result == null) result = caseManagedItemHandleFacade(externalStateHandle);
                if (result == null) result = caseItemHandleFacade(externalStateHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Helper-based like PropertyMapping, but there is no facade case specific to this
            // type, so only three handlers precede defaultCase.
            case 14: {
                ExternalStateContent externalStateContent = (ExternalStateContent)theEObject;
                Object result = caseExternalStateContent(externalStateContent);
                if (result == null) result = caseHelper(externalStateContent);
                if (result == null) result = caseHelperFacade(externalStateContent);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Helper-based chain with its own facade case between caseHelper and caseHelperFacade.
            case 15: {
                ValueMapping valueMapping = (ValueMapping)theEObject;
                Object result = caseValueMapping(valueMapping);
                if (result == null) result = caseHelper(valueMapping);
                if (result == null) result = caseValueMappingFacade(valueMapping);
                if (result == null) result = caseHelperFacade(valueMapping);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // A SimpleItem-based object, so the SimpleItem family takes the place of the Auditable
            // family. There is no SyncInfo facade case, so the chain has fourteen handlers instead
            // of sixteen.
            case 17: {
                SyncInfo syncInfo = (SyncInfo)theEObject;
                Object result = caseSyncInfo(syncInfo);
                if (result == null) result = caseSimpleItem(syncInfo);
                if (result == null) result = caseSyncInfoHandle(syncInfo);
                if (result == null) result = caseManagedItem(syncInfo);
                if (result == null) result = caseSimpleItemHandle(syncInfo);
                if (result == null) result = caseSimpleItemFacade(syncInfo);
                if (result == null) result = caseItem(syncInfo);
                if (result == null) result = caseManagedItemHandle(syncInfo);
                if (result == null) result = caseManagedItemFacade(syncInfo);
                if (result == null) result = caseSimpleItemHandleFacade(syncInfo);
                if (result == null) result = caseItemHandle(syncInfo);
                if (result == null) result = caseItemFacade(syncInfo);
                if (result == null) result = caseManagedItemHandleFacade(syncInfo);
                if (result == null) result = caseItemHandleFacade(syncInfo);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain through the SimpleItemHandle family, with no SyncInfo-specific
            // facade.
            case 18: {
                SyncInfoHandle syncInfoHandle = (SyncInfoHandle)theEObject;
                Object result = caseSyncInfoHandle(syncInfoHandle);
                if (result == null) result = caseSimpleItemHandle(syncInfoHandle);
                if (result == null) result = caseManagedItemHandle(syncInfoHandle);
                if (result == null) result = caseSimpleItemHandleFacade(syncInfoHandle);
                if (result == null) result = caseItemHandle(syncInfoHandle);
                if (result == null) result = caseManagedItemHandleFacade(syncInfoHandle);
                if (result == null) result = caseItemHandleFacade(syncInfoHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // SimpleItem-based like SyncInfo, but with connection facade cases included, giving
            // sixteen handlers.
            case 19: {
                ExternalRepositoryConnection externalRepositoryConnection = (ExternalRepositoryConnection)theEObject;
                Object result = caseExternalRepositoryConnection(externalRepositoryConnection);
                if (result == null) result = caseSimpleItem(externalRepositoryConnection);
                if (result == null) result = caseExternalRepositoryConnectionHandle(externalRepositoryConnection);
                if (result == null) result = caseExternalRepositoryConnectionFacade(externalRepositoryConnection);
                if (result == null) result = caseManagedItem(externalRepositoryConnection);
                if (result == null) result = caseSimpleItemHandle(externalRepositoryConnection);
                if (result == null) result = caseSimpleItemFacade(externalRepositoryConnection);
                if (result == null) result = caseExternalRepositoryConnectionHandleFacade(externalRepositoryConnection);
                if (result == null) result = caseItem(externalRepositoryConnection);
                if (result == null) result = caseManagedItemHandle(externalRepositoryConnection);
                if (result == null) result = caseManagedItemFacade(externalRepositoryConnection);
                if (result == null) result = caseSimpleItemHandleFacade(externalRepositoryConnection);
                if (result == null) result = caseItemHandle(externalRepositoryConnection);
                if (result == null) result = caseItemFacade(externalRepositoryConnection);
                if (result == null) result = caseManagedItemHandleFacade(externalRepositoryConnection);
                if (result == null) result = caseItemHandleFacade(externalRepositoryConnection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle-only chain for the connection handle, through the SimpleItemHandle family.
            case 20: {
                ExternalRepositoryConnectionHandle externalRepositoryConnectionHandle = (ExternalRepositoryConnectionHandle)theEObject;
                Object result = caseExternalRepositoryConnectionHandle(externalRepositoryConnectionHandle);
                if (result == null) result = caseSimpleItemHandle(externalRepositoryConnectionHandle);
                if (result == null) result = caseExternalRepositoryConnectionHandleFacade(externalRepositoryConnectionHandle);
                if (result == null) result = caseManagedItemHandle(externalRepositoryConnectionHandle);
                if (result == null) result = caseSimpleItemHandleFacade(externalRepositoryConnectionHandle);
                if (result == null) result = caseItemHandle(externalRepositoryConnectionHandle);
                if (result == null) result = caseManagedItemHandleFacade(externalRepositoryConnectionHandle);
                if (result == null) result = caseItemHandleFacade(externalRepositoryConnectionHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Classifier IDs with no branch above, such as 2 or 3, get no typed handling at all.
            default: return defaultCase(theEObject);
        }
    }

    /**
     * First handler tried for case 0; returning null passes control to caseAuditable.
     */
    public Object caseExternalProxy(ExternalProxy object) {
        return null;
    }

    /**
     * Tried first in case 1 and third in case 0, so an override here answers for both proxies and
     * proxy handles unless a more specific case answers first.
     */
    public Object caseExternalProxyHandle(ExternalProxyHandle object) {
        return null;
    }

    public Object caseExternalProxyHandleFacade(IExternalProxyHandle object) {
        return null;
    }

    public Object caseExternalProxyFacade(IExternalProxy object) {
        return null;
    }

    /**
     * First handler for case 4; overriding it affects only SyncRule objects, not their handles.
     */
    public Object caseSyncRule(SyncRule object) {
        return null;
    }

    /**
     * Reached from both case 4 and case 5, so one override covers rules and rule handles.
     */
    public Object caseSyncRuleHandle(SyncRuleHandle object) {
        return null;
    }

    public Object caseSyncRuleHandleFacade(ISyncRuleHandle object) {
        return null;
    }

    public Object caseSyncRuleFacade(ISyncRule object) {
        return null;
    }

    /**
     * Reached only from case 8.
     */
    public Object casePropertyMapping(PropertyMapping object) {
        return null;
    }

    public Object casePropertyMappingFacade(IPropertyMapping object) {
        return null;
    }

    /**
     * First handler for case 10 only.
     */
    public Object caseExternalState(ExternalState object) {
        return null;
    }

    /**
     * Reached from case 10 and case 11.
     */
    public Object caseExternalStateHandle(ExternalStateHandle object) {
        return null;
    }

    public Object caseExternalStateHandleFacade(IExternalStateHandle object) {
        return null;
    }

    public Object caseExternalStateFacade(IExternalState object) {
        return null;
    }

    /**
     * Reached only from case 14, the sole handler specific to that type.
     */
    public Object caseExternalStateContent(ExternalStateContent object) {
        return null;
    }

    public Object caseValueMapping(ValueMapping object) {
        return null;
    }

    public Object caseValueMappingFacade(IValueMapping object) {
        return null;
    }

    /**
     * Reached only from case 17.
     */
    public Object caseSyncInfo(SyncInfo object) {
        return null;
    }

    /**
     * Tried third for case 17 and first for case 18.
     */
    public Object caseSyncInfoHandle(SyncInfoHandle object) {
        return null;
    }

    /**
     * First handler for case 19 only.
     */
    public Object caseExternalRepositoryConnection(ExternalRepositoryConnection object) {
        return null;
    }

    /**
     * Reached from case 19 and case 20.
     */
    public Object caseExternalRepositoryConnectionHandle(ExternalRepositoryConnectionHandle object) {
        return null;
    }

    public Object caseExternalRepositoryConnectionHandleFacade(IExternalRepositoryConnectionHandle object) {
        return null;
    }

    public Object caseExternalRepositoryConnectionFacade(IExternalRepositoryConnection object) {
        return null;
    }

    /**
     * The last handler before defaultCase in all ten item and handle branches, so an override here
     * catches any of those objects that nothing more specific answered.
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }

    /**
     * Called in every item and handle branch, after the more specific handle cases.
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Called only for full objects (cases 0, 4, 10, 17, 19), never for handles.
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Called only for full objects (cases 0, 4, 10, 17, 19), after their ManagedItem case.
     */
    public Object caseItem(Item object) {
        return null;
    }

    /**
     * Called in all ten item and handle branches, second to last.
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Called in all ten item and handle branches, ahead of caseItemHandle.
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Called only for full objects, after caseItem.
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Called for full objects in both the Auditable and SimpleItem families (cases 0, 4, 10, 17,
     * 19).
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Called in the six Auditable-family branches (0, 1, 4, 5, 10, 11), never for SyncInfo or
     * connection objects.
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Called in the six Auditable-family branches (0, 1, 4, 5, 10, 11), right after the
     * type-specific case.
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Called only for full auditable objects (cases 0, 4, 10).
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Second handler for full auditable objects (cases 0, 4, 10).
     */
    public Object caseAuditable(Auditable object) {
        return null;
    }

    /**
     * The last typed handler in the three Helper branches (8, 14, 15).
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

    /**
     * Second handler in all three Helper branches (8, 14, 15).
     */
    public Object caseHelper(Helper object) {
        return null;
    }

    /**
     * Called in the four SimpleItem-family branches (17, 18, 19, 20).
     */
    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        return null;
    }

    /**
     * Called in the four SimpleItem-family branches (17, 18, 19, 20), before
     * caseManagedItemHandle.
     */
    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        return null;
    }

    /**
     * Called only for full SimpleItem objects (cases 17, 19).
     */
    public Object caseSimpleItemFacade(ISimpleItem object) {
        return null;
    }

    /**
     * Second handler for cases 17 and 19.
     */
    public Object caseSimpleItem(SimpleItem object) {
        return null;
    }

    /**
     * Final result in three situations: every handler in a branch returned null, the classifier ID
     * has no branch, or the class and its chain of first supertypes never reach modelPackage. Its
     * return value is what doSwitch hands back then, so overriding it sets the fallback answer.
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
