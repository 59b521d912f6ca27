/*
 * Implements the z/OS version definition client by handing every call except deleteQueryCache to
 * an ISystemDefinitionClient fetched from ClientFactory for the context's repository;
 * deleteQueryCache goes to the system definition service interface instead. The only state kept is
 * the client library context given at construction. Loading a version adds a pass that looks up
 * the function definition behind each FMID item and keeps only items whose function loads; a
 * lookup that throws prints a message and marks the version as needing a save. The list methods
 * first fetch z/OS handles of one type, then load each definition in turn.
 */
package com.ibm.team.enterprise.internal.zos.systemdefinition.client;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.IVersionDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.client.IVersionDefinitionClient;
import com.ibm.team.enterprise.zos.systemdefinition.client.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingFunction;
import com.ibm.team.enterprise.zos.systemdefinition.common.IPackagingVersion;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class VersionDefinitionClient extends EventSource implements IVersionDefinitionClient {

    /**
     * Set once at construction; it supplies the repository for every client lookup and the service
     * interface used by deleteQueryCache.
     */
    private final IClientLibraryContext context;

    public VersionDefinitionClient(IClientLibraryContext context) {
        this.context = context;
    }

    protected IClientLibraryContext getContext() {
        return context;
    }

    protected ITeamRepository getRepository() {
        return context.teamRepository();
    }

    protected <T> T getService(Class<T> clazz) {
        // The cast is unchecked because of erasure, so a service of the wrong type shows up as a
        // ClassCastException where the caller uses the result, not here.
        return (T) getContext().getServiceInterface(clazz);
    }

    /**
     * Client api for system definition service
     */

    @Override
    public void deleteQueryCache(String type) {
        // Uses the service interface directly rather than the system definition client that the
        // other methods go through.
        getService(ISystemDefinitionService.class).deleteQueryCache(type);
    }

    @Override
	public String deleteVersionDefinition(UUID versionDefinitionUuid, UUID projectAreaUuid) throws TeamRepositoryException {
        // Each call does a fresh ClientFactory lookup; no client is cached in this class.
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
		return client.deleteVersionDefinition(versionDefinitionUuid, projectAreaUuid);
    }

    @Override
    public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaUUID, Platform platform,
            String type, boolean includeArchive, String ifModifiedSince) throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        return client.getAllSystemDefinitionHandles(projectAreaUUID, platform, type, includeArchive, ifModifiedSince);
    }

    @Override
    public List<ISystemDefinitionHandle> getAllSystemDefinitionHandles(UUID projectAreaUUID, Platform platform,
            String type, String ifModifiedSince) throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        return client.getAllSystemDefinitionHandles(projectAreaUUID, platform, type, ifModifiedSince);
    }

    @Override
    public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid, IProgressMonitor monitor)
            throws TeamRepositoryException {
    	// Same as the overload below with a null revision.
    	return getFunctionDefinition(functionDefinitionUuid, null, monitor);
    }

    @Override
    public IFunctionDefinition getFunctionDefinition(UUID functionDefinitionUuid, String revision, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        return client.getFunctionDefinition(functionDefinitionUuid, revision, monitor);
    }

    @Override
    public List<IPackagingFunction> getFunctionDefinitions(UUID projectAreaUUID, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        // Fetches only z/OS handles of type functiondefinition, excluding archived ones (false)
        // and applying no modified-since filter (null).
        List<ISystemDefinitionHandle> systemDefinitionHandles = client.getAllSystemDefinitionHandles(projectAreaUUID, Platform.zos,
                "functiondefinition", false, null);
        List<IPackagingFunction> functionDefinitions = new ArrayList<IPackagingFunction>();
        // One lookup per handle, so an empty handle list gives an empty result; the cast throws
        // ClassCastException if a loaded definition is not an IPackagingFunction.
        for (ISystemDefinitionHandle systemDefinitionHandle : systemDefinitionHandles) {
        	functionDefinitions.add((IPackagingFunction) client.getFunctionDefinition(systemDefinitionHandle.getUuid(), monitor));
        }
        return functionDefinitions;
    }

    @Override
    public ISystemDefinitionHandle getSystemDefinitionHandle(UUID definitionUUID, String type)
            throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        return client.getSystemDefinitionHandle(definitionUUID, type);
    }

    @Override
    public IVersionDefinition getVersionDefinition(UUID versionDefinitionUuid, IProgressMonitor monitor)
            throws TeamRepositoryException {
    	return getVersionDefinition(versionDefinitionUuid, null, monitor);
    }

    @Override
    public IVersionDefinition getVersionDefinition(UUID versionDefinitionUuid, String revision, IProgressMonitor monitor)
            throws TeamRepositoryException {
        /*
         * Get VersionDefinition
         */
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        IVersionDefinition versionDefinition = client.getVersionDefinition(versionDefinitionUuid, monitor);

       	// A null result or a version that is not an IPackagingVersion fails this test and is
       	// returned unchanged, with no item pruning.
       	if (versionDefinition instanceof IPackagingVersion) {
       	IPackagingVersion packagingVersion = (IPackagingVersion)versionDefinition;
       	if (packagingVersion.hasPackagingFmidItems()) {
       		// A deleted function can still be referenced by an FmidItem in a version.
       		// Drop such references.
       		List<IPackagingFmidItem> packagingFmidItems = new ArrayList<IPackagingFmidItem>();
       		// Example: item A has a function UUID that loads, item B has no function UUID, item
       		// C's lookup throws; only A is kept, saveRequired becomes true because of C, and B is
       		// dropped without a message.
       		for (IPackagingFmidItem packagingFmidItem : packagingVersion.getPackagingFmidItems()) {
       			if (packagingFmidItem.hasFunctionUuid()) {
       				IFunctionDefinition functionDefinition = null;
       				try {
       					// Uses a NullProgressMonitor, so these per-item lookups report nothing to
       					// the caller's monitor; the stored function UUID string is parsed with
       					// UUID.valueOf.
       					functionDefinition = client.getFunctionDefinition(UUID.valueOf(packagingFmidItem.getFunctionUuid()), new NullProgressMonitor());
       					// A null result drops the item without setting saveRequired; only a thrown
       					// exception sets it.
       					if (functionDefinition != null) {
                            /*
                             * Set the function information in the packaging fmid item
                             */
       						packagingFmidItem.setFunction((IPackagingFunction) functionDefinition);
       						packagingFmidItems.add(packagingFmidItem);
       					}
       				}
       				catch (TeamRepositoryException e) {
       					/*
       	 				 * Remove stale reference and provide message.
       	 				 */
       					System.out.println(NLS.bind(Messages.CLIENT_GETVERSIONDEFINITION_REMOVING_DELETED_FUNCTION, e.toString(),
       							packagingFmidItem.getFunctionUuid(), packagingVersion.getName()));
       					// Only flags the version; nothing in this method saves it.
       					packagingVersion.setSaveRequired(true);
       				}
       			}
       		}
       		// The list is changed only after the loop, so it is not modified while being iterated;
       		// the kept items replace its old contents in their original order.
       		packagingVersion.getPackagingFmidItems().clear();
       		packagingVersion.getPackagingFmidItems().addAll(packagingFmidItems);
       	}
       	}
       	return versionDefinition;
    }

    @Override
    public List<IPackagingVersion> getVersionDefinitions(UUID projectAreaUUID, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        // Same handle query as getFunctionDefinitions, but for type versiondefinition.
        List<ISystemDefinitionHandle> systemDefinitionHandles = client.getAllSystemDefinitionHandles(projectAreaUUID, Platform.zos,
                "versiondefinition", false, null);
        List<IPackagingVersion> versionDefinitions = new ArrayList<IPackagingVersion>();
        for (ISystemDefinitionHandle systemDefinitionHandle : systemDefinitionHandles) {
        	// Loads through the system definition client directly, so the FMID item pruning in
        	// getVersionDefinition above is not applied to these results.
        	versionDefinitions.add((IPackagingVersion) client.getVersionDefinition(systemDefinitionHandle.getUuid(), monitor));
        }
        return versionDefinitions;
    }

    @Override
    public String saveSystemDefinition(ISystemDefinition systemDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(getRepository());
        return client.saveSystemDefinition(systemDefinition, monitor);
    }
}
