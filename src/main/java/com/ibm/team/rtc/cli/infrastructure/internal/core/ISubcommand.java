package com.ibm.team.rtc.cli.infrastructure.internal.core;

/**
 * The ISubcommand interface describes the functionality a subcommand must make available in order to be executed.
 */
public interface ISubcommand {

    /**
     * The main() method equivalent. Call this method to get a subcommand to get up and running from an IClientConfiguration 
     * 
     * @param config The IClientConfiguration which this ISubcommand instance was loaded under
     * @return int which represents a status indicator name defined in the Constants.java
     * @throws CLIClientException
     */
    @SuppressWarnings("javadoc")
    public int run(IClientConfiguration config) throws CLIClientException;
}
