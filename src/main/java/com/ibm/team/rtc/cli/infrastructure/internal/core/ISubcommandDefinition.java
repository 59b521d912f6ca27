/*
 * Describes one subcommand contributed through the extension registry: its configuration element,
 * attributes, help text, options and its place in a parent/child tree. It builds the runnable
 * ISubcommand on demand through loadSubcommand. Failures while loading a subcommand or its options
 * are reported through the two nested checked exceptions, and each keeps the name of the
 * subcommand that failed alongside the cause.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.core;

import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This is essentially a factory to manufacture ISubcommand objects tied to the actual
 * command.
 */
@SuppressWarnings("javadoc")
public interface ISubcommandDefinition {

    public IConfigurationElement getConfigurationElement();

    public String getAttr(final String name);

    /**
     * Returns the full name of the subcommand, which includes all names of the parent's as well.
     * 
     * @return the full command name
     */
    public String getFullSubcommandName();

    public String[] getAliases();

    public String getShortHelp();

    public ISubcommand loadSubcommand() throws LoadSubcommandException, IllegalArgumentException;

    public Options getOptions() throws LoadOptionsException, ConflictingOptionException;

    public String getModuleName();

    public String getParentId();

    public ISubcommandDefinition getParent();

    public List<ISubcommandDefinition> getAncestors();

    public String getId();

    public boolean isParent();

    public boolean isRunnable();

    public ISubcommandDefinition getChild(final String childId);

    public Collection<ISubcommandDefinition> getChildren();

    public boolean showInHelpListing(final IClientConfiguration config);

    public SubcommandLoader getLoader();

    public boolean isDeprecated();

    /**
     * Wraps the cause of a failed loadSubcommand. Because it calls super(reason), getMessage
     * returns the cause's toString, or null when the cause is null. The subcommand name is kept
     * separately for the caller.
     */
    public final static class LoadSubcommandException extends Exception {
        private static final long serialVersionUID = 5460487952425245289L;

        private final String subcommand;

        public LoadSubcommandException(final String subcommand, final Throwable reason) {
            super(reason);
            this.subcommand = subcommand;
        }

        public String getSubcommand() {
            return subcommand;
        }
    }

    /**
     * Has the same shape as LoadSubcommandException but is thrown by getOptions. The two are
     * distinct types, so a catch for one does not catch the other.
     */
    public final static class LoadOptionsException extends Exception {
        private static final long serialVersionUID = 5460487952425245289L;

        private final String subcommand;

        public LoadOptionsException(final String subcommand, final Throwable reason) {
            super(reason);
            this.subcommand = subcommand;
        }

        public String getSubcommand() {
            return subcommand;
        }
    }
}
