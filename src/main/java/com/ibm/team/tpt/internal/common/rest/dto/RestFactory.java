/*
 * Creates the three model object types of this package and returns their package; eINSTANCE is
 * built by RestFactoryImpl.init() when this interface is first initialized.
 */
package com.ibm.team.tpt.internal.common.rest.dto;

import com.ibm.team.tpt.internal.common.rest.dto.impl.RestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RestFactory extends EFactory {
    public static final RestFactory eINSTANCE = RestFactoryImpl.init();

    public ContributorAvailabilityDetails createContributorAvailabilityDetails();

    public AvailabilitySearchResultDTO createAvailabilitySearchResultDTO();

    public AllocationBucket createAllocationBucket();

    public RestPackage getRestPackage();
}
