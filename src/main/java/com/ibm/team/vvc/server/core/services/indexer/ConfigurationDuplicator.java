/*
 * Initializes a target configuration as a copy of a source configuration: it waits for queued
 * updaters working on the source, then reuses the source's selects and its stored checksum. The
 * queue of earlier updaters must be set through setPreviousUpdaters, which
 * ConfigurationManager.run does before submitting the task.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;

import java.math.BigInteger;
import java.util.List;
import java.util.Queue;

public class ConfigurationDuplicator extends AbstractConfigurationInitializer {
    private final String source;
    private Queue<IUpdater> previousUpdaters;

    public ConfigurationDuplicator(String source, String target, boolean mutableConfiguration) {
        // Always records the target as uninitialized and uses INIT, so completion is reported as
        // COMPLETED.
        super(target, mutableConfiguration, true, Mode.INIT);
        this.source = source;
    }

    @Override
    protected void waitForDependenciesUpdates() {
        // Passes only the source as the waiter, so it blocks solely on earlier, unfinished
        // updaters for the source configuration.
        ConfigurationManager.waitForUpdates(previousUpdaters, source);
    }

    @Override
    protected List<String> findMappings() {
        final ConfigurationResourceService confService = RequestContext.SYSTEM_CONTEXT.getService(ConfigurationResourceService.class);
        return confService.getSelects(source);
    }

    @Override
    protected BigInteger getChecksum(List<String> mappings) {
        final ConfigurationResourceService confService = RequestContext.SYSTEM_CONTEXT.getService(ConfigurationResourceService.class);
        return confService.getInfo(source).checksum;
    }

    @Override
    public void setPreviousUpdaters(Queue<IUpdater> previousUpdaters) {
        this.previousUpdaters = previousUpdaters;
    }
}
