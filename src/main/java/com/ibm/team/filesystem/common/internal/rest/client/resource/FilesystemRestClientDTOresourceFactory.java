/*
 * Declares the EMF factory for the resource DTOs: one create method per DTO interface of the
 * resource package, plus access to that package, whose EClasses describe what the factory makes.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourceFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the resource DTOs.
 */
public interface FilesystemRestClientDTOresourceFactory extends EFactory {

	/**
	 * Built by the implementation's init() when this field is first read, and as a static final
	 * field it is the one factory instance shared by every caller.
	 */
	public static final FilesystemRestClientDTOresourceFactory eINSTANCE = FilesystemRestClientDTOresourceFactoryImpl.init();

	/**
	 * Each create method returns an object of the named DTO interface.
	 */
	public ChangeSummaryDTO createChangeSummaryDTO();

	public CheckinPolicyDTO createCheckinPolicyDTO();

	public ContentTransferDTO createContentTransferDTO();

	public CustomAttributesDTO createCustomAttributesDTO();

	public EclipseWorkspacePathsResultDTO createEclipseWorkspacePathsResultDTO();

	public EncodingErrorDTO createEncodingErrorDTO();

	public FileLinkTypeDTO createFileLinkTypeDTO();

	public FilePropertiesDTO createFilePropertiesDTO();

	public FindShareableDTO createFindShareableDTO();

	public FindShareablesDTO createFindShareablesDTO();

	public IgnoreReasonDTO createIgnoreReasonDTO();

	public LineDelimiterErrorDTO createLineDelimiterErrorDTO();

	public MagicDTO createMagicDTO();

	public OSPathsResultDTO createOSPathsResultDTO();

	public RelatedArtifactsDTO createRelatedArtifactsDTO();

	public ResourcePropertiesDTO createResourcePropertiesDTO();

	public ResourcePropertyChangeResultDTO createResourcePropertyChangeResultDTO();

	public ResourcesDTO createResourcesDTO();

	public SandboxPathsResultDTO createSandboxPathsResultDTO();

	/**
	 * Returns the package whose EClasses and features describe the DTOs created here.
	 */
	public FilesystemRestClientDTOresourcePackage getFilesystemRestClientDTOresourcePackage();
}
