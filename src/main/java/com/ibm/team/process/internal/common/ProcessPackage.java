package com.ibm.team.process.internal.common;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import com.ibm.team.process.internal.common.impl.ProcessPackageImpl;

/**
 * The metamodel of the process items: project and team areas, iterations, development lines,
 * iteration types, process definitions and attachments, each with its handle, and the facades
 * through which other models refer to them. Registered under {@link #eNS_URI}, the namespace
 * that the process item types are found by.
 */
public interface ProcessPackage extends EPackage {
	String eNAME = "process"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.process"; //$NON-NLS-1$

	String eNS_PREFIX = "process"; //$NON-NLS-1$

	ProcessPackage eINSTANCE = ProcessPackageImpl.init();

	int PROCESS_AREA_HANDLE = 0;

	int PROCESS_AREA = 1;

	int PROJECT_AREA_HANDLE = 2;

	int PROJECT_AREA = 3;

	int TEAM_AREA_HANDLE = 4;

	int TEAM_AREA = 5;

	int ITERATION_HANDLE = 6;

	int ITERATION = 7;

	int DEVELOPMENT_LINE_HANDLE = 8;

	int DEVELOPMENT_LINE = 9;

	int ITERATION_TYPE_HANDLE = 10;

	int ITERATION_TYPE = 11;

	int PROCESS_DEFINITION_HANDLE = 12;

	int PROCESS_DEFINITION = 13;

	int PROCESS_ATTACHMENT_HANDLE = 14;

	int PROCESS_ATTACHMENT = 15;

	int PROCESS_AREA_HANDLE_FACADE = 16;

	int PROJECT_AREA_HANDLE_FACADE = 17;

	int TEAM_AREA_HANDLE_FACADE = 18;

	int ITERATION_HANDLE_FACADE = 19;

	int PROCESS_AREA_FACADE = 20;

	int TEAM_AREA_FACADE = 21;

	EClass getProcessAreaHandle();

	EClass getProcessArea();

	EClass getProjectAreaHandle();

	EClass getProjectArea();

	EClass getTeamAreaHandle();

	EClass getTeamArea();

	EClass getIterationHandle();

	EClass getIteration();

	EClass getDevelopmentLineHandle();

	EClass getDevelopmentLine();

	EClass getIterationTypeHandle();

	EClass getIterationType();

	EClass getProcessDefinitionHandle();

	EClass getProcessDefinition();

	EClass getProcessAttachmentHandle();

	EClass getProcessAttachment();

	EClass getProcessAreaHandleFacade();

	EClass getProjectAreaHandleFacade();

	EClass getTeamAreaHandleFacade();

	EClass getIterationHandleFacade();

	EClass getProcessAreaFacade();

	EClass getTeamAreaFacade();

	/**
	 * The concrete handle classes of the package, as constants.
	 */
	interface Literals {
		EClass PROJECT_AREA_HANDLE = eINSTANCE.getProjectAreaHandle();

		EClass TEAM_AREA_HANDLE = eINSTANCE.getTeamAreaHandle();

		EClass ITERATION_HANDLE = eINSTANCE.getIterationHandle();

		EClass DEVELOPMENT_LINE_HANDLE = eINSTANCE.getDevelopmentLineHandle();

		EClass ITERATION_TYPE_HANDLE = eINSTANCE.getIterationTypeHandle();

		EClass PROCESS_DEFINITION_HANDLE = eINSTANCE.getProcessDefinitionHandle();

		EClass PROCESS_ATTACHMENT_HANDLE = eINSTANCE.getProcessAttachmentHandle();
	}
}
