package com.ibm.team.rtc.cli.infrastructure.internal.core;

/**
 * Base class for subcommands.
 */
public abstract class AbstractSubcommand implements ISubcommand {


}
