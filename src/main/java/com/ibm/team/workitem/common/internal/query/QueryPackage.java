/*
 * Declares the EMF metadata of the stored-query model: a handle class and a descriptor class,
 * numeric ids for the descriptor's eleven features, and one accessor for each class and feature.
 * Reading eINSTANCE builds and registers the package through QueryPackageImpl.init.
 */
package com.ibm.team.workitem.common.internal.query;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.workitem.common.internal.query.impl.QueryPackageImpl;

/**
 * The model of stored work item queries. Other models refer to a stored query through its handle
 * class.
 */
public interface QueryPackage extends EPackage {
	String eNAME = "query"; //$NON-NLS-1$

	/**
	 * The namespace the model is registered and serialized under.
	 */
	String eNS_URI = "com.ibm.team.workitem.query"; //$NON-NLS-1$

	String eNS_PREFIX = "query"; //$NON-NLS-1$

	/**
	 * Not a compile-time constant, so reading it loads QueryPackageImpl and runs init.
	 */
	QueryPackage eINSTANCE = QueryPackageImpl.init();

	int QUERY_DESCRIPTOR_HANDLE = 0;

	int QUERY_DESCRIPTOR = 1;

	/**
	 * These ids are passed to createEAttribute and createEReference in this order. The getters in
	 * QueryPackageImpl look features up by position 0 to 10 in creation order, not by these
	 * numbers.
	 */
	int QUERY_DESCRIPTOR__NAME = 20;
	int QUERY_DESCRIPTOR__ID = 21;
	int QUERY_DESCRIPTOR__DESCRIPTION = 22;
	int QUERY_DESCRIPTOR__CREATOR = 23;
	int QUERY_DESCRIPTOR__INTERNAL_EXPRESSION = 24;
	int QUERY_DESCRIPTOR__SERIALIZATION_VERSION = 25;
	int QUERY_DESCRIPTOR__QUERY_TYPE = 26;
	int QUERY_DESCRIPTOR__TAGS = 27;
	int QUERY_DESCRIPTOR__PROJECT_AREA = 28;
	int QUERY_DESCRIPTOR__INTERNAL_ASSOCIATIONS = 29;
	int QUERY_DESCRIPTOR__INTERNAL_HAS_PARAMETERS = 30;

	EClass getQueryDescriptorHandle();

	EClass getQueryDescriptor();

	EAttribute getQueryDescriptor_Name();

	EAttribute getQueryDescriptor_Id();

	EAttribute getQueryDescriptor_Description();

	EReference getQueryDescriptor_Creator();

	EAttribute getQueryDescriptor_InternalExpression();

	EAttribute getQueryDescriptor_SerializationVersion();

	EAttribute getQueryDescriptor_QueryType();

	EAttribute getQueryDescriptor_Tags();

	EReference getQueryDescriptor_ProjectArea();

	EReference getQueryDescriptor_InternalAssociations();

	EAttribute getQueryDescriptor_InternalHasParameters();
}
