/*
 * Dispatches an EObject to the most specific case method that gives a non-null result, based on
 * its EMF class within the URIMapping model package. doSwitch resolves the class to a classifier
 * ID, climbing first supertypes for classes declared outside the package. It then tries the cases
 * for that type from most to least specific before falling back to defaultCase. Every case method
 * here returns null, so subclasses override the ones they handle and get results from doSwitch.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class CompatibilitypackSwitch {
    
    /**
     * Static and shared by all instances; set from CompatibilitypackPackage.eINSTANCE by the first
     * constructor that finds it null, and compared by identity in doSwitch.
     */
    protected static CompatibilitypackPackage modelPackage;
    
    public CompatibilitypackSwitch() {
        if (modelPackage == null) {
            modelPackage = CompatibilitypackPackage.eINSTANCE;
        }
    }
    
    /**
     * Starts from the object's own class; a null argument throws NullPointerException.
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }
    
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // Only a class whose container is this exact package object has a classifier ID that the
        // switch below understands.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            // Only the first supertype is followed, so a class that reaches the package only
            // through a later supertype ends in defaultCase. A class declared elsewhere whose
            // first supertype is URIMapping steps up once and is dispatched with ID 0.
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }
    
    /**
     * IDs 0 and 1 are the two classes handled below; any other ID goes straight to defaultCase.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            // The first non-null result wins and no later case is called; for example, a subclass
            // whose caseAuditable returns a value never reaches caseManagedItem or caseItem.
            case 0: {
                URIMapping uriMapping = (URIMapping)theEObject;
                Object result = caseURIMapping(uriMapping);
                if (result == null) result = caseAuditable(uriMapping);
                if (result == null) result = caseURIMappingHandle(uriMapping);
                if (result == null) result = caseManagedItem(uriMapping);
                if (result == null) result = caseAuditableHandle(uriMapping);
                if (result == null) result = caseAuditableFacade(uriMapping);
                if (result == null) result = caseItem(uriMapping);
                if (result == null) result = caseManagedItemHandle(uriMapping);
                if (result == null) result = caseManagedItemFacade(uriMapping);
                if (result == null) result = caseAuditableHandleFacade(uriMapping);
                if (result == null) result = caseItemHandle(uriMapping);
                if (result == null) result = caseItemFacade(uriMapping);
                if (result == null) result = caseManagedItemHandleFacade(uriMapping);
                if (result == null) result = caseItemHandleFacade(uriMapping);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handles only handle types, so the chain covers the handle and handle facade cases
            // and none of the full item cases.
            case 1: {
                URIMappingHandle uriMappingHandle = (URIMappingHandle)theEObject;
                Object result = caseURIMappingHandle(uriMappingHandle);
                if (result == null) result = caseAuditableHandle(uriMappingHandle);
                if (result == null) result = caseManagedItemHandle(uriMappingHandle);
                if (result == null) result = caseAuditableHandleFacade(uriMappingHandle);
                if (result == null) result = caseItemHandle(uriMappingHandle);
                if (result == null) result = caseManagedItemHandleFacade(uriMappingHandle);
                if (result == null) result = caseItemHandleFacade(uriMappingHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }
    
    public Object caseURIMapping(URIMapping object) {
        return null;
    }
    
    public Object caseURIMappingHandle(URIMappingHandle object) {
        return null;
    }
    
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }
    
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }
    
    public Object caseItemFacade(IItem object) {
        return null;
    }
    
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
    
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }
    
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }
    
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }
    
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }
    
    public Object caseAuditable(Auditable object) {
        return null;
    }
    
    /**
     * Final fallback for every chain and for classes with no ID or supertype in this package; its
     * null here is what doSwitch returns when nothing is overridden.
     */
    public Object defaultCase(EObject object) {
        return null;
    }
    
}
