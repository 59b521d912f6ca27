/*
 * Builds a ModelMutator from the lock, item cache and event manager; the cache must be an
 * ItemCache because the constructor casts it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.repository.client.util.EventSource;

public class ModelMutatorFactory {

    public static IModelMutator create(EventSource parent, IItemCache cache, EventManager eventManager) {
        return new ModelMutator(parent, cache, eventManager);
    }
}
