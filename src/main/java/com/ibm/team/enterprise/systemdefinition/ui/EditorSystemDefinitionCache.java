/*
 * Caches complete system definitions fetched from one team repository, keyed by item handle, so
 * repeated editor lookups avoid going back to the repository. The single and list lookups create
 * the map lazily, serve hits from it, and fetch misses through the system definition model client
 * for the stored repository. clear empties the map but keeps it.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EditorSystemDefinitionCache implements ISystemDefinitionCache {
    
    private ITeamRepository fRepository;
    /**
     * Null until the first lookup creates it, which is why clear checks for null first.
     */
    private ItemHandleAwareHashMap fEditorCache;
    
    public EditorSystemDefinitionCache(ITeamRepository repository) {
        fRepository = repository;
    }
    
    @Override
    public ISystemDefinition getSystemDefinition(final ISystemDefinitionHandle handle, final IProgressMonitor monitor) throws TeamRepositoryException {
        if (fEditorCache == null) {
            fEditorCache = new ItemHandleAwareHashMap();
        }
        
        ISystemDefinition definition = (ISystemDefinition) fEditorCache.get(handle);
        // On a miss the complete definition is fetched; a null result is not stored, so the next
        // call for that handle asks the repository again.
        if (definition == null) {
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fRepository);
            definition = client.fetchSystemDefinitionComplete(handle, true, monitor);
    
            if (definition != null) {
                fEditorCache.put(handle, definition);
            }
        }

        return definition;
    }
    
    @Override
    public void clear() {
        if (fEditorCache != null) {
            fEditorCache.clear();
        }
    }
    
    @Override
    public List<ISystemDefinition> getSystemDefinitions(final List<ISystemDefinitionHandle> handles, final IProgressMonitor monitor) throws TeamRepositoryException {
        if (fEditorCache == null) {
            fEditorCache = new ItemHandleAwareHashMap();
        }
        
        List<ISystemDefinition> result = new ArrayList<ISystemDefinition>();
        List<ISystemDefinitionHandle> toFetch = new ArrayList<ISystemDefinitionHandle>();
        // Splits the handles into hits, added to the result now, and misses, which are fetched
        // together in one call below.
        for (int i=0;i<handles.size();i++) {
            ISystemDefinition definition = (ISystemDefinition) fEditorCache.get(handles.get(i));
            if (definition == null) {
                toFetch.add(handles.get(i));
            } else {
                result.add(definition);
            }
        }

        // Fetched definitions are appended after the hits, so the result order can differ from the
        // handle order; for handles A, B, C with only B cached, the result is B followed by the
        // fetched A and C.
        if (!toFetch.isEmpty()) {
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fRepository);
            List<ISystemDefinition> defs = client.fetchSystemDefinitionsComplete(toFetch, true, monitor);
            result.addAll(defs);
        }

        return result;
    }
}
