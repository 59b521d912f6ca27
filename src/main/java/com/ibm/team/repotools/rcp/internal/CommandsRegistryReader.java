/*
 * Provides one shared commands-registry reader, created when the class loads, bound to this
 * plug-in's commands extension point.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repotools.command.registry.GenericCommandsRegistryReader;
import com.ibm.team.repotools.command.registry.ICommandsRegistryReader;

public class CommandsRegistryReader {
    private static final String EXTENSION_POINT_ID = "commands";//$NON-NLS-1$
    private static final String PLUGIN_ID = "com.ibm.team.repotools.rcp"; //$NON-NLS-1$

    /**
     * Static and final, so every caller shares this one reader.
     */
    public static final ICommandsRegistryReader INSTANCE = new GenericCommandsRegistryReader(PLUGIN_ID, EXTENSION_POINT_ID);
}
