package com.ibm.team.dashboard.common.internal.util;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.DashboardPackage
 * @generated
 */
public class DashboardAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static DashboardPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    public DashboardAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DashboardPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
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
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected DashboardSwitch modelSwitch
            = new DashboardSwitch() {
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createDashboardAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseDashboard(Dashboard object) {
                    return createDashboardAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createDashboardHandleAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseDashboardHandle(DashboardHandle object) {
                    return createDashboardHandleAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createDashboardContributorInfoAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseDashboardContributorInfo(DashboardContributorInfo object) {
                    return createDashboardContributorInfoAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createDashboardContributorInfoHandleAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseDashboardContributorInfoHandle(DashboardContributorInfoHandle object) {
                    return createDashboardContributorInfoHandleAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createColumnAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseColumn(Column object) {
                    return createColumnAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createPreferenceAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object casePreference(Preference object) {
                    return createPreferenceAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createPreferenceFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object casePreferenceFacade(IPreference object) {
                    return createPreferenceFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createViewletAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseViewlet(Viewlet object) {
                    return createViewletAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createViewletFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseViewletFacade(IViewlet object) {
                    return createViewletFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createViewletContributorInfoAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseViewletContributorInfo(ViewletContributorInfo object) {
                    return createViewletContributorInfoAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createViewletPageAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseViewletPage(ViewletPage object) {
                    return createViewletPageAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createItemHandleFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseItemHandleFacade(IItemHandle object) {
                    return createItemHandleFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createItemHandleAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseItemHandle(ItemHandle object) {
                    return createItemHandleAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createItemFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseItemFacade(IItem object) {
                    return createItemFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createItemAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseItem(Item object) {
                    return createItemAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createManagedItemHandleFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
                    return createManagedItemHandleFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createManagedItemHandleAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseManagedItemHandle(ManagedItemHandle object) {
                    return createManagedItemHandleAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createManagedItemFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseManagedItemFacade(IManagedItem object) {
                    return createManagedItemFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createManagedItemAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseManagedItem(ManagedItem object) {
                    return createManagedItemAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createSimpleItemHandleFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
                    return createSimpleItemHandleFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createSimpleItemHandleAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseSimpleItemHandle(SimpleItemHandle object) {
                    return createSimpleItemHandleAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createSimpleItemFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseSimpleItemFacade(ISimpleItem object) {
                    return createSimpleItemFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createSimpleItemAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseSimpleItem(SimpleItem object) {
                    return createSimpleItemAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createHelperFacadeAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseHelperFacade(IHelper object) {
                    return createHelperFacadeAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createHelperAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object caseHelper(Helper object) {
                    return createHelperAdapter();
                }
                /**
                 * {@inheritDoc}
                 * This implementation returns <code>{@link #createEObjectAdapter}</code> by default.
                 * <!-- begin-user-doc -->
                 * <!-- end-user-doc -->
                 */
                @Override
                public Object defaultCase(EObject object) {
                    return createEObjectAdapter();
                }
            };

    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.Dashboard <em>Dashboard</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.Dashboard
     */
    public Adapter createDashboardAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.DashboardHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.DashboardHandle
     */
    public Adapter createDashboardHandleAdapter() {
        return null;
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfo <em>Contributor Info</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfo
     */
    public Adapter createDashboardContributorInfoAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle <em>Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle
     */
    public Adapter createDashboardContributorInfoHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.Column <em>Column</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.Column
     */
    public Adapter createColumnAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.Preference <em>Preference</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.Preference
     */
    public Adapter createPreferenceAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.IPreference <em>Preference Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.IPreference
     */
    public Adapter createPreferenceFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.Viewlet <em>Viewlet</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.Viewlet
     */
    public Adapter createViewletAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.IViewlet <em>Viewlet Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.IViewlet
     */
    public Adapter createViewletFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.ViewletContributorInfo <em>Viewlet Contributor Info</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.ViewletContributorInfo
     */
    public Adapter createViewletContributorInfoAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.dashboard.common.internal.ViewletPage <em>Viewlet Page</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.dashboard.common.internal.ViewletPage
     */
    public Adapter createViewletPageAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItemHandle
     */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ItemHandle
     */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IItem
     */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Item
     */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItemHandle
     */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItemHandle
     */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IManagedItem
     */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.ManagedItem
     */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItemHandle
     */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItemHandle
     */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.ISimpleItem
     */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.SimpleItem
     */
    public Adapter createSimpleItemAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.IHelper
     */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.repository.common.model.Helper
     */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
