/*
 * Builds usage text for the registered commands and logs it. execute asks the overridable factory
 * for a generator, and by default that generator comes from the shared commands registry, keyed by
 * the application name and the includeHidden parameter.
 */
package com.ibm.team.repotools.rcp;

import com.ibm.team.repotools.command.registry.ICommandUsageGenerator;
import com.ibm.team.repotools.rcp.internal.CommandsRegistryReader;

public class HelpCommand extends AbstractCommand {

    private static final String INCLUDE_HIDDEN = "includeHidden";//$NON-NLS-1$
    private static final String REPOTOOLS = "repotools";//$NON-NLS-1$

    /**
     * This is the subclass hook. The default lives in the final method below so that an override
     * can still reach it.
     */
    protected ICommandUsageGenerator createCommandUsageGenerator() {
        return createDefaultCommandUsageGenerator();
    }

    protected final ICommandUsageGenerator createDefaultCommandUsageGenerator() {
        String applicationName = getApplicationName();
        // Hidden commands are left out unless the includeHidden parameter says otherwise, because
        // false is passed as the default.
        boolean includeHidden = getBooleanParameter(INCLUDE_HIDDEN, false);
        return CommandsRegistryReader.INSTANCE.getCommandUsageGenerator(applicationName, includeHidden);
    }

    @Override
    protected int execute() throws Exception {
        ICommandUsageGenerator generator = createCommandUsageGenerator();
        String usage = generator.generate();
        logUsage(usage);
        // Returns 0 once the usage is logged. An exception from the generator propagates instead.
        return 0;
    }

    protected String getApplicationName() {
        return REPOTOOLS;
    }

    protected void logUsage(String usage) {
        logInfo(usage);
    }
}
