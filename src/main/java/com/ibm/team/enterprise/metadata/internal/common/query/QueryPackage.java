/*
 * Declares the EMF metadata for the query model: namespace constants, integer IDs for four classes
 * and their features, accessors for those classes and their own features, and the Literals view of
 * the same objects. The first use of the interface runs QueryPackageImpl.init. After that,
 * eINSTANCE and every Literals constant refer to the one registered, frozen package.
 */
package com.ibm.team.enterprise.metadata.internal.common.query;

import com.ibm.team.enterprise.metadata.internal.common.query.impl.QueryPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface QueryPackage extends EPackage {
    String eNAME = "query"; //$NON-NLS-1$
    String eNS_URI = "com.ibm.team.enterprise.metadata.query"; //$NON-NLS-1$
    String eNS_PREFIX = "query"; //$NON-NLS-1$
    /**
     * This must be set before Literals is read, because every Literals constant is fetched from
     * this instance.
     */
    QueryPackage eINSTANCE = QueryPackageImpl.init();

    /**
     * Classifier IDs 0 to 3 are passed to createEClass in this order by the implementation.
     */
    int SCD_QUERY_DESCRIPTOR = 0;
    /**
     * Feature IDs 0 to 19 are inherited through the supertypes, and the descriptor's own features
     * start at 20. So name is feature 20 overall but index 0 in its own feature list, and the
     * count of 24 is 20 inherited plus 4 own.
     */
    int SCD_QUERY_DESCRIPTOR__STATE_ID = 0;
    int SCD_QUERY_DESCRIPTOR__ITEM_ID = 1;
    int SCD_QUERY_DESCRIPTOR__ORIGIN = 2;
    int SCD_QUERY_DESCRIPTOR__IMMUTABLE = 3;
    int SCD_QUERY_DESCRIPTOR__CONTEXT_ID = 4;
    int SCD_QUERY_DESCRIPTOR__MODIFIED = 5;
    int SCD_QUERY_DESCRIPTOR__MODIFIED_BY = 6;
    int SCD_QUERY_DESCRIPTOR__WORKING_COPY = 7;
    int SCD_QUERY_DESCRIPTOR__STRING_EXTENSIONS = 8;
    int SCD_QUERY_DESCRIPTOR__INT_EXTENSIONS = 9;
    int SCD_QUERY_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
    int SCD_QUERY_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
    int SCD_QUERY_DESCRIPTOR__LONG_EXTENSIONS = 12;
    int SCD_QUERY_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
    int SCD_QUERY_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
    int SCD_QUERY_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;
    int SCD_QUERY_DESCRIPTOR__MERGE_PREDECESSOR = 16;
    int SCD_QUERY_DESCRIPTOR__WORKING_COPY_PREDECESSOR = 17;
    int SCD_QUERY_DESCRIPTOR__WORKING_COPY_MERGE_PREDECESSOR = 18;
    int SCD_QUERY_DESCRIPTOR__PREDECESSOR = 19;
    int SCD_QUERY_DESCRIPTOR__NAME = 20;
    int SCD_QUERY_DESCRIPTOR__INTERNAL_EXPRESSION = 21;
    int SCD_QUERY_DESCRIPTOR__PROJECT_AREA = 22;
    int SCD_QUERY_DESCRIPTOR__STREAM = 23;
    int SCD_QUERY_DESCRIPTOR_FEATURE_COUNT = 24;

    /**
     * The handle type has only the four features 0 to 3 and adds none of its own.
     */
    int SCD_QUERY_DESCRIPTOR_HANDLE = 1;
    int SCD_QUERY_DESCRIPTOR_HANDLE__STATE_ID = 0;
    int SCD_QUERY_DESCRIPTOR_HANDLE__ITEM_ID = 1;
    int SCD_QUERY_DESCRIPTOR_HANDLE__ORIGIN = 2;
    int SCD_QUERY_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
    int SCD_QUERY_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

    /**
     * Both facade types declare no features, hence a count of 0.
     */
    int SCD_QUERY_DESCRIPTOR_HANDLE_FACADE = 2;
    int SCD_QUERY_DESCRIPTOR_HANDLE_FACADE_FEATURE_COUNT = 0;

    int SCD_QUERY_DESCRIPTOR_FACADE = 3;
    int SCD_QUERY_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

    /**
     * These return the objects built by QueryPackageImpl; the feature getters return only this
     * package's own four descriptor features.
     */
    EClass getScdQueryDescriptor();
    EAttribute getScdQueryDescriptor_Name();
    EAttribute getScdQueryDescriptor_InternalExpression();
    EReference getScdQueryDescriptor_ProjectArea();
    EReference getScdQueryDescriptor_Stream();
    EClass getScdQueryDescriptorHandle();
    EClass getScdQueryDescriptorHandleFacade();
    EClass getScdQueryDescriptorFacade();
    QueryFactory getQueryFactory();

    /**
     * Constant view of the same metadata objects. Each is read once from eINSTANCE, so they share
     * its lifetime and frozen state.
     */
    interface Literals {
        EClass SCD_QUERY_DESCRIPTOR = QueryPackage.eINSTANCE.getScdQueryDescriptor();
        EAttribute SCD_QUERY_DESCRIPTOR__NAME = QueryPackage.eINSTANCE.getScdQueryDescriptor_Name();
        EAttribute SCD_QUERY_DESCRIPTOR__INTERNAL_EXPRESSION = QueryPackage.eINSTANCE.getScdQueryDescriptor_InternalExpression();
        EReference SCD_QUERY_DESCRIPTOR__PROJECT_AREA = QueryPackage.eINSTANCE.getScdQueryDescriptor_ProjectArea();
        EReference SCD_QUERY_DESCRIPTOR__STREAM = QueryPackage.eINSTANCE.getScdQueryDescriptor_Stream();
        EClass SCD_QUERY_DESCRIPTOR_HANDLE = QueryPackage.eINSTANCE.getScdQueryDescriptorHandle();
        EClass SCD_QUERY_DESCRIPTOR_HANDLE_FACADE = QueryPackage.eINSTANCE.getScdQueryDescriptorHandleFacade();
        EClass SCD_QUERY_DESCRIPTOR_FACADE = QueryPackage.eINSTANCE.getScdQueryDescriptorFacade();
    }
}
