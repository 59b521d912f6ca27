/*
 * An invalidation strategy that expires an entry whose cached state is a Long timestamp at least
 * one hour (3600000 ms) away from now. Any other state never expires.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;

class IterationPlanClient$CacheCleaner$3 implements ConfigurationElementCache.IInvalidationStrategy {
    final IterationPlanClient.CacheCleaner this$1;

    IterationPlanClient$CacheCleaner$3(final IterationPlanClient.CacheCleaner cacheCleaner) {
        this.this$1 = cacheCleaner;
    }

    public boolean validate(final Object cachedState) {
        // Math.abs expires future stamps too: a stamp two hours ahead gives 7200000 >= 3600000.
        if (cachedState instanceof Long && Math.abs((long)(Long)cachedState - System.currentTimeMillis()) >= 3600000L) {
            return false;
        }
        return true;
    }
}
