package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.internal.common.rcp.dto.impl.RcpPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The metamodel of the planning service's rich client data transfer objects. The int constants are
 * the class ids and the feature ids (a class's features come after the ones it inherits).
 */
public interface RcpPackage extends EPackage {

	String eNAME = "rcp"; //$NON-NLS-1$

	/**
	 * The namespace URI under which the package is registered.
	 */
	String eNS_URI = "com.ibm.team.apt.rcp.dto"; //$NON-NLS-1$

	String eNS_PREFIX = "aptRCPDTO"; //$NON-NLS-1$

	RcpPackage eINSTANCE = RcpPackageImpl.init();

	int DTO_ITERATION_PLAN_PROGRESS2 = 0;

	int DTO_WORK_ITEM_PROGRESS = 1;

	int DTO_WORK_ITEM_PROGRESS__OPEN_COUNT = 0;

	int DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT = 1;

	int DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT = 2;

	int DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE = 3;

	int DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT = 4;

	int DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT = 5;

	int DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE = 6;

	int DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT = 7;

	int DTO_WORK_ITEM_PROGRESS_FEATURE_COUNT = 8;

	int DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE = DTO_WORK_ITEM_PROGRESS_FEATURE_COUNT + 0;

	int DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT = DTO_WORK_ITEM_PROGRESS_FEATURE_COUNT + 1;

	EClass getDTO_IterationPlanProgress2();

	EClass getDTO_WorkItemProgress();

	/**
	 * The classes that the implementations name.
	 */
	interface Literals {

		EClass DTO_ITERATION_PLAN_PROGRESS2 = eINSTANCE.getDTO_IterationPlanProgress2();

		EClass DTO_WORK_ITEM_PROGRESS = eINSTANCE.getDTO_WorkItemProgress();
	}
}
