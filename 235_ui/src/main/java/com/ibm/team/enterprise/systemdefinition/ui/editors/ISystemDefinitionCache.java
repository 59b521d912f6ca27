package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides a way for system definition component editors to share already-loaded component definitions.
 */
public interface ISystemDefinitionCache {

    /**
     * Attempts to get a definition from the local cache, and loads the component from the server if it's not
     * currently available.  Implicitly, if this method is called and no cached version is available then the
     * returned component will be added to the cache.
     *
     * @param resourceID the id of the resource definition
     * @param monitor the progress monitor
     * @return the retrieved or cached definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public IResourceDefinition getResourceDefinition(UUID resourceID, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Attempts to get a definition from the local cache, and loads the component from the server if it's not
     * currently available.  Implicitly, if this method is called and no cached version is available then the
     * returned component will be added to the cache.
     *
     * @param resourceID the id of the dataset definition
     * @param monitor the progress monitor
     * @return the retrieved or cached definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public IDataSetDefinition getDataSetDefinition(UUID resourceID, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Attempts to get a definition from the local cache, and loads the component from the server if it's not
     * currently available.  Implicitly, if this method is called and no cached version is available then the
     * returned component will be added to the cache.
     *
     * @param resourceID the id of the language definition
     * @param monitor the progress monitor
     * @return the retrieved or cached definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public ILanguageDefinition getLanguageDefinition(UUID resourceID, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Attempts to get a definition from the local cache, and loads the component from the server if it's not
     * currently available.  Implicitly, if this method is called and no cached version is available then the
     * returned component will be added to the cache.
     *
     * @param resourceID the id of the translator definition
     * @param monitor the progress monitor
     * @return the retrieved or cached definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public ITranslator getTranslator(UUID resourceID, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Attempts to get a definition from the local cache, and loads the component from the server if it's not
     * currently available.  Implicitly, if this method is called and no cached version is available then the
     * returned component will be added to the cache.
     *
     * @param resourceID the id of the search path definition
     * @param monitor the progress monitor
     * @return the retrieved or cached definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public ISearchPath getSearchPath(UUID resourceID, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Gets a system definition for the given id and region.
     *
     * @param resourceID the id of the system definition
     * @param region the name of the region to get
     * @param monitor the progress monitor
     * @return the system definition
     * @throws com.ibm.team.repository.common.TeamRepositoryException
     */
    public ISystemDefinition getSystemDefinition(UUID resourceID, String region, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Clears the cache of all saved component definitions.
     */
    public void clear();
}
