package com.ibm.team.qp.cql.workitem.web.dtos.util;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of
 * the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage
 * @generated
 */
public class DtosAdapterFactory extends AdapterFactoryImpl {
    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DtosPackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public DtosAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DtosPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object. <!-- begin-user-doc --> This implementation returns <code>true</code>
     * if the object is either the model's package or is an instance object of the model. <!-- end-user-doc -->
     * 
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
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
     * The switch that delegates to the <code>createXXX</code> methods. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected DtosSwitch modelSwitch = new DtosSwitch() {
        @Override
        @SuppressWarnings("rawtypes")
        public Object caseEntry(Map.Entry object) {
            return createEntryAdapter();
        }

        @Override
        public Object caseProposal(Proposal object) {
            return createProposalAdapter();
        }

        @Override
        public Object caseProposalFacade(IProposal object) {
            return createProposalFacadeAdapter();
        }

        @Override
        public Object caseMarker(Marker object) {
            return createMarkerAdapter();
        }

        @Override
        public Object caseMarkerFacade(IMarker object) {
            return createMarkerFacadeAdapter();
        }

        @Override
        public Object caseProposalGroup(ProposalGroup object) {
            return createProposalGroupAdapter();
        }

        @Override
        public Object caseProposalGroupFacade(IProposalGroup object) {
            return createProposalGroupFacadeAdapter();
        }

        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param target
     *            the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return (Adapter) modelSwitch.doSwitch((EObject) target);
    }

    /**
     * Creates a new adapter for an object of class '{@link java.util.Map.Entry <em>Entry</em>}'. <!-- begin-user-doc --> This default implementation
     * returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!--
     * end-user-doc -->
     * 
     * @return the new adapter.
     * @see java.util.Map.Entry
     * @generated
     */
    public Adapter createEntryAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal <em>Proposal</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal
     * @generated
     */
    public Adapter createProposalAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.proposals.IProposal <em>Proposal Facade</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.proposals.IProposal
     * @generated
     */
    public Adapter createProposalFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker <em>Marker</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker
     * @generated
     */
    public Adapter createMarkerAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.proposals.IMarker <em>Marker Facade</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.proposals.IMarker
     * @generated
     */
    public Adapter createMarkerFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup <em>Proposal Group</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup
     * @generated
     */
    public Adapter createProposalGroupAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.qp.cql.workitem.proposals.IProposalGroup <em>Proposal Group Facade</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when
     * inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @see com.ibm.team.qp.cql.workitem.proposals.IProposalGroup
     * @generated
     */
    public Adapter createProposalGroupFacadeAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null. <!-- end-user-doc -->
     * 
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
