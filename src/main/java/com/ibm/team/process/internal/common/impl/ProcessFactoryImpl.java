package com.ibm.team.process.internal.common.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.TeamAreaHandle;

/**
 * Creates the objects of the process metamodel: the handles of the process items.
 */
public class ProcessFactoryImpl extends EFactoryImpl implements ProcessFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static ProcessFactory init() {
		try {
			ProcessFactory theProcessFactory = (ProcessFactory) EPackage.Registry.INSTANCE.getEFactory(ProcessPackage.eNS_URI);
			if (theProcessFactory != null) {
				return theProcessFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ProcessFactoryImpl();
	}

	public ProcessFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case ProcessPackage.PROJECT_AREA_HANDLE:
			return new ProjectAreaHandleImpl();
		case ProcessPackage.TEAM_AREA_HANDLE:
			return new TeamAreaHandleImpl();
		case ProcessPackage.ITERATION_HANDLE:
			return new IterationHandleImpl();
		case ProcessPackage.DEVELOPMENT_LINE_HANDLE:
			return new DevelopmentLineHandleImpl();
		case ProcessPackage.ITERATION_TYPE_HANDLE:
			return new IterationTypeHandleImpl();
		case ProcessPackage.PROCESS_DEFINITION_HANDLE:
			return new ProcessDefinitionHandleImpl();
		case ProcessPackage.PROCESS_ATTACHMENT_HANDLE:
			return new ProcessAttachmentHandleImpl();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public TeamAreaHandle createTeamAreaHandle() {
		return new TeamAreaHandleImpl();
	}
}
