/*
 * Builds the ModelMutator behind IModelMutator, passing parent, cache and event manager through
 * unchanged.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;

public class ModelMutatorFactory {
	public static IModelMutator create(Object parent, IItemCache cache, EventManager eventManager) {
		return new ModelMutator(parent, cache, eventManager);
	}
}
