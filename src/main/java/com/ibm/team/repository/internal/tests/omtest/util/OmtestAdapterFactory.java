package com.ibm.team.repository.internal.tests.omtest.util;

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
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContent;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides an adapter
 * <code>createXXX</code> method for each class of the model. <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.internal.tests.omtest.OmtestPackage
 */
public class OmtestAdapterFactory extends AdapterFactoryImpl {

    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static OmtestPackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    public OmtestAdapterFactory() {
        // The package is held in a static field shared by every instance of the factory. Only the
        // first construction finds it null and assigns it. Every assignment stores the same
        // OmtestPackage.eINSTANCE, so every instance ends up comparing against one reference.
        if (modelPackage == null) {
            modelPackage = OmtestPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object. <!-- begin-user-doc --> This
     * implementation returns <code>true</code> if the object is either the model's package or is an instance object of
     * the model. <!-- end-user-doc -->
     *
     * @return whether this factory is applicable for the type of the object.
     */
    @Override
    public boolean isFactoryForType(Object object) {
        // The package object itself is accepted as a type key. The test compares by reference
        // identity, not by package name or namespace URI.
        if (object == modelPackage) {
            return true;
        }
        // Only objects whose class belongs directly to this package pass. Instances of the common
        // model classes such as Item or Auditable return false here, even though the switch below
        // has cases for them. Those cases are reached only through objects of this package.
        if (object instanceof EObject) {
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        }
        // Everything else is rejected, null included: a String or Class type key, and any plain
        // Java object that is not an EObject.
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected OmtestSwitch modelSwitch = new OmtestSwitch() {
        // Each case forwards to the matching createXXX method and drops the object, because those
        // methods take no argument. An adapter therefore cannot depend on its target at creation
        // time. OmtestSwitch tries cases from the most specific type outward and stops at the
        // first non-null result. So a subclass that overrides one createXXX method gets that
        // adapter for every object whose order reaches that case first.
        @Override
        public Object caseAuditableOldType0(AuditableOldType0 object) {
            return createAuditableOldType0Adapter();
        }

        @Override
        public Object caseAuditableOldType0Handle(AuditableOldType0Handle object) {
            return createAuditableOldType0HandleAdapter();
        }

        @Override
        public Object caseAuditableNewType0(AuditableNewType0 object) {
            return createAuditableNewType0Adapter();
        }

        @Override
        public Object caseAuditableNewType0Handle(AuditableNewType0Handle object) {
            return createAuditableNewType0HandleAdapter();
        }

        @Override
        public Object caseSimpleOldType0(SimpleOldType0 object) {
            return createSimpleOldType0Adapter();
        }

        @Override
        public Object caseSimpleOldType0Handle(SimpleOldType0Handle object) {
            return createSimpleOldType0HandleAdapter();
        }

        @Override
        public Object caseSimpleNewType0(SimpleNewType0 object) {
            return createSimpleNewType0Adapter();
        }

        @Override
        public Object caseSimpleNewType0Handle(SimpleNewType0Handle object) {
            return createSimpleNewType0HandleAdapter();
        }

        @Override
        public Object caseExtractedContent(ExtractedContent object) {
            return createExtractedContentAdapter();
        }

        @Override
        public Object caseExtractedContentHandle(ExtractedContentHandle object) {
            return createExtractedContentHandleAdapter();
        }

        // Facade cases take the I-prefixed interfaces. In OmtestSwitch each one is tried after the
        // model class of the same level: caseItem is seventh for an item, caseItemFacade twelfth.
        @Override
        public Object caseItemHandleFacade(IItemHandle object) {
            return createItemHandleFacadeAdapter();
        }

        @Override
        public Object caseItemHandle(ItemHandle object) {
            return createItemHandleAdapter();
        }

        @Override
        public Object caseItemFacade(IItem object) {
            return createItemFacadeAdapter();
        }

        @Override
        public Object caseItem(Item object) {
            return createItemAdapter();
        }

        @Override
        public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
            return createManagedItemHandleFacadeAdapter();
        }

        @Override
        public Object caseManagedItemHandle(ManagedItemHandle object) {
            return createManagedItemHandleAdapter();
        }

        @Override
        public Object caseManagedItemFacade(IManagedItem object) {
            return createManagedItemFacadeAdapter();
        }

        @Override
        public Object caseManagedItem(ManagedItem object) {
            return createManagedItemAdapter();
        }

        @Override
        public Object caseAuditableHandleFacade(IAuditableHandle object) {
            return createAuditableHandleFacadeAdapter();
        }

        @Override
        public Object caseAuditableHandle(AuditableHandle object) {
            return createAuditableHandleAdapter();
        }

        @Override
        public Object caseAuditableFacade(IAuditable object) {
            return createAuditableFacadeAdapter();
        }

        @Override
        public Object caseAuditable(Auditable object) {
            return createAuditableAdapter();
        }

        @Override
        public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
            return createSimpleItemHandleFacadeAdapter();
        }

        @Override
        public Object caseSimpleItemHandle(SimpleItemHandle object) {
            return createSimpleItemHandleAdapter();
        }

        @Override
        public Object caseSimpleItemFacade(ISimpleItem object) {
            return createSimpleItemFacadeAdapter();
        }

        @Override
        public Object caseSimpleItem(SimpleItem object) {
            return createSimpleItemAdapter();
        }

        // This case is reached in two situations. Either every specific case for an object of this
        // package returned null, or the object's class and its first-supertype chain never enter
        // this package.
        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> This default implementation returns null.
     * <!-- end-user-doc -->
     *
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        // The target must be an EObject; any other Notifier fails this cast with
        // ClassCastException. Every non-null switch result comes from a createXXX method, so the
        // cast back to Adapter holds. A null result also passes the cast and means this factory
        // supplies no adapter for the target.
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0 <em>Auditable Old Type0</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0
     */
    public Adapter createAuditableOldType0Adapter() {
        // Returning null passes the object on to the next, more general case. Worked example:
        // suppose only createItemAdapter is overridden. For an AuditableOldType0 the switch tries
        // AuditableOldType0, Auditable, AuditableOldType0Handle, ManagedItem, AuditableHandle,
        // AuditableFacade and then Item. It returns the Item adapter on the seventh try.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle <em>Auditable Old Type0 Handle</em>
     * }'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle
     */
    public Adapter createAuditableOldType0HandleAdapter() {
        // This method serves two orders. It is the first choice for an AuditableOldType0Handle
        // object and the third choice for an AuditableOldType0 object. For the item, an override
        // of createAuditableAdapter is tried earlier and therefore hides this one.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0 <em>Auditable New Type0</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0
     */
    public Adapter createAuditableNewType0Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle <em>Auditable New Type0 Handle</em>
     * }'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's
     * useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle
     */
    public Adapter createAuditableNewType0HandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0 <em>Simple Old Type0</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0
     */
    public Adapter createSimpleOldType0Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle <em>Simple Old Type0 Handle</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle
     */
    public Adapter createSimpleOldType0HandleAdapter() {
        // Handle objects follow only the handle chain. For a SimpleOldType0Handle the order is
        // SimpleOldType0Handle, SimpleItemHandle, ManagedItemHandle, SimpleItemHandleFacade,
        // ItemHandle, ManagedItemHandleFacade, ItemHandleFacade. No item or Simple Item adapter is
        // ever asked for such an object.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0 <em>Simple New Type0</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleNewType0
     */
    public Adapter createSimpleNewType0Adapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle <em>Simple New Type0 Handle</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle
     */
    public Adapter createSimpleNewType0HandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.ExtractedContent <em>Extracted Content</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContent
     */
    public Adapter createExtractedContentAdapter() {
        // ExtractedContent goes through the same Auditable chain as the two Auditable types. Its
        // own handle type is third in the order.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle <em>Extracted Content Handle</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful
     * to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle
     */
    public Adapter createExtractedContentHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle
     * <em>Item Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     */
    public Adapter createItemHandleFacadeAdapter() {
        // This is the last specific case for every classifier of this package, just before
        // createEObjectAdapter. An override here catches every object of this package that no
        // earlier method claimed.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle
     * <em>Item Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem
     * <em>Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item
     * <em>Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore
     * cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     */
    public Adapter createItemAdapter() {
        // This method is reached only for item objects, never for handles. It is seventh in the
        // order for AuditableOldType0, AuditableNewType0, SimpleOldType0, SimpleNewType0 and
        // ExtractedContent.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle
     * <em>Managed Item Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that
     * we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '
     * {@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to
     * ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem
     * <em>Managed Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem
     * <em>Managed Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     */
    public Adapter createManagedItemAdapter() {
        // This method is fourth in the order for every item type of this package. An override here
        // shadows the Auditable or Simple Item handle, facade and Item adapters that come later.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditableHandle
     * <em>Auditable Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we
     * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditableHandle
     */
    public Adapter createAuditableHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.AuditableHandle
     * <em>Auditable Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.AuditableHandle
     */
    public Adapter createAuditableHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IAuditable
     * <em>Auditable Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IAuditable
     */
    public Adapter createAuditableFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Auditable
     * <em>Auditable</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Auditable
     */
    public Adapter createAuditableAdapter() {
        // This method is second in the order for AuditableOldType0, AuditableNewType0 and
        // ExtractedContent. An override here wins over every method below it for those types,
        // including the handle adapter of each type.
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle
     * <em>Simple Item Handle Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we
     * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItemHandle
     */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle
     * <em>Simple Item Handle</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItemHandle
     */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem
     * <em>Simple Item Facade</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItem
     */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem
     * <em>Simple Item</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc
     * -->
     *
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItem
     */
    public Adapter createSimpleItemAdapter() {
        // This method is second in the order for SimpleOldType0 and SimpleNewType0, and is never
        // reached for the Auditable types.
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null.
     * <!-- end-user-doc -->
     *
     * @return the new adapter.
     */
    public Adapter createEObjectAdapter() {
        // This is the last resort. A null here makes createAdapter return null, so the target is
        // left without an adapter from this factory.
        return null;
    }

}
