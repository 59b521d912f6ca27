package com.ibm.team.repository.internal.samensprefixastest.tests2.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.repository.internal.samensprefixastest.tests2.LogRecord2;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditable;
import com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditableHandle;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;
import com.ibm.team.repository.tests.common.ILogRecord2;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Adapter factory for the Tests2 model. Every create method here returns null, so this factory
 * supplies no adapters unless a subclass overrides those methods.
 */
@SuppressWarnings("restriction")
public class Tests2AdapterFactory extends AdapterFactoryImpl
{
    /**
     * The cached model package
     */
    protected static Tests2Package modelPackage;

    /**
     * Creates an instance of the adapter factory
     */
    public Tests2AdapterFactory()
    {
        // The field is static, so only the first construction does real work. Every constructor
        // would assign the same Tests2Package.eINSTANCE value, so a repeated assignment changes
        // nothing.
        if (modelPackage == null)
        {
            modelPackage = Tests2Package.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     */
    public boolean isFactoryForType(Object object)
    {
        // Identity check: the package object itself counts as a type this factory handles.
        if (object == modelPackage)
        {
            return true;
        }
        if (object instanceof EObject)
        {
            // True only when the object's EClass is defined directly in this package. An EObject
            // whose class comes from another package returns false, even if it extends a Tests2
            // class. Objects that are not EObjects return false.
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the createXXX methods.
     */
    protected Tests2Switch modelSwitch =
        new Tests2Switch()
        {
            // Each case only forwards to its create method and ignores the object it receives. To
            // supply an adapter, a subclass overrides the matching create method; the switch
            // itself stays unchanged. The cases cover the model classes, their handles and facade
            // interfaces, and the repository base types they build on.
            public Object caseSameNsPrefixAsTestAuditable(SameNsPrefixAsTestAuditable object)
            {
                return createSameNsPrefixAsTestAuditableAdapter();
            }
            public Object caseSameNsPrefixAsTestAuditableHandle(SameNsPrefixAsTestAuditableHandle object)
            {
                return createSameNsPrefixAsTestAuditableHandleAdapter();
            }
            public Object caseLogRecord2(LogRecord2 object)
            {
                return createLogRecord2Adapter();
            }
            public Object caseLogRecord2Facade(ILogRecord2 object)
            {
                return createLogRecord2FacadeAdapter();
            }
            public Object caseItemHandleFacade(IItemHandle object)
            {
                return createItemHandleFacadeAdapter();
            }
            public Object caseItemHandle(ItemHandle object)
            {
                return createItemHandleAdapter();
            }
            public Object caseItemFacade(IItem object)
            {
                return createItemFacadeAdapter();
            }
            public Object caseItem(Item object)
            {
                return createItemAdapter();
            }
            public Object caseManagedItemHandleFacade(IManagedItemHandle object)
            {
                return createManagedItemHandleFacadeAdapter();
            }
            public Object caseManagedItemHandle(ManagedItemHandle object)
            {
                return createManagedItemHandleAdapter();
            }
            public Object caseManagedItemFacade(IManagedItem object)
            {
                return createManagedItemFacadeAdapter();
            }
            public Object caseManagedItem(ManagedItem object)
            {
                return createManagedItemAdapter();
            }
            public Object caseAuditableHandleFacade(IAuditableHandle object)
            {
                return createAuditableHandleFacadeAdapter();
            }
            public Object caseAuditableHandle(AuditableHandle object)
            {
                return createAuditableHandleAdapter();
            }
            public Object caseAuditableFacade(IAuditable object)
            {
                return createAuditableFacadeAdapter();
            }
            public Object caseAuditable(Auditable object)
            {
                return createAuditableAdapter();
            }
            public Object caseVirtualFacade(IVirtual object)
            {
                return createVirtualFacadeAdapter();
            }
            public Object caseVirtual(Virtual object)
            {
                return createVirtualAdapter();
            }
            // Used for an object that none of the specific cases above handled.
            public Object defaultCase(EObject object)
            {
                return createEObjectAdapter();
            }
        };

    /**
     * Creates an adapter for the target.
     */
    public Adapter createAdapter(Notifier target)
    {
        // The target is cast to EObject, so passing a Notifier that is not an EObject throws
        // ClassCastException. The switch result is cast to Adapter and is null unless a subclass
        // overrides a create method.
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditable
     * <em>Same Ns Prefix As Test Auditable</em> }'.
     */
    public Adapter createSameNsPrefixAsTestAuditableAdapter()
    {
        // Returns null. A subclass overrides this to adapt SameNsPrefixAsTestAuditable objects.
        // The create methods below follow the same rule for their own types.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.samensprefixastest.tests2.SameNsPrefixAsTestAuditableHandle
     * <em>Same Ns Prefix As Test Auditable Handle</em> }'.
     */
    public Adapter createSameNsPrefixAsTestAuditableHandleAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.internal.samensprefixastest.tests2.LogRecord2
     * <em>Log Record2</em> }'.
     */
    public Adapter createLogRecord2Adapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.tests.common.ILogRecord2 <em>Log Record2 Facade</em> }'.
     */
    public Adapter createLogRecord2FacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em> }'.
     */
    public Adapter createItemHandleFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em> }'.
     */
    public Adapter createItemHandleAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em> }'.
     */
    public Adapter createItemFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em> }'.
     */
    public Adapter createItemAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em> }'.
     */
    public Adapter createManagedItemHandleFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em> }'.
     */
    public Adapter createManagedItemHandleAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em> }'.
     */
    public Adapter createManagedItemFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em> }'.
     */
    public Adapter createManagedItemAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle <em>Auditable Handle Facade</em> }'.
     */
    public Adapter createAuditableHandleFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle <em>Auditable Handle</em> }'.
     */
    public Adapter createAuditableHandleAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable <em>Auditable Facade</em> }'.
     */
    public Adapter createAuditableFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable <em>Auditable</em> }'.
     */
    public Adapter createAuditableAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IVirtual <em>Virtual Facade</em> }'.
     */
    public Adapter createVirtualFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Virtual <em>Virtual</em> }'.
     */
    public Adapter createVirtualAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for the default case. This default
     * implementation returns null.
     */
    public Adapter createEObjectAdapter()
    {
        // Last resort for any EObject no other case handled. It returns null here too, so by
        // default the factory creates no adapter at all.
        return null;
    }

}
