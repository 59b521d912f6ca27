package com.ibm.team.repotools.command.registry;

import com.ibm.team.repository.common.util.IExtensionRegistryReader;

/**
 * Reader of the repository service's commands extension registry.
 * 
 */
public interface ICommandsRegistryReader extends IExtensionRegistryReader<ICommandElementDescriptor> {
    /**
     * Returns a generator of command usage messages.
     * 
     * @param application the application which uses the commands.
     * @param includeHidden pass <code>true</code> to include hidden commands
     * in the usage messages and <code>false</code> to omit them.
     * 
     * @return a generator of command usage messages.
     */
    ICommandUsageGenerator getCommandUsageGenerator(String application, boolean includeHidden);

    /**
     * Returns the descriptor of the command with the given name.
     * 
     * @param name the name of the command. Leading hyphens, if any, in the
     * command's name will be ignored.
     * 
     * @return the descriptor of the command with the given name. Will be
     * <code>null</code> if no such command exists.
     */
    ICommandElementDescriptor getDescriptor(final String name);
}
