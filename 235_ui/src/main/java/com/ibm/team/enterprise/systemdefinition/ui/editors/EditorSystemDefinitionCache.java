/*
 * Caches system definitions fetched from one repository, keyed by UUID, so that an editor can
 * fetch each definition at most once until the cache is cleared. Each typed getter calls
 * getSystemDefinition with a fixed type key. That method checks the map first and, on a miss,
 * picks the matching client fetch by that key. Successful results are stored, and clear() empties
 * the map so that later lookups go back to the client.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.IVersionDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class EditorSystemDefinitionCache implements ISystemDefinitionCache {
    
    private final ITeamRepository fRepository;
    
    /**
     * Stays null until the first lookup creates it, so clear() must tolerate a null map. Entries
     * are keyed by UUID alone, not by type.
     */
    private HashMap<UUID, ISystemDefinition> fEditorCache;
    public EditorSystemDefinitionCache(ITeamRepository repository) {
        this.fRepository = repository;
    }

    /**
     * The type key is matched ignoring case. A cache hit returns the stored object whatever type
     * is passed, so a UUID first loaded as a translator comes back as that translator even if
     * later asked for under "searchpath". The type must be non-null, because the first comparison
     * calls equalsIgnoreCase on it.
     */
    public ISystemDefinition getSystemDefinition(UUID definitionUUID, String type, IProgressMonitor monitor) throws TeamRepositoryException {
        
        if (fEditorCache == null) {
            fEditorCache = new HashMap<UUID, ISystemDefinition>();
        }
        
        Object o = fEditorCache.get(definitionUUID);
        if (o == null) {
            // A client is looked up from the factory only on a cache miss.
            ISystemDefinitionClient client = ClientFactory.getSystemDefinitionClient(fRepository);
            if (type.equalsIgnoreCase("resourcedefinition") ||
                type.equalsIgnoreCase("resourcedefinition") ) {
                o = client.getResourceDefinition(definitionUUID, monitor);
            } else if (type.equalsIgnoreCase("languagedefinition")) {
                o = client.getLanguageDefinition(definitionUUID, monitor);
            } else if (type.equalsIgnoreCase("translator")) {
                o = client.getTranslator(definitionUUID, monitor);
            } else if ("searchpath".equalsIgnoreCase(type)) {
                o = client.getSearchPath(definitionUUID, monitor);
            } else if ("functiondefinition".equalsIgnoreCase(type)) {
                o = client.getFunctionDefinition(definitionUUID, monitor);
            } else if ("versiondefinition".equalsIgnoreCase(type)) {
                o = client.getVersionDefinition(definitionUUID, monitor);
            } else {
                // An unrecognised type key yields null and leaves the cache untouched.
                o = null;
            }
            // Null results are not stored, so a later call for the same UUID asks the client
            // again.
            if (o != null) {
                fEditorCache.put(definitionUUID, (ISystemDefinition)o);
            }
        }
        // The cast is unchecked here, and each typed getter narrows the result again with its own
        // cast.
        return (ISystemDefinition) o;
    }

    public IResourceDefinition getResourceDefinition(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IResourceDefinition) getSystemDefinition(definitionUUID, "resourcedefinition", monitor);
    }
    
    public IDataSetDefinition getDataSetDefinition(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        // Dataset definitions use the "resourcedefinition" key, so they share cache entries with
        // getResourceDefinition. The cast throws ClassCastException if the stored object is not an
        // IDataSetDefinition.
        return (IDataSetDefinition) getSystemDefinition(definitionUUID, "resourcedefinition", monitor);
    }

    public ILanguageDefinition getLanguageDefinition(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ILanguageDefinition) getSystemDefinition(definitionUUID, "languagedefinition", monitor);
    }

    @Override
    public ITranslator getTranslator(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ITranslator) getSystemDefinition(definitionUUID, "translator", monitor);
    }

    public ISearchPath getSearchPath(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ISearchPath) getSystemDefinition(definitionUUID, "searchpath", monitor);
    }
    
    public IFunctionDefinition getFunctionDefinition(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IFunctionDefinition) getSystemDefinition(definitionUUID, "functiondefinition", monitor);
    }

    public IVersionDefinition getVersionDefinition(UUID definitionUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IVersionDefinition) getSystemDefinition(definitionUUID, "versiondefinition", monitor);
    }

    /**
     * Drops all cached entries but keeps the map, so the next lookup for any UUID goes to the
     * client. If nothing has been looked up yet, it does nothing.
     */
    public void clear() {
        if (fEditorCache != null)
            fEditorCache.clear();
    }

}
