package com.ibm.team.repotools.command;

import com.ibm.team.jfs.app.util.nls.NLS;
import com.ibm.team.repotools.command.internal.nls.Messages;
import com.ibm.team.repotools.command.internal.util.Util;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.command.registry.ICommandUsageGenerator;
import com.ibm.team.repotools.command.registry.ICommandsRegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * An abstract base class for help commands.
 */
public abstract class AbstractHelpCommand extends AbstractCommand {
	
	private static final String NLS_UNRECOGNIZED_COMMANDS = "AbstractHelpCommand.UnrecognizedCommands"; //$NON-NLS-1$
	
	/**
	 * Returned by {@link #execute()} if {@link #getCommandNames()} includes at
	 * least one unrecognized command name.
	 * <p>
	 * Clients can check for this return code if it makes sense to do so.
	 * Otherwise, use log severity levels to determine whether or not an error
	 * occurred.
	 */
	public static final int RC_UNRECOGNIZED_COMMAND_NAME = 1;
	
	/**
	 * This is a CLI-dependent parameter. Instructs the help aggregator to
	 * display command alias information if available.
	 */
	public static final String ALIASES_PARAMETER = "aliases"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. The command categories to show help
	 * information about.
	 */
	public static final String CATEGORY_PARAMETER = "category"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. If specified, the help aggregator
	 * displays information about command categories instead of the usual
	 * details.
	 */
	public static final String CATEGORIES_PARAMETER = "categories"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. The command to show help information
	 * about.
	 */
	public static final String COMMAND_PARAMETER = "command"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. This parameter instructs the help
	 * aggregator to display command example information if available.
	 */
	public static final String EXAMPLES_PARAMETER = "examples"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. This parameter specifies whether or not the help aggregator
	 * includes hidden commands in its output.
	 */
	public static final String INCLUDE_HIDDEN_PARAMETER = "includeHidden"; //$NON-NLS-1$
	
	/**
	 * This is a CLI-dependent parameter. This parameter instructs the help
	 * aggregator to omit default values for optional parameters.
	 */
	public static final String NO_DEFAULTS_PARAMETER = "noDefaults"; //$NON-NLS-1$
	
	/**
	 * An asterisk denotes all categories/commands when used as a category
	 * parameter/command parameter, respectively.
	 */
	public static final String ASTERISK = "*"; //$NON-NLS-1$
	
	/**
	 * The return code.
	 */
	private int returnCode;
	
	/**
	 * Initializes the return code to {@link AbstractCommand#RC_OK}.
	 */
	protected AbstractHelpCommand() {
		// The return code starts at RC_OK, and only printUnrecognizedCommandNamesOn changes it.
		// Nothing in this class sets it back, so a second execute on the same instance keeps an
		// earlier failure code.
		setReturnCode(RC_OK);
	}
	
	/**
	 * Indicates whether to accept or reject a command element descriptor based
	 * on the given criteria.
	 * 
	 * @param descriptor
	 *            A descriptor.
	 * @param names
	 *            The command names of interest.
	 * @param categories
	 *            The categories of interest.
	 * @return True if the descriptor is accepted; false otherwise.
	 */
	protected boolean accept(ICommandElementDescriptor descriptor, List<String> names, List<String> categories) {
		
		// Reject visibility
		if (!acceptHidden(descriptor)) {
			// The criteria are checked in this order and the first one that fails rejects the
			// descriptor. An empty names or categories list accepts everything for that criterion.
			return false;
		}
		
		// Reject names?
		if (!acceptNames(descriptor, names)) {
			return false;
		}
		
		// Reject categories?
		if (!acceptCategories(descriptor, categories)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Indicates whether to accept or reject a command element descriptor based
	 * on the given criteria.
	 * <p>
	 * This criterion is deemed to be successful if a descriptor is in any of one of the given categories in <code>categories</code>.
	 * <code>categories</code> is empty if no category information is requested.
	 * Each category name should be in lower case format.
	 * 
	 * @param descriptor
	 *            A descriptor. If the given descriptor's category matches one of the given
	 *            <code>categories</code>, then this method returns true.
	 * @param categories
	 *            The categories of interest. Cannot be null. Each category name should be in lower case format.
	 * @return True if at least one of the descriptor's categories matches a
	 *         category in <code>categories</code>; false otherwise.
	 */
	protected final boolean acceptCategories(ICommandElementDescriptor descriptor, List<String> categories) {
		// An empty list means there is no category filter, so every descriptor passes.
		if (categories.isEmpty()) {
			return true;
		}
		List<String> list = descriptor.getCategories();
		Iterator<String> iterator = list.iterator();
		boolean accept = false;
		while (!accept && iterator.hasNext()) {
			String category = iterator.next();
			// Descriptor categories are compared as they are, without lower-casing, against the
			// lower-cased requested names, so only lower-case descriptor categories can match.
			// Once a filter is given, a descriptor with no categories is rejected.
			accept = categories.contains(category);
		}
		return accept;
	}
	
	/**
	 * Indicates whether to accept or reject a command element descriptor based
	 * on the given criteria.
	 * <p>
	 * If {@link #getIncludeHiddenParameter()} is false and
	 * <code>descriptor</code> is hidden, then this criterion is deemed to be unsuccessful.
	 * 
	 * @param descriptor
	 *            A descriptor.
	 * @return True if the descriptor is accepted; false otherwise.
	 */
	private boolean acceptHidden(ICommandElementDescriptor descriptor) {
		boolean includeHidden = getIncludeHiddenParameter();
		if (!includeHidden && descriptor.isHidden()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Indicates whether to accept or reject a command element descriptor based
	 * on the given criteria.
	 * <p>
	 * This criterion is deemed to be successful if <code>names</code> is
	 * empty. Otherwise, the method succeeds if <code>names</code> contains the name associated with <code>descriptor</code>.
	 * The descriptor name has its leading hyphens removed and is converted to lower case before the comparison.
	 * <code>names</code> is empty if no command information is requested.
	 * Each name should be in lower case format.
	 * 
	 * @param descriptor
	 *            The command element descriptor of interest. Cannot be null.
	 * @param names
	 *            The names of interest. Cannot be null. Each name should be in lower case format.
	 * @return true if the names criterion is successful; false otherwise.
	 */
	protected final boolean acceptNames(ICommandElementDescriptor descriptor, List<String> names) {
		if (names.isEmpty()) {
			return true;
		}
		
		String name = descriptor.getName();
		// This is normalized the same way as the requested names in getCommandNames, so a
		// descriptor named "-Help" matches a request for "help".
		name = Util.trimLeadingHyphens(name);
		name = name.toLowerCase(Locale.ROOT);
		return names.contains(name);
	}
	
	/**
	 * Configures the usage generator based on the by-default configuration
	 * provided by this class. This default behavior is encapsulated inside
	 * {@link #performDefaultUsageGeneratorConfiguration(ICommandUsageGenerator)
	 * performDefaultUsageGeneratorConfiguration}.
	 * <p>
	 * Derived classes can override this method to perform additional, specific
	 * configuration. However, derived classes should ensure that
	 * {@link #performDefaultUsageGeneratorConfiguration(ICommandUsageGenerator)
	 * performDefaultUsageGeneratorConfiguration} is invoked, typically by
	 * calling this method prior to performing any of its own, desired
	 * configurations.
	 * 
	 * @param generator
	 *            The command usage generator to configure. Cannot be null.
	 */
	protected void configureUsageGenerator(ICommandUsageGenerator generator) {
		performDefaultUsageGeneratorConfiguration(generator);
	}
	
	/**
	 * Creates the command filter that is used in {@link #createCommandUsageGenerator(String)}.
	 * <p>
	 * Simply delegates to {@link #createDefaultCommandFilter()}. Derived
	 * classes can override this method to provide a more finely-tuned
	 * behavior.
	 * 
	 * @return The command filter that is used in {@link #createCommandUsageGenerator(String)}.
	 */
	protected ICommandFilter createCommandFilter() {
		return createDefaultCommandFilter();
	}
	
	/**
	 * Creates the commands registry repository/reader.
	 * 
	 * @return The commands registry repository/reader, whose use is suitable to this class.
	 */
	protected abstract ICommandsRegistryReader createCommandsRegistryReader();
	
	/**
	 * Creates the appropriate command usage generator.
	 * <p>
	 * Derived classes must override this method to provide user interface-dependent capabilities, such as with a command line interface.
	 * 
	 * @return The appropriate command usage generator.
	 */
	protected abstract ICommandUsageGenerator createCommandUsageGenerator();
	
	/**
	 * Creates and returns the appropriate command usage generator.
	 * <p>
	 * The command usage generator is obtained from a new {@link ICommandsRegistryReader}
	 * that is started before and stopped after the generator is obtained.
	 * 
	 * @param application The application name.
	 * @return An appropriate command usage generator.
	 */
	protected final ICommandUsageGenerator createCommandUsageGenerator(String application) {
		ICommandsRegistryReader reader = createCommandsRegistryReader();
		// The filter is built before the reader starts, so it captures the requested names and
		// categories at this point.
		ICommandFilter filter = createCommandFilter();
		try {
			reader.start();
			return reader.getCommandUsageGenerator(application, filter);
		} finally {
			// The reader is stopped even when obtaining the generator fails. The returned
			// generator is then used after its reader has been stopped.
			reader.stop();
		}
	}
	
	/**
	 * Creates the default command filter.
	 * <p>
	 * The filter's {@link ICommandFilter#accept(ICommandElementDescriptor)}
	 * method delegates to {@link #accept(ICommandElementDescriptor, List, List)
	 * accept(descriptor, names, categories) }.
	 * 
	 * @return The default command filter. Never null.
	 */
	protected final ICommandFilter createDefaultCommandFilter() {
		// The lists are read once, here. Parameter changes made after the filter is created do not
		// affect it.
		final List<String> categories = getCategoryNames();
		final List<String> names = getCommandNames();
		return new ICommandFilter() {
			
			@Override
			public boolean accept(ICommandElementDescriptor descriptor) {
				return AbstractHelpCommand.this.accept(descriptor, names, categories);
			}
		};
	}
	
	/**
	 * Indicates whether or not categories are to be displayed instead of the
	 * usual command details.
	 * <p>
	 * Categories are to be displayed instead of the usual command details if
	 * the categories parameter is specified and the {@link #getCategoryParameter()
	 * category parameter} is asterisk (*). This is consistent with the implementation of {@link #getCategoryNames()}.
	 * 
	 * @return True if categories are to be displayed instead of the usual
	 *         command details; false otherwise.
	 */
	private boolean displayCategories() {
		// Is a categories parameter present?
		boolean categories = getCategoriesParameter();
		if (!categories) {
			return false;
		}
		// Are all categories requested?
		String category = getCategoryParameter();
		return category.equals(ASTERISK);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.command.AbstractCommand#execute()
	 */
	@Override
	protected final int execute() throws Exception {
		// The initial capacity of 1000 is only a sizing hint.
		StringBuffer buffer = new StringBuffer(1000);
		// prePrintUsageOn must run before the return code is read, because the default
		// implementation sets it when names are unrecognized. An override that skips the parent
		// call leaves the code at RC_OK.
		prePrintUsageOn(buffer);
		printUsageOn(buffer);
		postPrintUsageOn(buffer);
		String usage = buffer.toString();
		// All output is logged as a single info message, with the unrecognized-names text first
		// and any post output last.
		logInfo(usage);
		int rc = getReturnCode();
		return rc;
	}
	
	/**
	 * Returns whether or not there is an aliases parameter, which, if true, instructs the generator to display command alias information.
	 * 
	 * @return true iff there is an aliases parameter.
	 */
	protected final boolean getAliasesParameter() {
		return isUnaryParameterSpecified(ALIASES_PARAMETER);
	}
	
	/**
	 * Returns whether or not there is a categories parameter, which, if true,
	 * instructs the generator to display categories if portions of the usage
	 * details are to be displayed.
	 * 
	 * @return true iff there is a categories parameter.
	 */
	protected final boolean getCategoriesParameter() {
		return isUnaryParameterSpecified(CATEGORIES_PARAMETER);
	}
	
	/**
	 * Returns the command categories of interest.
	 * <p>
	 * See {@link #getCategoryParameter()} also.
	 * 
	 * @return The command categories of interest. Each name should be in lower case format. The
	 *         list is empty if there is no category parameter.
	 */
	protected final List<String> getCategoryNames() {
		// An absent parameter and "*" both mean all categories, represented by an empty list.
		boolean all = !isCategoryParameterExplicitlySet();
		if (all) {
			return new ArrayList<String>(0);
		}
		String value = getCategoryParameter();
		// Quotes are removed before the value is split into names. Each name is lower-cased to
		// match the comparison in acceptCategories.
		value = trimQuotes(value);
		List<String> list = Util.toList(value);
		list = Util.toLowerCase(list);
		return list;
	}
	
	/**
	 * Returns the category parameter.
	 * 
	 * @return The category parameter. Null if the parameter does not exist.
	 */
	protected final String getCategoryParameter() {
		return getParameter(CATEGORY_PARAMETER);
	}
	
	/**
	 * Returns the command names of interest.
	 * 
	 * @return The command names of interest. Each name should be in lower case format. The
	 *         list is empty if there is no command parameter.
	 */
	protected final List<String> getCommandNames() {
		boolean all = !isCommandParameterExplicitlySet();
		if (all) {
			return new ArrayList<String>(0);
		}
		String value = getCommandParameter();
		value = trimQuotes(value);
		List<String> list = Util.toList(value);
		list = Util.toLowerCase(list);
		// Leading hyphens and slashes are stripped so that "-Backup" and "/backup" both match the
		// same descriptor as "backup".
		list = Util.trimLeadingHyphens(list);
		list = Util.trimLeadingSlashes(list);
		return list;
	}
	
	/**
	 * Returns the command parameter.
	 * 
	 * @return The command parameter. Null if the parameter does not exist.
	 */
	protected final String getCommandParameter() {
		return getParameter(COMMAND_PARAMETER);
	}
	
	/**
	 * Returns whether or not there is an examples parameter, which, if true, instructs the generator to display command example information.
	 * 
	 * @return true iff there is an examples parameter.
	 */
	protected final boolean getExamplesParameter() {
		return isUnaryParameterSpecified(EXAMPLES_PARAMETER);
	}
	
	/**
	 * Returns whether or not hidden commands are to be included in the output.
	 * 
	 * @return True if hidden commands are to be included in the output; false otherwise.
	 */
	protected final boolean getIncludeHiddenParameter() {
		return isUnaryParameterSpecified(INCLUDE_HIDDEN_PARAMETER);
	}
	
	/**
	 * Returns whether or not default values are to be omitted from usage details.
	 * 
	 * @return True if default values are to be omitted from usage details; false otherwise.
	 */
	protected final boolean getNoDefaultsParameter() {
		return isUnaryParameterSpecified(NO_DEFAULTS_PARAMETER);
	}
	
	/**
	 * Returns the return code to use.
	 * <p>
	 * See {@link #execute()} also.
	 * <p>
	 * The return code is as follows:
	 * <ul>
	 * <li>{@link AbstractCommand#RC_OK} - The {@link #getCommandNames() command name(s)} is/are recognized.</li>
	 * <li>{@link #RC_UNRECOGNIZED_COMMAND_NAME} - The {@link #getCommandNames() command name(s)} is/are not recognized.</li>
	 * </ul>
	 * 
	 * @return The return code to use.
	 * @see {@link #execute()}
	 */
	private int getReturnCode() {
		return returnCode;
	}
	
	/**
	 * Gets unrecognized {@link #getCommandNames() command names}.
	 * 
	 * @return unrecognized command names
	 */
	private List<String> getUnrecognizedCommandNames() {
		List<String> names = getCommandNames();
		int size = names.size();
		List<String> invalidNames = new ArrayList<String>(size);
		// When all commands are requested there is nothing to check, so no reader is started and
		// the code stays RC_OK.
		if (size == 0) {
			// Not user error simply because there's no command to check.
			return invalidNames;
		}
		ICommandsRegistryReader reader = createCommandsRegistryReader();
		
		try {
			reader.start();
			for (String name : names) {
				// Names already found invalid are skipped so each appears once in the message. A
				// recognized name given twice is looked up again.
				boolean exists = invalidNames.contains(name);
				if (exists) {
					// No need to check again. It's already recognized as invalid
					continue;
				}
				// The lookup uses the lower-cased, stripped name from getCommandNames.
				Object descriptor = reader.getDescriptor(name);
				if (descriptor != null) {
					// A descriptor was found.
					continue;
				}
				invalidNames.add(name);
			}
		} finally {
			// The reader is stopped even when a lookup fails.
			reader.stop();
		}
		// Sorting lists the names in a stable order regardless of the order in which they were
		// requested.
		Collections.sort(invalidNames);
		return invalidNames;
	}
	
	/**
	 * Gets the usage from a new {@link #createCommandUsageGenerator() command usage generator}
	 * that has been configured by {@link #configureUsageGenerator(ICommandUsageGenerator)
	 * configureUsageGenerator}.
	 * 
	 * @return The command usage as defined above.
	 */
	private String getUsage() {
		// A new generator is created and configured on every call, so no configuration carries
		// over between executions.
		ICommandUsageGenerator generator = createCommandUsageGenerator();
		configureUsageGenerator(generator);
		String usage = generator.generate();
		return usage;
	}
	
	/**
	 * Returns whether or not the category parameter is explicitly set.
	 * 
	 * @return true iff category parameter is explicitly set.
	 */
	protected final boolean isCategoryParameterExplicitlySet() {
		String value = getCategoryParameter();
		// "*" counts as not set, the same as an absent parameter.
		if (value != null && !value.equals(ASTERISK)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether or not the command name parameter is explicitly set.
	 * 
	 * @return true iff the command name parameter is explicitly set.
	 */
	protected final boolean isCommandParameterExplicitlySet() {
		String value = getCommandParameter();
		if (value != null && !value.equals(ASTERISK)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Defines the default behavior for this class. This method delegates to the following {@link ICommandUsageGenerator} setters:
	 * <ul>
	 * <li>{@link ICommandUsageGenerator#setAliases(boolean) setAliases(aliases)}</li>
	 * <li>{@link ICommandUsageGenerator#setCategories(boolean) setCategories(categories)}</li>
	 * <li>{@link ICommandUsageGenerator#setExamples(boolean) setExamples(examples)}</li>
	 * <li>{@link ICommandUsageGenerator#setIncludeHidden(boolean) setIncludeHidden(includeHidden)}</li>
	 * <li>{@link ICommandUsageGenerator#setNoDefaults(boolean) setNoDefaults(noDefaults)}</li>
	 * </ul>
	 * <p>
	 * Clients can override {@link #configureUsageGenerator(ICommandUsageGenerator)} in order to customize any additional usage generator behavior.
	 * 
	 * @param generator
	 *            The command usage generator to configure. Cannot be null.
	 */
	protected final void performDefaultUsageGeneratorConfiguration(ICommandUsageGenerator generator) {
		boolean noDefaults = getNoDefaultsParameter();
		generator.setNoDefaults(noDefaults);
		
		boolean aliases = getAliasesParameter();
		generator.setAliases(aliases);
		
		// Categories are listed only for a "*" request. A specific category value filters commands
		// instead.
		boolean categories = displayCategories();
		generator.setCategories(categories);
		
		boolean examples = getExamplesParameter();
		generator.setExamples(examples);
		
		boolean includeHidden = getIncludeHiddenParameter();
		generator.setIncludeHidden(includeHidden);
	}
	
	/**
	 * Does nothing.
	 * <p>
	 * Derived classes can override this method to append output after the
	 * command usage information.
	 * <p>
	 * This method is invoked after {@link #printUsageOn(StringBuffer)} in {@link #execute()}.
	 * 
	 * @param buffer
	 *            The string buffer onto which to place additional output.
	 */
	protected void postPrintUsageOn(StringBuffer buffer) {
		// Do nothing by default
	}
	
	/**
	 * Appends output onto <code>buffer</code> as a step that precedes the
	 * inclusion of command usage information.
	 * <p>
	 * In particular, this implementation prints out the list of
	 * {@link #getUnrecognizedCommandNames() unrecognized command names} on
	 * <code>buffer</code>.
	 * <p>
	 * Derived classes that wish to prevent this parent implementation of
	 * <code>prePintUsageOn</code> from being invoked should override this
	 * method within which one can control whether the parent implementation is
	 * invoked.
	 * <p>
	 * This method is invoked as the first step of {@link #execute()}.
	 * 
	 * @param buffer
	 *            The string buffer onto which to place additional output.
	 */
	protected void prePrintUsageOn(StringBuffer buffer) {
		printUnrecognizedCommandNamesOn(buffer);
	}
	
	/**
	 * Outputs a new line to <code>buffer</code>.
	 * <p>
	 * If the new line should only be output under specific conditions, don't
	 * call this method unless those conditions are satisfied.
	 * 
	 * @param buffer
	 *            The string buffer onto which to place additional output.
	 */
	protected final void printNewLineOn(StringBuffer buffer) {
		buffer.append('\n');
	}
	
	/**
	 * Prints one or more unrecognized commands on <code>buffer</code>, if there
	 * are any.
	 * <p>
	 * If one or more unrecognized commands exist, then
	 * {@link #RC_UNRECOGNIZED_COMMAND_NAME} is returned from {@link #execute()}
	 * ; otherwise, {@link AbstractCommand#RC_OK} is returned.
	 * 
	 * @param buffer
	 *            The string buffer onto which to place additional output.
	 */
	private void printUnrecognizedCommandNamesOn(StringBuffer buffer) {
		List<String> names = getUnrecognizedCommandNames();
		boolean empty = names.isEmpty();
		if (empty) {
			return;
		}
		
		// >>> Build message
		// Set return code
		setReturnCode(RC_UNRECOGNIZED_COMMAND_NAME);
		String pattern = Messages.getString(NLS_UNRECOGNIZED_COMMANDS);
		String values = Util.toCommaSeparatedValues(names);
		String message = NLS.bind(pattern, values);
		// Output message
		buffer.append(message);
		printNewLineOn(buffer);
		// <<< Build message
	}
	
	/**
	 * Prints the usage for this command on <code>buffer</code>.
	 * <p>
	 * Simply appends the string returned by {@link #getUsage()}, if not null.
	 * <p>
	 * Derived classes that wish to prevent this parent implementation of
	 * <code>printUsageOn</code> from being invoked should override this method
	 * within which one can control whether the parent implementation is
	 * invoked.
	 * <p>
	 * This method is invoked as a middle step of {@link #execute()}.
	 * 
	 * @param buffer
	 *            The string buffer onto which to place additional output.
	 */
	protected void printUsageOn(StringBuffer buffer) {
		String usage = getUsage();
		// A null usage adds nothing, but any unrecognized-names message already in the buffer is
		// still output.
		if (usage == null) {
			return;
		}
		buffer.append(usage);
	}
	
	/**
	 * Sets the return code to use.
	 * <p>
	 * See {@link #getReturnCode()} also.
	 * 
	 * @param rc
	 *            The return code.
	 */
	private void setReturnCode(int rc) {
		this.returnCode = rc;
	}
	
	/**
	 * Removes surrounding double quotes from a value.
	 */
	private String trimQuotes(String value) {
		return Util.trim(value, '"', '"');
	}
}
