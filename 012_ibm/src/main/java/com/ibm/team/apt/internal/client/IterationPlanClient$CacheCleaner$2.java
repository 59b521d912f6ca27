/*
 * An invalidation strategy that keeps a cached entry only while the shared project-area flag is
 * still true and the entry's state equals the registry's current state.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;

class IterationPlanClient$CacheCleaner$2 implements ConfigurationElementCache.IInvalidationStrategy {
    final IterationPlanClient.CacheCleaner this$1;
    private final boolean[] val$projectAreaValid;
    private final StaticConfigurationDataRegistry val$registry;

    IterationPlanClient$CacheCleaner$2(final IterationPlanClient.CacheCleaner cacheCleaner, final boolean[] projectAreaValid, final StaticConfigurationDataRegistry staticConfigurationDataRegistry) {
        this.this$1 = cacheCleaner;
        this.val$projectAreaValid = projectAreaValid;
        this.val$registry = staticConfigurationDataRegistry;
    }

    public boolean validate(final Object cachedState) {
        // Reads the same array that the state-matching strategy clears. Once any of those checks
        // has failed, every entry is rejected here, whatever its state.
        if (!this.val$projectAreaValid[0] || !this.val$registry.getState().equals(cachedState)) {
            return false;
        }
        return true;
    }
}
