/*
 * EMF factory for the Git DTO model. init() prefers a factory already registered in the global
 * package registry under the model's namespace URI, and builds a new one only when none is found
 * or the lookup throws. create() maps a class's classifier ID to one of the typed creators, and
 * each creator returns a new implementation object.
 */
package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoFactory;
import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static DtoFactory init() {
		try {
			// The cast also runs inside the try, so a registered factory of another type is caught
			// and logged like any other lookup error.
			DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.git.model.dto"); 
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		}
		catch (Exception exception) {
			// The error is logged and not rethrown, so callers still get a usable factory below.
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when nothing is registered or the lookup failed; this code does not register the
		// new instance.
		return new DtoFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public DtoFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// classifier IDs of the DTO package's classes
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createGitRepositoryDescriptorDTO();
			case 1: return (EObject)createGitRefDescriptorDTO();
			case 2: return (EObject)createWorkItemCommitLinksUpdateReport();
			case 3: return (EObject)createWorkItemCommitMessageTuple();
			default:
				// Any other ID ends here, so unknown classes fail loudly rather than returning
				// null.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public GitRepositoryDescriptorDTO createGitRepositoryDescriptorDTO() {
		GitRepositoryDescriptorDTOImpl gitRepositoryDescriptorDTO = new GitRepositoryDescriptorDTOImpl();
		return gitRepositoryDescriptorDTO;
	}

	public GitRefDescriptorDTO createGitRefDescriptorDTO() {
		GitRefDescriptorDTOImpl gitRefDescriptorDTO = new GitRefDescriptorDTOImpl();
		return gitRefDescriptorDTO;
	}

	public WorkItemCommitLinksUpdateReport createWorkItemCommitLinksUpdateReport() {
		WorkItemCommitLinksUpdateReportImpl workItemCommitLinksUpdateReport = new WorkItemCommitLinksUpdateReportImpl();
		return workItemCommitLinksUpdateReport;
	}

	public WorkItemCommitMessageTuple createWorkItemCommitMessageTuple() {
		WorkItemCommitMessageTupleImpl workItemCommitMessageTuple = new WorkItemCommitMessageTupleImpl();
		return workItemCommitMessageTuple;
	}

	public DtoPackage getDtoPackage() {
		// Returns whatever package this factory is bound to, cast to DtoPackage.
		return (DtoPackage)getEPackage();
	}

	public static DtoPackage getPackage() {
		// Static access to the package singleton, with no factory instance needed.
		return DtoPackage.eINSTANCE;
	}

} //DtoFactoryImpl
