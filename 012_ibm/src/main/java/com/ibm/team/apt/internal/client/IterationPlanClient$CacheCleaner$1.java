/*
 * An invalidation strategy that keeps a cached entry only when its state equals a captured
 * non-null state. Each result is also folded into a one-element flag array that it shares with
 * other strategies.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;

class IterationPlanClient$CacheCleaner$1 implements ConfigurationElementCache.IInvalidationStrategy {
    final IterationPlanClient.CacheCleaner this$1;
    private final Object val$state;
    private final boolean[] val$projectAreaValid;

    IterationPlanClient$CacheCleaner$1(final IterationPlanClient.CacheCleaner cacheCleaner, final Object state, final boolean[] projectAreaValid) {
        this.this$1 = cacheCleaner;
        this.val$state = state;
        this.val$projectAreaValid = projectAreaValid;
    }

    public boolean validate(final Object cachedState) {
        final boolean valid = this.val$state != null && this.val$state.equals(cachedState);
        // AND-ing means one failed check clears the flag for good, and later matches cannot set it
        // again.
        this.val$projectAreaValid[0] &= valid;
        return valid;
    }
}
