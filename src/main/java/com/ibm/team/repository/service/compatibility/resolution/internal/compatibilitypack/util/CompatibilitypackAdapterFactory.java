/*
 * Maps objects of the URIMapping model package to EMF adapters by running a type switch over the
 * object's class. createAdapter hands the target to modelSwitch, and each of its case methods
 * calls the matching create method. A null result makes the switch try the next, more general
 * case, ending in createEObjectAdapter. Every create method here returns null, so createAdapter
 * yields null for any target until a subclass overrides the methods it needs.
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class CompatibilitypackAdapterFactory extends AdapterFactoryImpl {
    
    /**
     * Shared across all instances and filled from CompatibilitypackPackage.eINSTANCE by the first
     * constructor call that finds it null; it stays null before any instance exists.
     */
    protected static CompatibilitypackPackage modelPackage;
    
    public CompatibilitypackAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = CompatibilitypackPackage.eINSTANCE;
        }
    }
    
    /**
     * Returns true for the package object itself or for an EObject whose class is declared in that
     * package; any other object, including null once the package is set, gives false.
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject)object).eClass().getEPackage() == modelPackage) return true;
            else return false;
        }
        return false;
    }
    
    /**
     * Each override turns one type case into a call to the create method of the same name, so
     * subclasses change behaviour by overriding those create methods rather than the switch.
     */
    protected CompatibilitypackSwitch modelSwitch = new CompatibilitypackSwitch() {
        
        public Object caseURIMapping(URIMapping object) {
            return createURIMappingAdapter();
        }
        
        public Object caseURIMappingHandle(URIMappingHandle object) {
            return createURIMappingHandleAdapter();
        }
        
        public Object caseItemHandleFacade(IItemHandle object) {
            return createItemHandleFacadeAdapter();
        }
        
        public Object caseItemHandle(ItemHandle object) {
            return createItemHandleAdapter();
        }
        
        public Object caseItemFacade(IItem object) {
            return createItemFacadeAdapter();
        }
        
        public Object caseItem(Item object) {
            return createItemAdapter();
        }
        
        public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
            return createManagedItemHandleFacadeAdapter();
        }
        
        public Object caseManagedItemHandle(ManagedItemHandle object) {
            return createManagedItemHandleAdapter();
        }
        
        public Object caseManagedItemFacade(IManagedItem object) {
            return createManagedItemFacadeAdapter();
        }
        
        public Object caseManagedItem(ManagedItem object) {
            return createManagedItemAdapter();
        }
        
        public Object caseAuditableHandleFacade(IAuditableHandle object) {
            return createAuditableHandleFacadeAdapter();
        }
        
        public Object caseAuditableHandle(AuditableHandle object) {
            return createAuditableHandleAdapter();
        }
        
        public Object caseAuditableFacade(IAuditable object) {
            return createAuditableFacadeAdapter();
        }
        
        public Object caseAuditable(Auditable object) {
            return createAuditableAdapter();
        }
        
        // Reached when all more specific cases returned null, or when the class chain leads to no
        // class of this package.
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };
    
    /**
     * The target must be an EObject, or the cast throws ClassCastException. For a URIMapping the
     * switch tries createURIMappingAdapter, then createAuditableAdapter and the rest in order, and
     * with the defaults here it ends at createEObjectAdapter, giving null.
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }
    
    /**
     * Returning null here is what lets the switch fall through to the more general cases; the same
     * holds for each create method below.
     */
    public Adapter createURIMappingAdapter() {
        return null;
    }
    
    public Adapter createURIMappingHandleAdapter() {
        return null;
    }
    
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }
    
    public Adapter createItemHandleAdapter() {
        return null;
    }
    
    public Adapter createItemFacadeAdapter() {
        return null;
    }
    
    public Adapter createItemAdapter() {
        return null;
    }
    
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }
    
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }
    
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }
    
    public Adapter createManagedItemAdapter() {
        return null;
    }
    
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }
    
    public Adapter createAuditableHandleAdapter() {
        return null;
    }
    
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }
    
    public Adapter createAuditableAdapter() {
        return null;
    }
    
    /**
     * Last fallback for any EObject; a non-null result here would become the adapter for every
     * object that no earlier case handled.
     */
    public Adapter createEObjectAdapter() {
        return null;
    }
    
}
