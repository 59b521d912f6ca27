/*
 * Declares the operations a caller uses to list, load, save and delete z/OS system definitions,
 * mainly version and function definitions, and to clear a query cache by type. Callers obtain an
 * implementation through VersionClientFactory, which asks the team repository for the client
 * library of this interface type. The shown implementation is VersionDefinitionClient, which
 * VersionDefinitionClientFactory creates from a client library context. Every operation except
 * deleteQueryCache declares TeamRepositoryException.
 */
package com.ibm.team.enterprise.zos.systemdefinition.client;

import com.ibm.team.enterprise.systemdefinition.common.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.IVersionDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingFunction;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingVersion;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to the items in the Repository warehouse for Packaging and Delivery.
 *
 */
public interface IVersionDefinitionClient {
    
    public void deleteQueryCache(String type);
    
	public String deleteVersionDefinition(UUID versionDefinitionUuid, UUID projectAreaUuid) throws TeamRepositoryException;
		    
	/**
	 * The includeArchive flag is the only difference from the four-argument overload below.
	 */
	public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaUUID,
	            Platform platform, String type, boolean includeArchive, String ifModifiedSince) throws TeamRepositoryException;

    public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaUUID,
    		Platform platform, String type, String ifModifiedSince) throws TeamRepositoryException;
    
    /**
     * In VersionDefinitionClient this two-argument form is the three-argument form with a null
     * revision.
     */
    public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid, IProgressMonitor monitor)
            throws TeamRepositoryException;

    public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid, String revision, IProgressMonitor monitor)
            throws TeamRepositoryException;

    public List<IPackagingFunction> getFunctionDefinitions(UUID projectAreaUUID, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    public ISystemDefinitionHandle getSystemDefinitionHandle(UUID definitionUUID, String type)
            throws TeamRepositoryException;

    /**
     * In VersionDefinitionClient a packaging version comes back with the FMID items whose function
     * cannot be loaded removed.
     */
    public IVersionDefinition getVersionDefinition(UUID definitionUUID, IProgressMonitor monitor)
            throws TeamRepositoryException;

    public IVersionDefinition getVersionDefinition(UUID definitionUUID, String revision, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * In VersionDefinitionClient these cover only non-archived z/OS version definitions, loaded
     * one at a time.
     */
    public List<IPackagingVersion> getVersionDefinitions(UUID projectAreaUUID, IProgressMonitor monitor)
            throws TeamRepositoryException;
    
    public String saveSystemDefinition(ISystemDefinition systemDefinition, IProgressMonitor monitor)
    throws TeamRepositoryException;
}
