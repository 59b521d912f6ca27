package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.equinox.app.IApplicationContext;

/**
 * The ClientConfiguration represents all parameters known prior to the running of a subcommand.
 */
public class ClientConfiguration implements IClientConfiguration {

    /**The SubcommandLoader that loaded the subcommand definitions **/
    protected SubcommandLoader loader;
    
    /**The IExecutionContext in which this current running instance (IClientConfiguration) is running in **/
    protected IExecutionContext environment;
    
    /**The IApplicationContext that this IClientConfiguration was invoked from **/
    @Deprecated
    protected IApplicationContext context;

    /**The primary arguments that where provided to invoke this Configuration **/
    protected ICommandLine args;
    
    /**The list of parent Subcommand Definitions **/
    protected List<ISubcommandDefinition> parents;
    
    /**The arguments provided at the subcommand invocation level **/
    protected ICommandLine subargs;
    
    /**The current working directory for this instance **/
    protected File cwd;
    
    /**Code which will run at the end of the invocation of this IClientConfiguration **/
    protected List<IApplicationEndListener> endListeners;
    
    /**The ISubcommandDefinition which this Configuration is tied to **/
    protected ISubcommandDefinition defn;

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#initialize(com.ibm.team.rtc.cli.infrastructure.internal.core.SubcommandLoader, com.ibm.team.rtc.cli.infrastructure.internal.core.IExecutionContext, org.eclipse.equinox.app.IApplicationContext, com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition, java.util.List, com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine, com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine)
     */
    public void initialize(final SubcommandLoader loader, final IExecutionContext environment, final IApplicationContext context, final ISubcommandDefinition defn, final List<ISubcommandDefinition> parents, final ICommandLine args, final ICommandLine subargs)
            throws CLIClientException {
        // Until initialize runs, every field is null. In that state, addApplicationEndListener and
        // deInitialize throw NullPointerException.
        this.loader = loader;
        this.environment = environment;
        // The working directory arrives as a String. A null value makes new File throw
        // NullPointerException.
        this.cwd = new File(environment.getCurrentWorkingDirectory());
        this.context = context;
        this.defn = defn;
        this.args = args;
        this.subargs = subargs;
        this.parents = parents;
        // A second call to initialize replaces the listener list and drops any listeners
        // registered earlier.
        this.endListeners = new LinkedList<IApplicationEndListener>();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getCurrentWorkingDirectory()
     */
    public File getCurrentWorkingDirectory() {
        return cwd;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getSubcommandLoader()
     */
    public SubcommandLoader getSubcommandLoader() {
        return loader;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getSubcommandDefinitions()
     */
    public Collection<ISubcommandDefinition> getSubcommandDefinitions() {
        return loader.getAllDefinitions();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getSubcommandDefinition()
     */
    public ISubcommandDefinition getSubcommandDefinition() {
        return defn;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getApplicationContext()
     */
    public IApplicationContext getApplicationContext() {
        return context;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getSubcommandCommandLine()
     */
    public ICommandLine getSubcommandCommandLine() {
        return subargs;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getCommandLine()
     */
    public ICommandLine getCommandLine() {
        return args;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getParents()
     */
    public List<ISubcommandDefinition> getParents() {
        return parents;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#mayInteract()
     */
    public boolean mayInteract() {
        // This implementation never allows interaction with the user.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#addApplicationEndListener(com.ibm.team.rtc.cli.infrastructure.internal.core.IApplicationEndListener)
     */
    public void addApplicationEndListener(final IApplicationEndListener listener) {
        endListeners.add(listener);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#deInitialize()
     */
    public void deInitialize() {
        // Listeners run in the order they were registered. An exception from one listener skips
        // all later ones. The list is not cleared, so a second call runs every listener again.
        // Adding a listener from inside run throws ConcurrentModificationException.
        for (final IApplicationEndListener listener : endListeners) {
            listener.run(this);
        }
    }

	public IClientConfiguration getClientConfiguration() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration#getContext()
	 */
	@Override
    public IExecutionContext getContext() {
		return environment;
	}
    
    public boolean isDryRun() {
        // Reports false only when a command line exists and lacks the dry-run option. A null
        // command line counts as a dry run. Example: args == null returns true.
        if((args != null) && !(args.hasOption(SubcommandLauncher.OPT_DRY_RUN)))
            return false;
        else return true;
    }
}
