package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.ui.EditorSystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Base class for composite controls that share access to an
 * {@link ISystemDefinitionCache}. If no cache is given, a new
 * {@link EditorSystemDefinitionCache} is created for the repository.
 */
public abstract class AbstractCompositeSystemDefinitionControl {
    protected ISystemDefinitionCache fSystemDefinitionCache;
    
    /**
     * Package-private, so only subclasses in this package can be built. A null cache gives each
     * control its own new cache for the repository. A non-null one is kept and shared with the
     * caller.
     */
    AbstractCompositeSystemDefinitionControl(ITeamRepository repository, ISystemDefinitionCache systemDefinitionCache) {
        if (systemDefinitionCache != null)
            fSystemDefinitionCache = systemDefinitionCache;
        else
            fSystemDefinitionCache = new EditorSystemDefinitionCache(repository); 
    }
    
    /**
     * @return The system definition cache used by this control
     */
    protected ISystemDefinitionCache getSystemDefinitionCache() {
        return fSystemDefinitionCache;
    }
    
    public void dispose() {
        // Clears whichever cache is held, whether it was passed in or created here.
        if (fSystemDefinitionCache != null) {
            fSystemDefinitionCache.clear();
        }
    }
}
