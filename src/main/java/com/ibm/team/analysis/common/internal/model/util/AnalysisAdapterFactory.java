package com.ibm.team.analysis.common.internal.model.util;

import com.ibm.team.analysis.common.internal.model.AnalysisContribution;
import com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class AnalysisAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package
     */
    protected static AnalysisPackage modelPackage;
    
    /**
     * Creates an instance of the adapter factory
     */
    public AnalysisAdapterFactory() {
        // The package is held in a static field, so every instance shares it and only the first
        // constructor call assigns it.
        if (modelPackage == null) {
            modelPackage = AnalysisPackage.eINSTANCE;
        }
    }
    
    /**
     * Returns whether this factory is applicable for the type of the object
     */
    public boolean isFactoryForType(Object object) {
        // The package object itself counts as a type this factory handles, not only instances of
        // its classes.
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            // Only instances whose EClass belongs to this package qualify. An EObject from any
            // other package, and any non-EObject, is rejected.
            if (((EObject)object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            return false;
        }
        
        return false;
    }
    
    /**
     * Each case returns the result of its create method. Every create method here returns null, so
     * this factory supplies no adapter until a subclass overrides one of them.
     */
    protected AnalysisSwitch modelSwitch =
        new AnalysisSwitch() {
            public Object caseAnalysisContribution(AnalysisContribution object) {
                return createAnalysisContributionAdapter();
            }

            public Object caseAnalysisContributionHandle(AnalysisContributionHandle object) {
                return createAnalysisContributionHandleAdapter();
            }

            public Object caseItemHandle(ItemHandle object) {
                return createItemHandleAdapter();
            }

            public Object caseItem(Item object) {
                return createItemAdapter();
            }

            public Object caseManagedItemHandle(ManagedItemHandle object) {
                return createManagedItemHandleAdapter();
            }

            public Object caseManagedItem(ManagedItem object) {
                return createManagedItemAdapter();
            }

            public Object caseAuditableHandle(AuditableHandle object) {
                return createAuditableHandleAdapter();
            }

            public Object caseAuditable(Auditable object) {
                return createAuditableAdapter();
            }

            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }
            
        };
        
    /**
     * Creates an adapter for the target
     */
    public Adapter createAdapter(Notifier target) {
        // The target must be an EObject; any other Notifier throws ClassCastException here.
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }
    
    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution <em>Contribution</em>}'.
     */
    public Adapter createAnalysisContributionAdapter() {
        // Returns null so that a subclass can choose which types get an adapter by overriding only
        // those create methods.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle <em>Contribution Handle</em>}'.
     */
    public Adapter createAnalysisContributionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em>}'.
     */
    public Adapter createAuditableAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     */
    public Adapter createEObjectAdapter() {
        // Called for objects that match none of the typed cases. It also returns null here.
        return null;
    }

}
