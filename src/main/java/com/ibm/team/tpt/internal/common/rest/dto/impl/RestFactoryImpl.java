/*
 * Creates instances of the model's three DTO types. init returns the factory already registered
 * under the package's namespace URI when there is one, and otherwise builds a new RestFactoryImpl.
 * create picks the concrete class from the metaclass's classifier ID.
 */
package com.ibm.team.tpt.internal.common.rest.dto.impl;

import com.ibm.team.tpt.internal.common.rest.dto.AllocationBucket;
import com.ibm.team.tpt.internal.common.rest.dto.AvailabilitySearchResultDTO;
import com.ibm.team.tpt.internal.common.rest.dto.ContributorAvailabilityDetails;
import com.ibm.team.tpt.internal.common.rest.dto.RestFactory;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class RestFactoryImpl extends EFactoryImpl implements RestFactory {
    /**
     * Creates the default factory implementation.
     */
    public static RestFactory init() {
        // Looks up the registry by namespace URI. Any exception, including a ClassCastException
        // when the registered factory is not a RestFactory, is logged and the code falls through
        // to a new instance.
        try {
            RestFactory theRestFactory = (RestFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.tpt.rest.dto");
            if (theRestFactory != null) {
                return theRestFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        // Also reached when no factory is registered for that URI.
        return new RestFactoryImpl();
    }

    public EObject create(EClass eClass) {
        // Classifier IDs 0, 1 and 2 map to the three create methods below. Any other ID throws
        // IllegalArgumentException naming the class.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createContributorAvailabilityDetails();
            case 1: return (EObject)createAvailabilitySearchResultDTO();
            case 2: return (EObject)createAllocationBucket();
            default:
                throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName())
                        .append("' is not a valid classifier").toString());
        }
    }

    @Override
    public ContributorAvailabilityDetails createContributorAvailabilityDetails() {
        ContributorAvailabilityDetailsImpl contributorAvailabilityDetails = new ContributorAvailabilityDetailsImpl();
        return contributorAvailabilityDetails;
    }

    @Override
    public AvailabilitySearchResultDTO createAvailabilitySearchResultDTO() {
        AvailabilitySearchResultDTOImpl availabilitySearchResultDTO = new AvailabilitySearchResultDTOImpl();
        return availabilitySearchResultDTO;
    }

    @Override
    public AllocationBucket createAllocationBucket() {
        AllocationBucketImpl allocationBucket = new AllocationBucketImpl();
        return allocationBucket;
    }

    @Override
    public RestPackage getRestPackage() {
        // Casts the package this factory is attached to, which is expected to be the RestPackage.
        return (RestPackage)getEPackage();
    }

    /**
     * Static access to the package singleton, usable without a factory instance.
     */
    public static RestPackage getPackage() {
        return RestPackage.eINSTANCE;
    }

}
