/*
 * Builds the objects of the DTO model. init reuses a factory already registered for the package
 * namespace and otherwise makes a new one. create maps an EClass's classifier ID to the matching
 * typed create method. Each typed method returns a new implementation object, so callers can use
 * either the reflective path or the typed one.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DtosFactoryImpl extends EFactoryImpl implements DtosFactory {
    /**
     * Creates the default factory implementation. 
     */
    public static DtosFactory init() {
        try {
            // The registry lookup is keyed by the namespace string. The cast throws if something
            // other than a DtosFactory is registered there, and the catch below then handles it.
            DtosFactory theDtosFactory = (DtosFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.qp.cql.workitem.web.dtos"); 
            if (theDtosFactory != null) {
                return theDtosFactory;
            }
        }
        catch (Exception exception) {
            // A failed lookup is only logged. The method still falls through and returns a new
            // factory instead of passing the error on.
            EcorePlugin.INSTANCE.log(exception);
        }
        return new DtosFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public DtosFactoryImpl() {
        super();
    }

    public EObject create(EClass eClass) {
        // Only the four concrete classes are handled. The abstract facade classifiers, or an
        // EClass from another package, reach default and throw IllegalArgumentException.
        switch (eClass.getClassifierID()) {
            case DtosPackage.ENTRY: return (EObject)createEntry();
            case DtosPackage.PROPOSAL: return (EObject)createProposal();
            case DtosPackage.MARKER: return (EObject)createMarker();
            case DtosPackage.PROPOSAL_GROUP: return (EObject)createProposalGroup();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    public Map.Entry createEntry() {
        EntryImpl entry = new EntryImpl();
        return entry;
    }

    public Proposal createProposal() {
        ProposalImpl proposal = new ProposalImpl();
        return proposal;
    }

    public Marker createMarker() {
        MarkerImpl marker = new MarkerImpl();
        return marker;
    }

    public ProposalGroup createProposalGroup() {
        ProposalGroupImpl proposalGroup = new ProposalGroupImpl();
        return proposalGroup;
    }

    public DtosPackage getDtosPackage() {
        return (DtosPackage)getEPackage();
    }

    public static DtosPackage getPackage() {
        return DtosPackage.eINSTANCE;
    }

} //DtosFactoryImpl
