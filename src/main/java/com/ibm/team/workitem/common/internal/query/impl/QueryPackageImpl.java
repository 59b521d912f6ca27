package com.ibm.team.workitem.common.internal.query.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.workitem.common.internal.query.QueryDescriptorHandle;
import com.ibm.team.workitem.common.internal.query.QueryPackage;

/**
 * The EMF metadata of the query model, registered under {@link QueryPackage#eNS_URI} by
 * {@link #init()}.
 */
public class QueryPackageImpl extends EPackageImpl implements QueryPackage {

	private EClass queryDescriptorHandleEClass = null;

	private QueryPackageImpl() {
		super(eNS_URI);
	}

	private static boolean isInited = false;

	public static QueryPackage init() {
		if (isInited) return (QueryPackage) EPackage.Registry.INSTANCE.getEPackage(QueryPackage.eNS_URI);
		QueryPackageImpl thePackage = (QueryPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof QueryPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new QueryPackageImpl());
		isInited = true;
		// The handle class derives from the repository's AuditableHandle: that package must be
		// registered before this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(QueryPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getQueryDescriptorHandle() {
		return queryDescriptorHandleEClass;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		queryDescriptorHandleEClass = createEClass(QUERY_DESCRIPTOR_HANDLE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		queryDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());

		initEClass(queryDescriptorHandleEClass, QueryDescriptorHandle.class, "QueryDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		createResource(eNS_URI);
	}
}
