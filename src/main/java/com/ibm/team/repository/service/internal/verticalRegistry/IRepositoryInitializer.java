package com.ibm.team.repository.service.internal.verticalRegistry;

/**
 * The initializer a component's metadata provider names for a new repository. The files only
 * pass it along (IComponentMetadataProvider.getInitializer, IComponentMetadataProviderManagerService
 * .getInitializer); they call no member of it.
 */
public interface IRepositoryInitializer {
}
