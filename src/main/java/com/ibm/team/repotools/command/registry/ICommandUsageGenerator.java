package com.ibm.team.repotools.command.registry;

/**
 * Generator of command usage messages.
 * 
 */
public interface ICommandUsageGenerator {
    /**
     * Generates a command usage message.
     * 
     * @return a command usage message.
     */
    String generate();
}
