package com.ibm.team.workitem.common.internal.query;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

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

	QueryPackage eINSTANCE = QueryPackageImpl.init();

	int QUERY_DESCRIPTOR_HANDLE = 0;

	EClass getQueryDescriptorHandle();
}
