/*
 * Answers migration questions about model namespaces: the model version currently registered for a
 * namespace, the version of the exported data being imported, and the namespace URI that replaces
 * an old one. activate builds the handler dispatcher, the phase holder and the metadata map, and
 * deactivate sets them back to null, so the other methods depend on activate having run first.
 * Exported versions come from a registered migration handler first and from the imported
 * repository metadata second.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.IMigrationPhase;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.Map;

/**
 * This Service expose information that is required during migration, including: versions and URI's of namespaces that
 * are registered via a migration handler.
 */
public class MigrationInfoService extends AbstractService implements IMigrationInfoService, IInternalMigrationInfoService {

    private static final String NAMESPACE_URI_MUST_NOT_BE_NULL = "AbstractMigrationService.NamespaceURIMustNotBeNull"; //$NON-NLS-1$
    private static final String HANDLER_NOT_REGISTERED = "AbstractMigrationService.HandlerNotRegistered"; //$NON-NLS-1$

    
    private MigrationHandlerDispatcher migrationHandlerDispatcher;
    private MigrationPhase migrationPhase;
    // This map contains the metadata from the importing repository
    private Map<String, String> repositoryMetadataMap;

    protected void activate() {
        super.activate();
        migrationHandlerDispatcher = new MigrationHandlerDispatcher();
        migrationPhase = new MigrationPhase();

        // The metadata map starts empty; setRepositoryMetadata fills it with the importing
        // repository's entries.
        repositoryMetadataMap = new HashMap<String, String>(1);
    }

    protected void deactivate() {
        migrationHandlerDispatcher = null;
        migrationPhase = null;
        repositoryMetadataMap = null;
        
        super.deactivate();
    }

    /**
     * Only a null URI throws; a namespace that is not a registered component yields null, so
     * callers must handle a null version.
     */
    public String getCurrentModelVersion(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(Messages.getServerString(NAMESPACE_URI_MUST_NOT_BE_NULL));
        }

        boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(namespaceURI);
        if (isValidComponent) {
            return ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
        }
        
        // Not a registered component: no current version
        return null;
    }

    /**
     * A registered migration handler's exported-data version wins. Without a handler, the
     * importing repository's metadata is consulted. Only when that also has no entry for the
     * namespace is an IllegalArgumentException thrown, with the namespace bound into the message.
     */
    public String getExportedModelVersion(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(Messages.getServerString(NAMESPACE_URI_MUST_NOT_BE_NULL));
        }

        IMigrationHandler handler = getMigrationHandlerDispatcher().getMigrationHandler(namespaceURI);
        if (handler == null) {
            // Without a handler, fall back to the version recorded in the repository metadata
            if(getRepositoryMetadata() != null) {
                String exported = getRepositoryMetadata().get(namespaceURI);
                if(exported != null)
                    return exported;
            }
            
            String pattern = Messages.getServerString(HANDLER_NOT_REGISTERED);
            String message = NLS.bind(pattern, namespaceURI);
            throw new IllegalArgumentException(message);
        }
        return handler.getVersionOfExportedData();
    }

    @Override
    public String getNewNamespaceURI(String oldNamespaceURI) {
        return getMigrationHandlerDispatcher().getNewNamespaceURI(oldNamespaceURI);
    }

    public IMigrationPhase getPhase() {
        return this.migrationPhase;
    }

    public void setPhase(String phase) {
        this.migrationPhase.setPhase(phase);
    }

    @Override
    public void setRepositoryMetadata(Map repositoryMetada) {
        if(repositoryMetada != null) {
            this.repositoryMetadataMap.clear();
            this.repositoryMetadataMap.putAll(repositoryMetada);
        }
    }
    
    private Map<String, String> getRepositoryMetadata() {
        return repositoryMetadataMap;
    }

    public MigrationHandlerDispatcher getMigrationHandlerDispatcher() {
        return migrationHandlerDispatcher;
    }
}
