/*
 * Describes the rest model's metadata: its name, namespace URI and prefix, a numeric ID for each
 * of three classes and for each feature within a class, and accessors for the matching EClass,
 * EAttribute and EReference objects. The int IDs are what the implementation classes switch on in
 * eGet, eSet, eUnset and eIsSet and pass in change notifications, so they must stay in step with
 * the getters. Literals holds the same metadata objects as constants read from eINSTANCE.
 */
package com.ibm.team.tpt.internal.common.rest.dto;

import com.ibm.team.tpt.internal.common.rest.dto.impl.RestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface RestPackage extends EPackage {
    public static final String eNAME = "rest";

    public static final String eNS_URI = "com.ibm.team.tpt.rest.dto";

    public static final String eNS_PREFIX = "tptRESTDTO";

    /**
     * Built by RestPackageImpl.init() when this interface is first initialized; every constant in
     * Literals is read from this instance.
     */
    public static final RestPackage eINSTANCE = RestPackageImpl.init();

    /**
     * Class IDs are 0, 1 and 2, while feature IDs restart at 0 inside each class, so a feature ID
     * only has meaning together with its class.
     */
    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS = 0;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__FINISH_DATE = 0;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_ITEM_ID = 1;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_USER_ID = 2;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_NAME = 3;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_HANDLE = 4;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_PHOTO_URI = 5;

    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS__ALLOCATION_DETAILS = 6;

    /**
     * Each feature count is the last feature ID plus one: this class uses IDs 0 to 6, so its count
     * is seven.
     */
    public static final int CONTRIBUTOR_AVAILABILITY_DETAILS_FEATURE_COUNT = 7;

    public static final int AVAILABILITY_SEARCH_RESULT_DTO = 1;

    public static final int AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS = 0;

    /**
     * The availability details reference is the only feature of this class, so its count is 1.
     */
    public static final int AVAILABILITY_SEARCH_RESULT_DTO_FEATURE_COUNT = 1;

    public static final int ALLOCATION_BUCKET = 2;

    public static final int ALLOCATION_BUCKET__HOURS_AVAILABLE = 0;

    public static final int ALLOCATION_BUCKET__START_DATE = 1;

    public static final int ALLOCATION_BUCKET__END_DATE = 2;

    public static final int ALLOCATION_BUCKET__PERCENT_ALLOCATION = 3;

    /**
     * ALLOCATION_BUCKET features 0 to 3 give a count of 4, and AllocationBucketImpl uses exactly
     * these four IDs in its switches and notifications.
     */
    public static final int ALLOCATION_BUCKET_FEATURE_COUNT = 4;

    public EClass getContributorAvailabilityDetails();

    public EAttribute getContributorAvailabilityDetails_FinishDate();

    public EAttribute getContributorAvailabilityDetails_ContributorItemId();

    public EAttribute getContributorAvailabilityDetails_ContributorUserId();

    public EAttribute getContributorAvailabilityDetails_ContributorName();

    public EAttribute getContributorAvailabilityDetails_ContributorHandle();

    public EAttribute getContributorAvailabilityDetails_ContributorPhotoURI();

    /**
     * Unlike the six other features of this class, the allocation details are a reference rather
     * than an attribute.
     */
    public EReference getContributorAvailabilityDetails_AllocationDetails();

    public EClass getAvailabilitySearchResultDTO();

    public EReference getAvailabilitySearchResultDTO_AvailabilityDetails();

    public EClass getAllocationBucket();

    public EAttribute getAllocationBucket_HoursAvailable();

    public EAttribute getAllocationBucket_StartDate();

    public EAttribute getAllocationBucket_EndDate();

    public EAttribute getAllocationBucket_PercentAllocation();

    public RestFactory getRestFactory();

    /**
     * Holds the metadata objects as constants, each fetched once from eINSTANCE when Literals is
     * first used; AllocationBucketImpl and AvailabilitySearchResultDTOImpl return their EClass
     * from here in eStaticClass.
     */
    public static interface Literals {
        public static final EClass CONTRIBUTOR_AVAILABILITY_DETAILS = RestPackage.eINSTANCE.getContributorAvailabilityDetails();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__FINISH_DATE = RestPackage.eINSTANCE.getContributorAvailabilityDetails_FinishDate();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_ITEM_ID = RestPackage.eINSTANCE.getContributorAvailabilityDetails_ContributorItemId();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_USER_ID = RestPackage.eINSTANCE.getContributorAvailabilityDetails_ContributorUserId();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_NAME = RestPackage.eINSTANCE.getContributorAvailabilityDetails_ContributorName();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_HANDLE = RestPackage.eINSTANCE.getContributorAvailabilityDetails_ContributorHandle();

        public static final EAttribute CONTRIBUTOR_AVAILABILITY_DETAILS__CONTRIBUTOR_PHOTO_URI = RestPackage.eINSTANCE.getContributorAvailabilityDetails_ContributorPhotoURI();

        public static final EReference CONTRIBUTOR_AVAILABILITY_DETAILS__ALLOCATION_DETAILS = RestPackage.eINSTANCE.getContributorAvailabilityDetails_AllocationDetails();

        public static final EClass AVAILABILITY_SEARCH_RESULT_DTO = RestPackage.eINSTANCE.getAvailabilitySearchResultDTO();

        public static final EReference AVAILABILITY_SEARCH_RESULT_DTO__AVAILABILITY_DETAILS = RestPackage.eINSTANCE.getAvailabilitySearchResultDTO_AvailabilityDetails();

        public static final EClass ALLOCATION_BUCKET = RestPackage.eINSTANCE.getAllocationBucket();

        public static final EAttribute ALLOCATION_BUCKET__HOURS_AVAILABLE = RestPackage.eINSTANCE.getAllocationBucket_HoursAvailable();

        public static final EAttribute ALLOCATION_BUCKET__START_DATE = RestPackage.eINSTANCE.getAllocationBucket_StartDate();

        public static final EAttribute ALLOCATION_BUCKET__END_DATE = RestPackage.eINSTANCE.getAllocationBucket_EndDate();

        public static final EAttribute ALLOCATION_BUCKET__PERCENT_ALLOCATION = RestPackage.eINSTANCE.getAllocationBucket_PercentAllocation();
    }
}
