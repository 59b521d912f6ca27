/*
 * Repairs missing item types by reading the repository component's EMF package and model version,
 * passing that version as a one-entry metadata map to the migration handler dispatcher, and then
 * calling repairMissingItemTypes on the handler registered for the repository URI. Lookups go
 * through services obtained from the inherited getService.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationInfoService;
import com.ibm.team.repository.migration.internal.service.MigrationHandlerDispatcher;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

/**
 * Repair missing item types in the repository, using the migration handler
 * of the repository component.
 */
public class RepairMissingItemTypesCommand extends LocalRepositoryCommand {

    private static final String REPO_URI = "com.ibm.team.repository";

    @Override
    protected int execute() throws TeamRepositoryException {
        Map<String, String> repoComponentMetadata = getRepoComponentMetadata();
        IInternalMigrationInfoService internalMigrationInfoService = getInternalMigrationInfoService();
        MigrationHandlerDispatcher dispatcher = internalMigrationInfoService.getMigrationHandlerDispatcher();
        // Initialization must come before getMigrationHandler, because the handlers are set up
        // from this metadata, which holds only the repository component's version.
        dispatcher.initializeMigrationHandlers(repoComponentMetadata);
        IMigrationHandler repoMigrationHandler = dispatcher.getMigrationHandler(REPO_URI);
        repoMigrationHandler.repairMissingItemTypes();
        // Zero is returned once the repair call comes back; exceptions propagate instead.
        return 0;
    }

    private Map<String, String> getRepoComponentMetadata() {
        IComponentService componentService = getComponentService();
        EPackage repoPackage = componentService.getPackage(REPO_URI);
        // A missing package or model version stops the command with IllegalStateException before
        // any migration service is fetched.
        if (repoPackage == null) {
            throw new IllegalStateException("Did not find repository component package.");
        }
        String modelVersionString = componentService.getModelVersion(repoPackage);
        if (modelVersionString == null) {
            throw new IllegalStateException("Did not find model version for repository component package");
        }
        // Capacity 1 fits the single entry, keyed by the same URI later used to fetch the handler.
        Map<String, String> repoComponentMetadata = new HashMap<String, String>(1);
        repoComponentMetadata.put(REPO_URI, modelVersionString);
        return repoComponentMetadata;
    }

    private IComponentService getComponentService() {
        return getService(IComponentService.class);
    }

    private IInternalMigrationInfoService getInternalMigrationInfoService() {
        return getService(IInternalMigrationInfoService.class);
    }
}
