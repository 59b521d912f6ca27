package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.Activator;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Configuration handed to a running subcommand. Call initialize before anything else, and call
 * deInitialize at the end so that end listeners run.
 */
public interface IClientConfiguration {
    /**
     * Both flags are computed once, when this interface is first initialized, so later changes to
     * debug options have no effect. Each flag is true only if the plugin is debugging and its
     * option equals "true", ignoring case.
     */
    public static final boolean DEBUG_TIMING = Activator.getDefault().isDebugging()
            && "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.rtc.cli.infrastructure/debug/timing")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Same rule as DEBUG_TIMING, but for the debug/output option.
     */
    public static final boolean DEBUG_OUTPUT = Activator.getDefault().isDebugging()
            && "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.rtc.cli.infrastructure/debug/output")); //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final String PROP_SHOW_ERRORS = "cli.show.own.errors";
    
    public static final String SCM_PROP_SHOW_ERRORS = "scm.show.own.errors";

    /**
     * Method is called when attempting to initialize a ClientConfiguration instance
     * 
     * Once that is completed the ClientConfiguration can be used to execute various commands
     * 
     * @param loader The SubcommandLoader that loaded the subcommand definitions
     * @param environment The IExecutionContext in which this current running instance (IClientConfiguration) is running in
     * @param context The IApplicationContext that this IClientConfiguration was invoked from
     * @param defn The ISubcommandDefinition which this Configuration is tied to
     * @param parents The list of parent Subcommand Definitions
     * @param args The primary arguments that where provided to invoke this Configuration
     * @param subargs The arguments provided at the subcommand invocation level
     * @throws CLIClientException
     */
    public abstract void initialize(final SubcommandLoader loader,
                                    final IExecutionContext environment,
                                    final IApplicationContext context,
                                    final ISubcommandDefinition defn,
                                    final List<ISubcommandDefinition> parents,
                                    final ICommandLine args,
                                    final ICommandLine subargs)
                                            throws CLIClientException;

    /**
     * Returns the SubcommandLoader that loaded the subcommand definitions
     * 
     * @return SubcommandLoader
     */
    public SubcommandLoader getSubcommandLoader();

    /**
     * Returns the ISubcommandDefinitions known to the loader of this configuration.
     * 
     * @return Collection<ISubcommandDefinition>
     */
    public Collection<ISubcommandDefinition> getSubcommandDefinitions();

    /**
     * Returns this ClientConfigurations ISubcommandDefinition which was used to invoke this instance
     * 
     * @return ISubcommandDefinition
     */
    public ISubcommandDefinition getSubcommandDefinition();

    /**
     * Returns the ICommandLine which defines the subargs used to invoke this instance
     * 
     * @return ICommandLine
     */
    public ICommandLine getSubcommandCommandLine();

    /**
     * Returns the ICommandLine which defines the primary arguments used to invoke this instance
     * 
     * @return ICommandLine
     */
    public ICommandLine getCommandLine();

    /**
     * Returns the current working directory for this instance
     * 
     * @return File
     */
    public File getCurrentWorkingDirectory();

    /**
     * Returns the IApplicationContext that this IClientConfiguration was invoked from
     * 
     * @return IApplicationContext
     */
    public IApplicationContext getApplicationContext();

    /**
     * Allows the caller to determine if the current ClientConfiguration is in an acceptable state to interact with the user. 
     * 
     * @return boolean
     */
    public boolean mayInteract();
    
    /**
     * Adds an IApplicationEndListener that will execute code at the very end of the life of an application's scope
     * 
     * @param listener IApplicationEndListener to attach. 
     */
    public void addApplicationEndListener(final IApplicationEndListener listener);

    /**
     * Call deInitialize at the end of the execution of the application
     */
    public void deInitialize();

    /**
     * Retrieves the list of parent ISubcommandDefinitions.
     * 
     * @return List<ISubcommandDefinition>
     */
    public List<ISubcommandDefinition> getParents();

    /**
     * Returns the IExecutionContext in which this current running instance (IClientConfiguration) is running in
     * @return IExecutionContext
     */
    public IExecutionContext getContext();
    
    /**
     * True when the invocation requests a dry run. ClientConfiguration also returns true when it
     * has no command line at all.
     */
    public boolean isDryRun();

}
