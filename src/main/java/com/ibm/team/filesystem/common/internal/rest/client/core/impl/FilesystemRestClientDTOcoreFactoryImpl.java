/*
 * Turns EClasses of the core DTO package into instances of the matching Impl classes. create is
 * the reflective entry point: it fetches the package bound to this factory, compares the requested
 * EClass by identity with each of the fifteen classes the package builds, and hands off to the
 * typed create method, which calls that Impl's no-argument constructor. init reuses a factory
 * already registered under the package's namespace URI and otherwise falls back to a new instance.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ComponentHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SubComponentInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoriesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOcoreFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOcoreFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOcoreFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOcorePackage.eNS_URI);
		// The instanceof check also filters out null, which the registry gives when nothing is
		// registered for the URI, as well as a factory of some other type.
		if (registered instanceof FilesystemRestClientDTOcoreFactory) {
			return (FilesystemRestClientDTOcoreFactory) registered;
		}
		// The new factory is not put into the registry here, so two calls that both miss the
		// registry return two different factories.
		return new FilesystemRestClientDTOcoreFactoryImpl();
	}

	public FilesystemRestClientDTOcoreFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// The package comes from getEPackage(), so the factory must already be bound to its
		// package before create is called; identity comparison works because the package getters
		// hand out the same EClass objects each time.
		FilesystemRestClientDTOcorePackage pkg = getFilesystemRestClientDTOcorePackage();
		if (eClass == pkg.getBaselineDTO()) {
			return createBaselineDTO();
		}
		if (eClass == pkg.getBaselineSetDTO()) {
			return createBaselineSetDTO();
		}
		if (eClass == pkg.getChangeSetDTO()) {
			return createChangeSetDTO();
		}
		if (eClass == pkg.getComponentHierarchyDTO()) {
			return createComponentHierarchyDTO();
		}
		if (eClass == pkg.getConfigurationDescriptorDTO()) {
			return createConfigurationDescriptorDTO();
		}
		if (eClass == pkg.getConnectionDescriptorDTO()) {
			return createConnectionDescriptorDTO();
		}
		if (eClass == pkg.getContributorDTO()) {
			return createContributorDTO();
		}
		if (eClass == pkg.getPathDTO()) {
			return createPathDTO();
		}
		if (eClass == pkg.getSandboxDTO()) {
			return createSandboxDTO();
		}
		if (eClass == pkg.getShareDTO()) {
			return createShareDTO();
		}
		if (eClass == pkg.getShareableDTO()) {
			return createShareableDTO();
		}
		if (eClass == pkg.getSubComponentInfoDTO()) {
			return createSubComponentInfoDTO();
		}
		if (eClass == pkg.getTeamRepositoriesDTO()) {
			return createTeamRepositoriesDTO();
		}
		if (eClass == pkg.getTeamRepositoryDTO()) {
			return createTeamRepositoryDTO();
		}
		if (eClass == pkg.getWorkspaceFlowEntryDTO()) {
			return createWorkspaceFlowEntryDTO();
		}
		// Any EClass not among the fifteen ends here, including one of the same name from another
		// package; for an EClass named Foo the message reads: The class 'Foo' is not a valid
		// classifier.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each typed create method builds a fresh object bound to the package's EClass through the
	 * Impl's no-argument constructor; nothing is shared or cached between calls.
	 */
	public BaselineDTO createBaselineDTO() {
		return new BaselineDTOImpl();
	}

	public BaselineSetDTO createBaselineSetDTO() {
		return new BaselineSetDTOImpl();
	}

	public ChangeSetDTO createChangeSetDTO() {
		return new ChangeSetDTOImpl();
	}

	public ComponentHierarchyDTO createComponentHierarchyDTO() {
		return new ComponentHierarchyDTOImpl();
	}

	public ConfigurationDescriptorDTO createConfigurationDescriptorDTO() {
		return new ConfigurationDescriptorDTOImpl();
	}

	public ConnectionDescriptorDTO createConnectionDescriptorDTO() {
		return new ConnectionDescriptorDTOImpl();
	}

	public ContributorDTO createContributorDTO() {
		return new ContributorDTOImpl();
	}

	public PathDTO createPathDTO() {
		return new PathDTOImpl();
	}

	public SandboxDTO createSandboxDTO() {
		return new SandboxDTOImpl();
	}

	public ShareDTO createShareDTO() {
		return new ShareDTOImpl();
	}

	public ShareableDTO createShareableDTO() {
		return new ShareableDTOImpl();
	}

	public SubComponentInfoDTO createSubComponentInfoDTO() {
		return new SubComponentInfoDTOImpl();
	}

	public TeamRepositoriesDTO createTeamRepositoriesDTO() {
		return new TeamRepositoriesDTOImpl();
	}

	public TeamRepositoryDTO createTeamRepositoryDTO() {
		return new TeamRepositoryDTOImpl();
	}

	public WorkspaceFlowEntryDTO createWorkspaceFlowEntryDTO() {
		return new WorkspaceFlowEntryDTOImpl();
	}

	/**
	 * Casts whatever package this factory is bound to; a package of another type makes the cast
	 * throw ClassCastException, and an unbound factory yields null.
	 */
	public FilesystemRestClientDTOcorePackage getFilesystemRestClientDTOcorePackage() {
		return (FilesystemRestClientDTOcorePackage) getEPackage();
	}
}
