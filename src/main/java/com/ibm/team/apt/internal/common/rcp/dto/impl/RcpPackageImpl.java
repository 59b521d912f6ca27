package com.ibm.team.apt.internal.common.rcp.dto.impl;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rcp.dto.RcpPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the metamodel in code: the classes in the order of their ids, each class's own features in
 * the order of the feature ids of RcpPackage.
 */
public class RcpPackageImpl extends EPackageImpl implements RcpPackage {

	private EClass dtO_IterationPlanProgress2EClass = null;

	private EClass dtO_WorkItemProgressEClass = null;

	private RcpPackageImpl() {
		super(eNS_URI, RcpFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Builds and registers the package on the first call; later calls return the registered one.
	 */
	public static RcpPackage init() {
		if (isInited)
			return (RcpPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);

		RcpPackageImpl theRcpPackage = (RcpPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof RcpPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new RcpPackageImpl());
		isInited = true;
		theRcpPackage.createPackageContents();
		theRcpPackage.initializePackageContents();
		theRcpPackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, theRcpPackage);
		return theRcpPackage;
	}

	public EClass getDTO_IterationPlanProgress2() {
		return dtO_IterationPlanProgress2EClass;
	}

	public EClass getDTO_WorkItemProgress() {
		return dtO_WorkItemProgressEClass;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		dtO_IterationPlanProgress2EClass = createEClass(DTO_ITERATION_PLAN_PROGRESS2);
		createEAttribute(dtO_IterationPlanProgress2EClass, DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE);
		createEAttribute(dtO_IterationPlanProgress2EClass, DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT);

		dtO_WorkItemProgressEClass = createEClass(DTO_WORK_ITEM_PROGRESS);
		for (int featureId = 0; featureId < DTO_WORK_ITEM_PROGRESS_FEATURE_COUNT; featureId++)
			createEAttribute(dtO_WorkItemProgressEClass, featureId);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		dtO_IterationPlanProgress2EClass.getESuperTypes().add(getDTO_WorkItemProgress());

		initEClass(dtO_IterationPlanProgress2EClass, DTO_IterationPlanProgress2.class, "DTO_IterationPlanProgress2", false, false, true); //$NON-NLS-1$
		initAttribute(dtO_IterationPlanProgress2EClass, 0, ecorePackage.getELong(), "realTimeDone", DTO_IterationPlanProgress2.class); //$NON-NLS-1$
		initAttribute(dtO_IterationPlanProgress2EClass, 1, ecorePackage.getELong(), "realTimeLeft", DTO_IterationPlanProgress2.class); //$NON-NLS-1$

		initEClass(dtO_WorkItemProgressEClass, DTO_WorkItemProgress.class, "DTO_WorkItemProgress", false, false, true); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 0, ecorePackage.getEInt(), "openCount", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 1, ecorePackage.getEInt(), "closeCount", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 2, ecorePackage.getEInt(), "estimatedCount", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 3, ecorePackage.getELong(), "workHoursDone", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 4, ecorePackage.getELong(), "workHoursLeft", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 5, ecorePackage.getEInt(), "complexityUnitsEstimatedCount", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 6, ecorePackage.getELong(), "complexityUnitsDone", DTO_WorkItemProgress.class); //$NON-NLS-1$
		initAttribute(dtO_WorkItemProgressEClass, 7, ecorePackage.getELong(), "complexityUnitsLeft", DTO_WorkItemProgress.class); //$NON-NLS-1$

		createResource(eNS_URI);
	}

	/**
	 * A single valued, unsettable attribute: the index-th of the class's own features.
	 */
	private void initAttribute(EClass eClass, int index, EClassifier type, String name, Class<?> containerClass) {
		initEAttribute((EAttribute) eClass.getEStructuralFeatures().get(index), type, name, null, 0, 1, containerClass, false, false, true, true, false, true, false, true);
	}
}
