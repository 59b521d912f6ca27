/*
 * Builds the EMF metamodel of the process items in steps driven by init. createPackageContents
 * makes one empty EClass per classifier id. initializePackageContents names the package, wires the
 * supertypes within it and to the repository package, and binds each class to its Java type. The
 * package is then frozen and put in the global registry under eNS_URI. The getters only hand out
 * the fields. The flags isInited, isCreated and isInitialized let each step run at most once.
 */
package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.process.internal.common.IterationType;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProcessAttachment;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamArea;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Builds the process metamodel: creates the item, handle and facade classes, then types them,
 * and registers the package under its namespace URI.
 */
public class ProcessPackageImpl extends EPackageImpl implements ProcessPackage {
	/**
	 * Each of the 22 EClass fields stays null until createPackageContents sets it; the fields
	 * follow the classifier ids 0 to 21 in order.
	 */
	private EClass processAreaHandleEClass = null;

	private EClass processAreaEClass = null;

	private EClass projectAreaHandleEClass = null;

	private EClass projectAreaEClass = null;

	private EClass teamAreaHandleEClass = null;

	private EClass teamAreaEClass = null;

	private EClass iterationHandleEClass = null;

	private EClass iterationEClass = null;

	private EClass developmentLineHandleEClass = null;

	private EClass developmentLineEClass = null;

	private EClass iterationTypeHandleEClass = null;

	private EClass iterationTypeEClass = null;

	private EClass processDefinitionHandleEClass = null;

	private EClass processDefinitionEClass = null;

	private EClass processAttachmentHandleEClass = null;

	private EClass processAttachmentEClass = null;

	/**
	 * The six facade classes, ids 16 to 21, are interfaces that the handle and item classes
	 * inherit; the factory makes no instance of them.
	 */
	private EClass processAreaHandleFacadeEClass = null;

	private EClass projectAreaHandleFacadeEClass = null;

	private EClass teamAreaHandleFacadeEClass = null;

	private EClass iterationHandleFacadeEClass = null;

	private EClass processAreaFacadeEClass = null;

	private EClass teamAreaFacadeEClass = null;

	/**
	 * Private, so init, which also registers the package, is the only way to get one; the
	 * namespace URI and the factory go to EPackageImpl.
	 */
	private ProcessPackageImpl() {
		super(eNS_URI, ProcessFactory.eINSTANCE);
	}

	/**
	 * Static and set before the package is built, so any later call, including one made during the
	 * build, returns the registry's entry for eNS_URI instead of building a second package.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the process package, building and registering it on the first call. The order is
	 * fixed: the repository package, then the classes, then their typing, then the factory check,
	 * freezing and registration.
	 */
	public static ProcessPackage init() {
		if (isInited) return (ProcessPackage) EPackage.Registry.INSTANCE.getEPackage(ProcessPackage.eNS_URI);
		// Reuses a ProcessPackageImpl already held in the registry under eNS_URI. An entry of
		// another kind, such as a descriptor, or no entry, leads to a new package, so the cast
		// holds in both branches.
		ProcessPackageImpl thePackage = (ProcessPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ProcessPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ProcessPackageImpl());
		isInited = true;
		// The items derive from the repository's Auditable: that package must be registered before
		// this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		// createPackageContents must come first: initializePackageContents reads the EClass fields
		// it fills, and would add null supertypes to null classes otherwise.
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ProcessFactoryImpl());
		// freeze comes after every class and the factory are set, since it marks the metamodel as
		// complete for EMF.
		thePackage.freeze();
		// Registered last, so that lookups by eNS_URI, such as ProcessFactoryImpl.init and later
		// init calls, find the finished package.
		EPackage.Registry.INSTANCE.put(ProcessPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * These getters return the fields as they stand: null before createPackageContents, and the
	 * same EClass objects on every call after it. ProcessPackage.Literals keeps the handle classes
	 * it reads when it is initialized.
	 */
	public EClass getProcessAreaHandle() {
		return processAreaHandleEClass;
	}

	public EClass getProcessArea() {
		return processAreaEClass;
	}

	public EClass getProjectAreaHandle() {
		return projectAreaHandleEClass;
	}

	public EClass getProjectArea() {
		return projectAreaEClass;
	}

	public EClass getTeamAreaHandle() {
		return teamAreaHandleEClass;
	}

	public EClass getTeamArea() {
		return teamAreaEClass;
	}

	public EClass getIterationHandle() {
		return iterationHandleEClass;
	}

	public EClass getIteration() {
		return iterationEClass;
	}

	public EClass getDevelopmentLineHandle() {
		return developmentLineHandleEClass;
	}

	public EClass getDevelopmentLine() {
		return developmentLineEClass;
	}

	public EClass getIterationTypeHandle() {
		return iterationTypeHandleEClass;
	}

	public EClass getIterationType() {
		return iterationTypeEClass;
	}

	public EClass getProcessDefinitionHandle() {
		return processDefinitionHandleEClass;
	}

	public EClass getProcessDefinition() {
		return processDefinitionEClass;
	}

	public EClass getProcessAttachmentHandle() {
		return processAttachmentHandleEClass;
	}

	public EClass getProcessAttachment() {
		return processAttachmentEClass;
	}

	public EClass getProcessAreaHandleFacade() {
		return processAreaHandleFacadeEClass;
	}

	public EClass getProjectAreaHandleFacade() {
		return projectAreaHandleFacadeEClass;
	}

	public EClass getTeamAreaHandleFacade() {
		return teamAreaHandleFacadeEClass;
	}

	public EClass getIterationHandleFacade() {
		return iterationHandleFacadeEClass;
	}

	public EClass getProcessAreaFacade() {
		return processAreaFacadeEClass;
	}

	public EClass getTeamAreaFacade() {
		return teamAreaFacadeEClass;
	}

	/**
	 * Keeps a second createPackageContents call from replacing the classes that Literals and
	 * existing objects already refer to.
	 */
	private boolean isCreated = false;

	/**
	 * Must run before initializePackageContents, which reads every field set here.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// createEClass gives each class the id passed in, which is the id
		// ProcessFactoryImpl.create switches on; for example, DEVELOPMENT_LINE_HANDLE, 8, yields
		// the class whose instances are DevelopmentLineHandleImpl. The calls run through ids 0 to
		// 21 in order, so each class also sits at the position of its id in the package's
		// classifier list.
		processAreaHandleEClass = createEClass(PROCESS_AREA_HANDLE);
		processAreaEClass = createEClass(PROCESS_AREA);
		projectAreaHandleEClass = createEClass(PROJECT_AREA_HANDLE);
		projectAreaEClass = createEClass(PROJECT_AREA);
		teamAreaHandleEClass = createEClass(TEAM_AREA_HANDLE);
		teamAreaEClass = createEClass(TEAM_AREA);
		iterationHandleEClass = createEClass(ITERATION_HANDLE);
		iterationEClass = createEClass(ITERATION);
		developmentLineHandleEClass = createEClass(DEVELOPMENT_LINE_HANDLE);
		developmentLineEClass = createEClass(DEVELOPMENT_LINE);
		iterationTypeHandleEClass = createEClass(ITERATION_TYPE_HANDLE);
		iterationTypeEClass = createEClass(ITERATION_TYPE);
		processDefinitionHandleEClass = createEClass(PROCESS_DEFINITION_HANDLE);
		processDefinitionEClass = createEClass(PROCESS_DEFINITION);
		processAttachmentHandleEClass = createEClass(PROCESS_ATTACHMENT_HANDLE);
		processAttachmentEClass = createEClass(PROCESS_ATTACHMENT);
		processAreaHandleFacadeEClass = createEClass(PROCESS_AREA_HANDLE_FACADE);
		projectAreaHandleFacadeEClass = createEClass(PROJECT_AREA_HANDLE_FACADE);
		teamAreaHandleFacadeEClass = createEClass(TEAM_AREA_HANDLE_FACADE);
		iterationHandleFacadeEClass = createEClass(ITERATION_HANDLE_FACADE);
		processAreaFacadeEClass = createEClass(PROCESS_AREA_FACADE);
		teamAreaFacadeEClass = createEClass(TEAM_AREA_FACADE);
	}

	/**
	 * Keeps the supertypes from being added twice if initializePackageContents is called again.
	 */
	private boolean isInitialized = false;

	/**
	 * Needs createPackageContents to have run and the repository package to be in the registry;
	 * init ensures both before calling it.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Taken from the registry rather than through RepositoryPackage.eINSTANCE; init has
		// already loaded that package, so the lookup finds it.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// The facades form their own tree under the repository's AuditableHandleFacade. The
		// project and team area handle facades and the process area facade extend the process area
		// handle facade; the team area facade joins the process area facade and the team area
		// handle facade.
		processAreaHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		projectAreaHandleFacadeEClass.getESuperTypes().add(this.getProcessAreaHandleFacade());
		teamAreaHandleFacadeEClass.getESuperTypes().add(this.getProcessAreaHandleFacade());
		iterationHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		processAreaFacadeEClass.getESuperTypes().add(this.getProcessAreaHandleFacade());
		teamAreaFacadeEClass.getESuperTypes().add(this.getProcessAreaFacade());
		teamAreaFacadeEClass.getESuperTypes().add(this.getTeamAreaHandleFacade());
		// Each handle class takes AuditableHandle, directly or through ProcessAreaHandle, plus its
		// facade where one exists. Each item class takes Auditable, directly or through
		// ProcessArea, plus its own handle. For example, TeamArea reaches Auditable through
		// ProcessArea, and AuditableHandle through TeamAreaHandle and ProcessAreaHandle, so a team
		// area object is also its own handle type.
		processAreaHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		processAreaHandleEClass.getESuperTypes().add(this.getProcessAreaHandleFacade());
		processAreaEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		processAreaEClass.getESuperTypes().add(this.getProcessAreaHandle());
		processAreaEClass.getESuperTypes().add(this.getProcessAreaFacade());
		projectAreaHandleEClass.getESuperTypes().add(this.getProcessAreaHandle());
		projectAreaHandleEClass.getESuperTypes().add(this.getProjectAreaHandleFacade());
		projectAreaEClass.getESuperTypes().add(this.getProcessArea());
		projectAreaEClass.getESuperTypes().add(this.getProjectAreaHandle());
		teamAreaHandleEClass.getESuperTypes().add(this.getProcessAreaHandle());
		teamAreaHandleEClass.getESuperTypes().add(this.getTeamAreaHandleFacade());
		teamAreaEClass.getESuperTypes().add(this.getProcessArea());
		teamAreaEClass.getESuperTypes().add(this.getTeamAreaHandle());
		teamAreaEClass.getESuperTypes().add(this.getTeamAreaFacade());
		iterationHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		iterationHandleEClass.getESuperTypes().add(this.getIterationHandleFacade());
		iterationEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		iterationEClass.getESuperTypes().add(this.getIterationHandle());
		developmentLineHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		developmentLineEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		developmentLineEClass.getESuperTypes().add(this.getDevelopmentLineHandle());
		iterationTypeHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		iterationTypeEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		iterationTypeEClass.getESuperTypes().add(this.getIterationTypeHandle());
		processDefinitionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		processDefinitionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		processDefinitionEClass.getESuperTypes().add(this.getProcessDefinitionHandle());
		processAttachmentHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		processAttachmentEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		processAttachmentEClass.getESuperTypes().add(this.getProcessAttachmentHandle());

		// Binds each class to its Java interface and name. ProcessAreaHandle and ProcessArea are
		// abstract but not interfaces, so the two area kinds share them; the other 14 handle and
		// item classes are concrete.
		initEClass(processAreaHandleEClass, IProcessAreaHandle.class, "ProcessAreaHandle", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processAreaEClass, ProcessArea.class, "ProcessArea", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(projectAreaHandleEClass, IProjectAreaHandle.class, "ProjectAreaHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(projectAreaEClass, ProjectArea.class, "ProjectArea", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(teamAreaHandleEClass, ITeamAreaHandle.class, "TeamAreaHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(teamAreaEClass, TeamArea.class, "TeamArea", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(iterationHandleEClass, IIterationHandle.class, "IterationHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(iterationEClass, Iteration.class, "Iteration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(developmentLineHandleEClass, IDevelopmentLineHandle.class, "DevelopmentLineHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(developmentLineEClass, DevelopmentLine.class, "DevelopmentLine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(iterationTypeHandleEClass, IIterationTypeHandle.class, "IterationTypeHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(iterationTypeEClass, IterationType.class, "IterationType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processDefinitionHandleEClass, IProcessDefinitionHandle.class, "ProcessDefinitionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processDefinitionEClass, ProcessDefinition.class, "ProcessDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processAttachmentHandleEClass, IProcessAttachmentHandle.class, "ProcessAttachmentHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processAttachmentEClass, ProcessAttachment.class, "ProcessAttachment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// The facades are abstract interfaces bound to the public API types, without a generated
		// instance class. A handle and its facade share a Java type; for example,
		// ProjectAreaHandle and ProjectAreaHandleFacade both map to IProjectAreaHandle.
		initEClass(processAreaHandleFacadeEClass, IProcessAreaHandle.class, "ProcessAreaHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(projectAreaHandleFacadeEClass, IProjectAreaHandle.class, "ProjectAreaHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(teamAreaHandleFacadeEClass, ITeamAreaHandle.class, "TeamAreaHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(iterationHandleFacadeEClass, IIterationHandle.class, "IterationHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(processAreaFacadeEClass, IProcessArea.class, "ProcessAreaFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(teamAreaFacadeEClass, ITeamArea.class, "TeamAreaFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Puts the package in a resource at its namespace URI, so that its classes have URIs by
		// which other models can refer to them.
		createResource(eNS_URI);
	}
}
