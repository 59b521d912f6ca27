package com.ibm.team.containers.common.internal.dto.util;

import com.ibm.team.containers.common.IFilteredItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerCreateResponse;
import com.ibm.team.containers.common.IItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerQueryResult;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult;
import com.ibm.team.containers.common.internal.dto.ItemContainerResponse;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DtoAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DtoPackage.eINSTANCE;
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
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected DtoSwitch modelSwitch =
            new DtoSwitch() {
                public Object caseItemContainerQueryParams(ItemContainerQueryParams object) {
                    return createItemContainerQueryParamsAdapter();
                }

                public Object caseItemContainerQueryParamsFacade(IItemContainerQueryParams object) {
                    return createItemContainerQueryParamsFacadeAdapter();
                }

                public Object caseItemContainerQueryResult(ItemContainerQueryResult object) {
                    return createItemContainerQueryResultAdapter();
                }

                public Object caseItemContainerQueryResultFacade(IItemContainerQueryResult object) {
                    return createItemContainerQueryResultFacadeAdapter();
                }

                public Object caseFilteredItemContainerQueryParams(FilteredItemContainerQueryParams object) {
                    return createFilteredItemContainerQueryParamsAdapter();
                }

                public Object caseFilteredItemContainerQueryParamsFacade(IFilteredItemContainerQueryParams object) {
                    return createFilteredItemContainerQueryParamsFacadeAdapter();
                }

                public Object caseItemContainerResponse(ItemContainerResponse object) {
                    return createItemContainerResponseAdapter();
                }

                public Object caseItemContainerResponseFacade(IItemContainerResponse object) {
                    return createItemContainerResponseFacadeAdapter();
                }

                public Object caseItemContainerCreateResponse(ItemContainerCreateResponse object) {
                    return createItemContainerCreateResponseAdapter();
                }

                public Object caseItemContainerCreateResponseFacade(IItemContainerCreateResponse object) {
                    return createItemContainerCreateResponseFacadeAdapter();
                }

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
     * @generated
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }


    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams <em>Item Container Query Params</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams
     * @generated
     */
    public Adapter createItemContainerQueryParamsAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.IItemContainerQueryParams <em>IItem Container Query Params</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.IItemContainerQueryParams
     * @generated
     */
    public Adapter createItemContainerQueryParamsFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult <em>Item Container Query Result</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult
     * @generated
     */
    public Adapter createItemContainerQueryResultAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.IItemContainerQueryResult <em>IItem Container Query Result</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.IItemContainerQueryResult
     * @generated
     */
    public Adapter createItemContainerQueryResultFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams <em>Filtered Item Container Query Params</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams
     * @generated
     */
    public Adapter createFilteredItemContainerQueryParamsAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.IFilteredItemContainerQueryParams <em>IFiltered Item Container Query Params</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.IFilteredItemContainerQueryParams
     * @generated
     */
    public Adapter createFilteredItemContainerQueryParamsFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse <em>Item Container Response</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.internal.dto.ItemContainerResponse
     * @generated
     */
    public Adapter createItemContainerResponseAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.IItemContainerResponse <em>IItem Container Response</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.IItemContainerResponse
     * @generated
     */
    public Adapter createItemContainerResponseFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse <em>Item Container Create Response</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse
     * @generated
     */
    public Adapter createItemContainerCreateResponseAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.containers.common.IItemContainerCreateResponse <em>IItem Container Create Response</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.containers.common.IItemContainerCreateResponse
     * @generated
     */
    public Adapter createItemContainerCreateResponseFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

} //DtoAdapterFactory
