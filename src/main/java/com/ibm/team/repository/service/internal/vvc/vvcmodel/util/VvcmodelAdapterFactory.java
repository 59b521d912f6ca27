package com.ibm.team.repository.service.internal.vvc.vvcmodel.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/*
 * Adapter factory for the VVC model.
 */
public class VvcmodelAdapterFactory extends AdapterFactoryImpl {

    /**
     * The cached model package.
     */
    protected static VvcmodelPackage modelPackage;

    /**
     * Constructs an adapter factory for the model.
     */
    public VvcmodelAdapterFactory() {
        // modelPackage is static, so the first instance fills it and every later instance shares
        // it. The check is unsynchronized, but concurrent constructors can only write the same
        // eINSTANCE reference.
        if (modelPackage == null) {
            modelPackage = VvcmodelPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the specified object.
     * Adapt to the model objects or their interfaces.
     */
    public boolean isFactoryForType(Object object) {
        // The package object itself counts as a supported type, so callers may pass modelPackage
        // as the adapter type.
        if (object == modelPackage) {
            return true;
        }
        // Only EObjects whose class belongs to this very package qualify. Objects from other
        // packages, and anything that is not an EObject, yield false.
        if (object instanceof EObject) {
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     */
    protected VvcmodelSwitch modelSwitch =
        new VvcmodelSwitch() {

            // Each case maps one model type to its create method. For a given object the switch
            // tries its own class first and then its supertypes, stopping at the first non-null
            // result.
            public Object caseConfiguration(Configuration object) {
                return createConfigurationAdapter();
            }

            public Object caseConfigurationHandle(ConfigurationHandle object) {
                return createConfigurationHandleAdapter();
            }

            public Object caseConfigurationHandleFacade(IConfigurationHandle object) {
                return createConfigurationHandleFacadeAdapter();
            }

            public Object caseConfigurationFacade(IConfiguration object) {
                return createConfigurationFacadeAdapter();
            }

            public Object caseVersion(Version object) {
                return createVersionAdapter();
            }

            public Object caseVersionHandle(VersionHandle object) {
                return createVersionHandleAdapter();
            }

            public Object caseComponent(Component object) {
                return createComponentAdapter();
            }

            public Object caseComponentHandle(ComponentHandle object) {
                return createComponentHandleAdapter();
            }

            public Object caseComponentHandleFacade(IComponentHandle object) {
                return createComponentHandleFacadeAdapter();
            }

            public Object caseComponentFacade(IComponent object) {
                return createComponentFacadeAdapter();
            }

            public Object caseChangeSet(ChangeSet object) {
                return createChangeSetAdapter();
            }

            public Object caseChangeSetHandle(ChangeSetHandle object) {
                return createChangeSetHandleAdapter();
            }

            public Object caseChangeSetHandleFacade(IChangeSetHandle object) {
                return createChangeSetHandleFacadeAdapter();
            }

            public Object caseChangeSetFacade(IChangeSet object) {
                return createChangeSetFacadeAdapter();
            }

            public Object caseDeliveredChange(DeliveredChange object) {
                return createDeliveredChangeAdapter();
            }

            public Object caseDeliveredChangeHandle(DeliveredChangeHandle object) {
                return createDeliveredChangeHandleAdapter();
            }

            public Object caseDeliverSessionVersionInfo(DeliverSessionVersionInfo object) {
                return createDeliverSessionVersionInfoAdapter();
            }

            public Object caseDeliverSessionVersionInfoHandle(DeliverSessionVersionInfoHandle object) {
                return createDeliverSessionVersionInfoHandleAdapter();
            }

            public Object caseDeliverSession(DeliverSession object) {
                return createDeliverSessionAdapter();
            }

            public Object caseDeliverSessionHandle(DeliverSessionHandle object) {
                return createDeliverSessionHandleAdapter();
            }

            public Object casePLEEnabledProjectAreaId(PLEEnabledProjectAreaId object) {
                return createPLEEnabledProjectAreaIdAdapter();
            }

            public Object casePLEEnabledProjectAreaIdHandle(PLEEnabledProjectAreaIdHandle object) {
                return createPLEEnabledProjectAreaIdHandleAdapter();
            }

            // These cases cover the repository base types and their facade interfaces. They are
            // reached when no case for a VVC class returned a value.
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

            public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
                return createSimpleItemHandleFacadeAdapter();
            }

            public Object caseSimpleItemHandle(SimpleItemHandle object) {
                return createSimpleItemHandleAdapter();
            }

            public Object caseSimpleItemFacade(ISimpleItem object) {
                return createSimpleItemFacadeAdapter();
            }

            public Object caseSimpleItem(SimpleItem object) {
                return createSimpleItemAdapter();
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

            // Reached when every matching case returned null. All create methods here return null,
            // so the switch result, and with it createAdapter, is null for every object unless a
            // subclass overrides a create method.
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }

        };

    /**
     * Creates an adapter for the <code>target</code>.
     */
    public Adapter createAdapter(Notifier target) {
        // The cast throws ClassCastException for a Notifier that is not an EObject.
        // isFactoryForType returns false for those, so check it first.
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration <em>Configuration</em>}'.
     */
    public Adapter createConfigurationAdapter() {
        // Returning null lets the switch move on to the next supertype case. A subclass overrides
        // only the create methods it needs, and each override then wins over all supertype methods
        // for that class.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle <em>Configuration Handle</em>}'.
     */
    public Adapter createConfigurationHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IConfigurationHandle <em>IConfigurationHandle Facade</em>}'.
     */
    public Adapter createConfigurationHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IConfiguration <em>IConfiguration Facade</em>}'.
     */
    public Adapter createConfigurationFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Version <em>Version</em>}'.
     */
    public Adapter createVersionAdapter() {
        // A Version object reaches this method first. Returning null passes it on to its supertype
        // cases.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle <em>Version Handle</em>}'.
     */
    public Adapter createVersionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.Component <em>Component</em>}'.
     */
    public Adapter createComponentAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle <em>Component Handle</em>}'.
     */
    public Adapter createComponentHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IComponentHandle <em>IComponentHandle Facade</em>}'.
     */
    public Adapter createComponentHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IComponent <em>IComponent Facade</em>}'.
     */
    public Adapter createComponentFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet <em>Change Set</em>}'.
     */
    public Adapter createChangeSetAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle <em>Change Set Handle</em>}'.
     */
    public Adapter createChangeSetHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IChangeSetHandle <em>IChangeSetHandle Facade</em>}'.
     */
    public Adapter createChangeSetHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.vvc.model.IChangeSet <em>IChangeSet Facade</em>}'.
     */
    public Adapter createChangeSetFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChange <em>Delivered Change</em>}'.
     */
    public Adapter createDeliveredChangeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle <em>Delivered Change Handle</em>}'.
     */
    public Adapter createDeliveredChangeHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo <em>Deliver Session Version Info</em>}'.
     */
    public Adapter createDeliverSessionVersionInfoAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle <em>Deliver Session Version Info Handle</em>}'.
     */
    public Adapter createDeliverSessionVersionInfoHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession <em>Deliver Session</em>}'.
     */
    public Adapter createDeliverSessionAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle <em>Deliver Session Handle</em>}'.
     */
    public Adapter createDeliverSessionHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaId <em>PLE Enabled Project Area Id</em>}'.
     */
    public Adapter createPLEEnabledProjectAreaIdAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle <em>PLE Enabled Project Area Id Handle</em>}'.
     */
    public Adapter createPLEEnabledProjectAreaIdHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>IItemHandle Facade</em>}'.
     */
    public Adapter createItemHandleFacadeAdapter() {
        // An override here applies to every VVC type that extends the matching base type, unless a
        // case tried earlier for that type already returned an adapter.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>IItem Facade</em>}'.
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>IManagedItemHandle Facade</em>}'.
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>IManagedItem Facade</em>}'.
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>ISimpleItemHandle Facade</em>}'.
     */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
     */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>ISimpleItem Facade</em>}'.
     */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
     */
    public Adapter createSimpleItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>IAuditableHandle Facade</em>}'.
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em>}'.
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>IAuditable Facade</em>}'.
     */
    public Adapter createAuditableFacadeAdapter() {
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
        // Fallback for objects that got no adapter from any case. Returning null leaves the target
        // without an adapter from this factory.
        return null;
    }

}
