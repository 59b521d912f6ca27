/*
 * Maps each EClass of the resource DTO package to a new instance of its DTO implementation. A
 * caller can use a typed createXxx method, or EMF can use the reflective create(EClass) when it
 * only knows the EClass. create compares the given EClass by identity against the package's own
 * EClasses and delegates to the matching createXxx method. It can only succeed once the package
 * has built those EClasses. init returns whichever factory the global registry already holds for
 * the package namespace, or a fresh one.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EclipseWorkspacePathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FileLinkTypeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.MagicDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.OSPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.RelatedArtifactsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOresourceFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOresourceFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOresourceFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOresourcePackage.eNS_URI);
		// The instanceof test also rejects null, so when nothing is registered, or something of
		// another type is, control falls through to a new instance.
		if (registered instanceof FilesystemRestClientDTOresourceFactory) {
			return (FilesystemRestClientDTOresourceFactory) registered;
		}
		// The new factory is not registered here, so another call to init() looks up the registry
		// again and, if nothing is registered by then, makes yet another instance.
		return new FilesystemRestClientDTOresourceFactoryImpl();
	}

	public FilesystemRestClientDTOresourceFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		// The package is fetched once per call from getEPackage(), and each branch below compares
		// by reference. An EClass that merely has the same name but belongs to a different
		// EPackage instance does not match and reaches the exception.
		FilesystemRestClientDTOresourcePackage pkg = getFilesystemRestClientDTOresourcePackage();
		if (eClass == pkg.getChangeSummaryDTO()) {
			return createChangeSummaryDTO();
		}
		if (eClass == pkg.getCheckinPolicyDTO()) {
			return createCheckinPolicyDTO();
		}
		if (eClass == pkg.getContentTransferDTO()) {
			return createContentTransferDTO();
		}
		if (eClass == pkg.getCustomAttributesDTO()) {
			return createCustomAttributesDTO();
		}
		if (eClass == pkg.getEclipseWorkspacePathsResultDTO()) {
			return createEclipseWorkspacePathsResultDTO();
		}
		if (eClass == pkg.getEncodingErrorDTO()) {
			return createEncodingErrorDTO();
		}
		if (eClass == pkg.getFileLinkTypeDTO()) {
			return createFileLinkTypeDTO();
		}
		if (eClass == pkg.getFilePropertiesDTO()) {
			return createFilePropertiesDTO();
		}
		// FindShareableDTO and FindShareablesDTO are distinct classes, and the latter's results
		// reference targets the former. Each needs its own branch.
		if (eClass == pkg.getFindShareableDTO()) {
			return createFindShareableDTO();
		}
		if (eClass == pkg.getFindShareablesDTO()) {
			return createFindShareablesDTO();
		}
		if (eClass == pkg.getIgnoreReasonDTO()) {
			return createIgnoreReasonDTO();
		}
		if (eClass == pkg.getLineDelimiterErrorDTO()) {
			return createLineDelimiterErrorDTO();
		}
		if (eClass == pkg.getMagicDTO()) {
			return createMagicDTO();
		}
		if (eClass == pkg.getOSPathsResultDTO()) {
			return createOSPathsResultDTO();
		}
		if (eClass == pkg.getRelatedArtifactsDTO()) {
			return createRelatedArtifactsDTO();
		}
		if (eClass == pkg.getResourcePropertiesDTO()) {
			return createResourcePropertiesDTO();
		}
		if (eClass == pkg.getResourcePropertyChangeResultDTO()) {
			return createResourcePropertyChangeResultDTO();
		}
		if (eClass == pkg.getResourcesDTO()) {
			return createResourcesDTO();
		}
		if (eClass == pkg.getSandboxPathsResultDTO()) {
			return createSandboxPathsResultDTO();
		}
		// Reached for any EClass that is not one of the nineteen compared above. A class added to
		// the package without a branch here cannot be created reflectively and fails with this
		// exception.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The typed create methods return a fresh object on each call and do not consult the registry.
	 * ChangeSummaryDTOImpl's no-argument constructor picks its EClass from the package itself.
	 */
	public ChangeSummaryDTO createChangeSummaryDTO() {
		return new ChangeSummaryDTOImpl();
	}

	public CheckinPolicyDTO createCheckinPolicyDTO() {
		return new CheckinPolicyDTOImpl();
	}

	public ContentTransferDTO createContentTransferDTO() {
		return new ContentTransferDTOImpl();
	}

	public CustomAttributesDTO createCustomAttributesDTO() {
		return new CustomAttributesDTOImpl();
	}

	public EclipseWorkspacePathsResultDTO createEclipseWorkspacePathsResultDTO() {
		return new EclipseWorkspacePathsResultDTOImpl();
	}

	public EncodingErrorDTO createEncodingErrorDTO() {
		return new EncodingErrorDTOImpl();
	}

	public FileLinkTypeDTO createFileLinkTypeDTO() {
		return new FileLinkTypeDTOImpl();
	}

	public FilePropertiesDTO createFilePropertiesDTO() {
		return new FilePropertiesDTOImpl();
	}

	public FindShareableDTO createFindShareableDTO() {
		return new FindShareableDTOImpl();
	}

	public FindShareablesDTO createFindShareablesDTO() {
		return new FindShareablesDTOImpl();
	}

	public IgnoreReasonDTO createIgnoreReasonDTO() {
		return new IgnoreReasonDTOImpl();
	}

	public LineDelimiterErrorDTO createLineDelimiterErrorDTO() {
		return new LineDelimiterErrorDTOImpl();
	}

	public MagicDTO createMagicDTO() {
		return new MagicDTOImpl();
	}

	public OSPathsResultDTO createOSPathsResultDTO() {
		return new OSPathsResultDTOImpl();
	}

	public RelatedArtifactsDTO createRelatedArtifactsDTO() {
		return new RelatedArtifactsDTOImpl();
	}

	public ResourcePropertiesDTO createResourcePropertiesDTO() {
		return new ResourcePropertiesDTOImpl();
	}

	public ResourcePropertyChangeResultDTO createResourcePropertyChangeResultDTO() {
		return new ResourcePropertyChangeResultDTOImpl();
	}

	public ResourcesDTO createResourcesDTO() {
		return new ResourcesDTOImpl();
	}

	public SandboxPathsResultDTO createSandboxPathsResultDTO() {
		return new SandboxPathsResultDTOImpl();
	}

	/**
	 * getEPackage() is null until the factory is attached to a package, and create would then fail
	 * with a NullPointerException at its first getter call.
	 */
	public FilesystemRestClientDTOresourcePackage getFilesystemRestClientDTOresourcePackage() {
		return (FilesystemRestClientDTOresourcePackage) getEPackage();
	}
}
