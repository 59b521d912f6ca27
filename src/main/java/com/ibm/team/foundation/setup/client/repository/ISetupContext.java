package com.ibm.team.foundation.setup.client.repository;

import com.ibm.team.foundation.setup.client.builder.IItemBuilderExtension;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.Collection;

/**
 * This interface serves to resolve predefined artifacts to actual repository items.
 */
public interface ISetupContext {
    /**
     * Returns the team repository this context resolves predefined artifacts against.
     * getClientLibrary documents its libraries as belonging to this repository, so a client
     * library and the repository taken from the same context refer to the same repository.
     */
    ITeamRepository getTeamRepository();

    /**
     * Returns a client library for this repository.
     * 
     * @param <T> the type of client library to return.
     * @param clientLibraryClass the class for the client library
     * @return the client library.
     */
    <T> T getClientLibrary(Class<T> clientLibraryClass);

    /**
     * Returns the actual artifact for the given predefined artifact.
     * 
     * @param <T> the type of the resolved object.
     * @param predefinedArtifact the predefined artifact.
     * @return the actual artifact associated with the given predefined artifact.
     */
    <T> T getArtifact(IPredefinedArtifact<T> predefinedArtifact);

    /**
     * Registers an artifact for the given predefined artifact.
     * 
     * @param <T> The type of the artifact which is predefined.
     * @param predefinedArtifact The predefined artifact to register the artifact for.
     * @param artifact The actual artifact to register.
     */
    <T> void registerArtifact(IPredefinedArtifact<T> predefinedArtifact, T artifact);

    /**
     * Registers multiple artifacts. The order of the artifacts corresponds to the order of the given predefined artifacts.
     * 
     * @param <T> The type of the artifact which is predefined.
     * @param predefinedArtifacts The predefined artifacts to register the artifacts for.
     * @param artifacts The actual artifacts to register.
     */
    <T> void registerArtifacts(Collection<? extends IPredefinedArtifact<T>> predefinedArtifacts, Collection<T> artifacts);

    /**
     * Creates a builder extension for an item builder.
     * 
     * @param <E> the type of extension to create.
     * @param <T> the type of item for which a builder extension shall be created.
     * @param extensionClass the class of extension to create.
     * @return an instance of the requested extension.
     */
    <E extends IItemBuilderExtension<T>, T extends IItem> E createBuilderExtension(Class<E> extensionClass);

    /**
     * Returns whether artifacts are created for TVT use.
     * 
     * @return true if artifacts are created for TVT use, false otherwise.
     */
    boolean createForTVTUse();
}
