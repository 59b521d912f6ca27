package com.ibm.team.qp.cql.workitem.internal.web.dtos;

import com.ibm.team.qp.cql.workitem.internal.web.dtos.impl.DtosFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * eINSTANCE is created by DtosFactoryImpl.init() when this interface is first initialized. Each
 * create method returns a new object.
 */
public interface DtosFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     */
    public static final DtosFactory eINSTANCE = DtosFactoryImpl.init();

    /**
     * returns a new object of class '<em>Proposal</em>'.
     */
    public Proposal createProposal();

    /**
     * Returns a new object of class '<em>Marker</em>'.
     * 
     */
    public Marker createMarker();

    /**
     * returns a new object of class '<em>Proposal Group</em>'.
     */
    public ProposalGroup createProposalGroup();

    /**
     * returns the package supported by this factory.
     */
    public DtosPackage getDtosPackage();

}
