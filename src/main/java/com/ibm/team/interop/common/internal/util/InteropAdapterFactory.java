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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * @see com.ibm.team.interop.common.internal.InteropPackage
 * @generated
 */
public class InteropAdapterFactory extends AdapterFactoryImpl {
    /**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    protected static InteropPackage modelPackage;

    /**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public InteropAdapterFactory() {
		if (modelPackage == null) {
		    modelPackage = InteropPackage.eINSTANCE;
		}
    }

    /**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc --> This implementation returns <code>true</code> if
	 * the object is either the model's package or is an instance object of the
	 * model. <!-- end-user-doc --> <!-- begin-model-doc --> <!-- end-model-doc
	 * -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
    public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
		    return true;
		}
		if (object instanceof EObject) {
		    if (((EObject) object).eClass().getEPackage() == modelPackage) {
                return true;
            }
		    return false;
		}
		return false;
    }

    /**
	 * The switch the delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    protected InteropSwitch modelSwitch = new InteropSwitch() {
		public Object caseExternalProxy(ExternalProxy object) {
		    return createExternalProxyAdapter();
		}

		public Object caseExternalProxyHandle(
			ExternalProxyHandle object) {
		    return createExternalProxyHandleAdapter();
		}

		public Object caseExternalProxyHandleFacade(
			IExternalProxyHandle object) {
		    return createExternalProxyHandleFacadeAdapter();
		}

		public Object caseExternalProxyFacade(
			IExternalProxy object) {
		    return createExternalProxyFacadeAdapter();
		}

		public Object caseSyncRule(SyncRule object) {
		    return createSyncRuleAdapter();
		}

		public Object caseSyncRuleHandle(SyncRuleHandle object) {
		    return createSyncRuleHandleAdapter();
		}

		public Object caseSyncRuleHandleFacade(ISyncRuleHandle object) {
		    return createSyncRuleHandleFacadeAdapter();
		}

		public Object caseSyncRuleFacade(ISyncRule object) {
		    return createSyncRuleFacadeAdapter();
		}

		public Object casePropertyMapping(PropertyMapping object) {
		    return createPropertyMappingAdapter();
		}

		public Object casePropertyMappingFacade(
			IPropertyMapping object) {
		    return createPropertyMappingFacadeAdapter();
		}

		public Object caseExternalState(ExternalState object) {
		    return createExternalStateAdapter();
		}

		public Object caseExternalStateHandle(
			ExternalStateHandle object) {
		    return createExternalStateHandleAdapter();
		}

		public Object caseExternalStateHandleFacade(
			IExternalStateHandle object) {
		    return createExternalStateHandleFacadeAdapter();
		}

		public Object caseExternalStateFacade(
			IExternalState object) {
		    return createExternalStateFacadeAdapter();
		}

		public Object caseExternalStateContent(
			ExternalStateContent object) {
		    return createExternalStateContentAdapter();
		}

		public Object caseValueMapping(ValueMapping object) {
		    return createValueMappingAdapter();
		}

		public Object caseValueMappingFacade(IValueMapping object) {
		    return createValueMappingFacadeAdapter();
		}

		public Object caseSyncInfo(SyncInfo object) {
		    return createSyncInfoAdapter();
		}

		public Object caseSyncInfoHandle(SyncInfoHandle object) {
		    return createSyncInfoHandleAdapter();
		}

		public Object caseExternalRepositoryConnection(
			ExternalRepositoryConnection object) {
		    return createExternalRepositoryConnectionAdapter();
		}

		public Object caseExternalRepositoryConnectionHandle(
			ExternalRepositoryConnectionHandle object) {
		    return createExternalRepositoryConnectionHandleAdapter();
		}

		public Object caseExternalRepositoryConnectionHandleFacade(
			IExternalRepositoryConnectionHandle object) {
		    return createExternalRepositoryConnectionHandleFacadeAdapter();
		}

		public Object caseExternalRepositoryConnectionFacade(
			IExternalRepositoryConnection object) {
		    return createExternalRepositoryConnectionFacadeAdapter();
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

		public Object caseManagedItemHandleFacade(
			IManagedItemHandle object) {
		    return createManagedItemHandleFacadeAdapter();
		}

		public Object caseManagedItemHandle(
			ManagedItemHandle object) {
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

		public Object caseHelperFacade(IHelper object) {
		    return createHelperFacadeAdapter();
		}

		public Object caseHelper(Helper object) {
		    return createHelperAdapter();
		}

		public Object caseSimpleItemHandleFacade(
			ISimpleItemHandle object) {
		    return createSimpleItemHandleFacadeAdapter();
		}

		public Object caseSimpleItemHandle(
			SimpleItemHandle object) {
		    return createSimpleItemHandleAdapter();
		}

		public Object caseSimpleItemFacade(
			ISimpleItem object) {
		    return createSimpleItemFacadeAdapter();
		}

		public Object caseSimpleItem(SimpleItem object) {
		    return createSimpleItemAdapter();
		}

		public Object defaultCase(EObject object) {
		    return createEObjectAdapter();
		}
    };

    /**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
    public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalProxy
	 * <em>External Proxy</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalProxy
	 * @generated
	 */
    public Adapter createExternalProxyAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalProxyHandle
	 * <em>External Proxy Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalProxyHandle
	 * @generated
	 */
    public Adapter createExternalProxyHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalProxyHandle
	 * <em>External Proxy Handle Facade</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalProxyHandle
	 * @generated
	 */
    public Adapter createExternalProxyHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalProxy
	 * <em>External Proxy Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalProxy
	 * @generated
	 */
    public Adapter createExternalProxyFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.SyncRule <em>Sync Rule</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.SyncRule
	 * @generated
	 */
    public Adapter createSyncRuleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.SyncRuleHandle
	 * <em>Sync Rule Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.SyncRuleHandle
	 * @generated
	 */
    public Adapter createSyncRuleHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.ISyncRuleHandle
	 * <em>Sync Rule Handle Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.ISyncRuleHandle
	 * @generated
	 */
    public Adapter createSyncRuleHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.ISyncRule
	 * <em>Sync Rule Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.ISyncRule
	 * @generated
	 */
    public Adapter createSyncRuleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.PropertyMapping
	 * <em>Property Mapping</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.PropertyMapping
	 * @generated
	 */
    public Adapter createPropertyMappingAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IPropertyMapping
	 * <em>Property Mapping Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IPropertyMapping
	 * @generated
	 */
    public Adapter createPropertyMappingFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalState
	 * <em>External State</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalState
	 * @generated
	 */
    public Adapter createExternalStateAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalStateHandle
	 * <em>External State Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalStateHandle
	 * @generated
	 */
    public Adapter createExternalStateHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalStateHandle
	 * <em>External State Handle Facade</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalStateHandle
	 * @generated
	 */
    public Adapter createExternalStateHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalState
	 * <em>External State Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalState
	 * @generated
	 */
    public Adapter createExternalStateFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalStateContent
	 * <em>External State Content</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalStateContent
	 * @generated
	 */
    public Adapter createExternalStateContentAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ValueMapping <em>Value Mapping</em>}
	 * '. <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ValueMapping
	 * @generated
	 */
    public Adapter createValueMappingAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IValueMapping <em>Value Mapping Facade</em>}
	 * '. <!-- begin-user-doc --> This default implementation returns null so
	 * that we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IValueMapping
	 * @generated
	 */
    public Adapter createValueMappingFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.SyncInfo <em>Sync Info</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.SyncInfo
	 * @generated
	 */
    public Adapter createSyncInfoAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.SyncInfoHandle
	 * <em>Sync Info Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.SyncInfoHandle
	 * @generated
	 */
    public Adapter createSyncInfoHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalRepositoryConnection
	 * <em>External Repository Connection</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalRepositoryConnection
	 * @generated
	 */
    public Adapter createExternalRepositoryConnectionAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle
	 * <em>External Repository Connection Handle</em>}'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle
	 * @generated
	 */
    public Adapter createExternalRepositoryConnectionHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalRepositoryConnectionHandle
	 * <em>External Repository Connection Handle Facade</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalRepositoryConnectionHandle
	 * @generated
	 */
    public Adapter createExternalRepositoryConnectionHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.interop.common.IExternalRepositoryConnection
	 * <em>External Repository Connection Facade</em>}'. <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.IExternalRepositoryConnection
	 * @generated
	 */
    public Adapter createExternalRepositoryConnectionFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IItemHandle
	 * <em>Item Handle Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItemHandle
	 * @generated
	 */
    public Adapter createItemHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.ItemHandle
	 * <em>Item Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ItemHandle
	 * @generated
	 */
    public Adapter createItemHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IItem
	 * <em>Item Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IItem
	 * @generated
	 */
    public Adapter createItemFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.Item <em>Item</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Item
	 * @generated
	 */
    public Adapter createItemAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IManagedItemHandle
	 * <em>Managed Item Handle Facade</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItemHandle
	 * @generated
	 */
    public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.ManagedItemHandle
	 * <em>Managed Item Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItemHandle
	 * @generated
	 */
    public Adapter createManagedItemHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IManagedItem
	 * <em>Managed Item Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IManagedItem
	 * @generated
	 */
    public Adapter createManagedItemFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.ManagedItem
	 * <em>Managed Item</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.ManagedItem
	 * @generated
	 */
    public Adapter createManagedItemAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IAuditableHandle
	 * <em>Auditable Handle Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IAuditableHandle
	 * @generated
	 */
    public Adapter createAuditableHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.AuditableHandle
	 * <em>Auditable Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.AuditableHandle
	 * @generated
	 */
    public Adapter createAuditableHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IAuditable
	 * <em>Auditable Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IAuditable
	 * @generated
	 */
    public Adapter createAuditableFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.Auditable
	 * <em>Auditable</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Auditable
	 * @generated
	 */
    public Adapter createAuditableAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when
	 * inheritance will catch all the cases anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IHelper
	 * @generated
	 */
    public Adapter createHelperFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.Helper
	 * <em>Helper</em>}'. <!-- begin-user-doc --> This default implementation
	 * returns null so that we can easily ignore cases; it's useful to ignore a
	 * case when inheritance will catch all the cases anyway. <!-- end-user-doc
	 * -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Helper
	 * @generated
	 */
    public Adapter createHelperAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.ISimpleItemHandle
	 * <em>Simple Item Handle Facade</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItemHandle
	 * @generated
	 */
    public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.SimpleItemHandle
	 * <em>Simple Item Handle</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItemHandle
	 * @generated
	 */
    public Adapter createSimpleItemHandleAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.ISimpleItem
	 * <em>Simple Item Facade</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.ISimpleItem
	 * @generated
	 */
    public Adapter createSimpleItemFacadeAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for an object of class '
	 * {@link com.ibm.team.repository.common.model.SimpleItem
	 * <em>Simple Item</em>}'. <!-- begin-user-doc --> This default
	 * implementation returns null so that we can easily ignore cases; it's
	 * useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.SimpleItem
	 * @generated
	 */
    public Adapter createSimpleItemAdapter() {
		return null;
    }

    /**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This
	 * default implementation returns null. <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
    public Adapter createEObjectAdapter() {
		return null;
    }

}
