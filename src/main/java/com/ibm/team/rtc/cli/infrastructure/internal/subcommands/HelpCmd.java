/*
 * Prints help text for the command-line client: a sorted listing of top-level subcommands, the
 * detailed help for one named subcommand path, or the detailed help for every listed subcommand.
 * run reads the terminal width and the SHOW_DEPRECATED_HELP switch into fields, then picks one of
 * the three paths. All later formatting reads those two fields, so run must set them first.
 * Detailed help goes through showSubcommand, which prints the name, purpose and aliases. It then
 * prints usage in either the older bracketed layout (showUsage) or the grouped layout
 * (showNewUsage), followed by any visible child commands.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.subcommands;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.core.CLIClientException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IClientConfiguration;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommand;
import com.ibm.team.rtc.cli.infrastructure.internal.core.ISubcommandDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.INamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IPositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.NamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.rtc.cli.infrastructure.internal.util.OptionGroupUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StatusHelper;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.util.SubcommandNameCompator;
import com.ibm.team.rtc.cli.infrastructure.internal.util.SubcommandUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class HelpCmd implements ISubcommand, IOptionSource {
	/**
	 * Orders named options by short name, ignoring case; when both lack a short name it compares
	 * long names instead. An option that has the compared name sorts after one that lacks it, so
	 * "--all" (no short name) comes before "-a". If neither has the name, the option taking fewer
	 * arguments comes first.
	 */
	private static final class NamedOptionComparator implements Comparator<INamedOptionDefinition> {
		public int compare(INamedOptionDefinition o1, INamedOptionDefinition o2) {
			String s1 = o1.getShortOpt();
			String s2 = o2.getShortOpt();
			if (s1 == null && s2 == null) {
				s1 = o1.getLongOpt();
				s2 = o2.getLongOpt();
			}
			if (s1 != null && s2 != null) {
				return s1.compareToIgnoreCase(s2);
			} else if (s1 != null) {
				return 1;
			} else if (s2 != null) {
				return -1;

			} else {
				return o1.getArgCount() - o2.getArgCount();
			}
		}
	}

	/**
	 * Printed in place of a purpose when a subcommand's options carry no long help.
	 */
	public static final String NO_HELP_STRING = Messages.HelpCmd_0;
	/**
	 * Positional subcommand path for help: zero up to an unbounded number of names, e.g. "help a
	 * b" asks for child "b" of top-level "a".
	 */
	public static PositionalOptionDefinition OPT_SUBCOMMAND_NAME = new PositionalOptionDefinition("subcmd", 0, -1); //$NON-NLS-1$
	/**
	 * Long-only flag with no arguments; when present it takes priority over any positional names.
	 */
	public static NamedOptionDefinition OPT_ALL = new NamedOptionDefinition(null, "all", 0); //$NON-NLS-1$
	/**
	 * Column limit for wrapped output, set at the start of run and read by every formatting
	 * method.
	 */
	private int termWidth;
	/**
	 * Set in run from the SHOW_DEPRECATED_HELP environment variable (value "1" or "true"); when
	 * true, deprecated subcommands and hidden options are listed too.
	 */
	private boolean showDeprecatedHelp = false;



	/**
	 * Builds a fresh Options on each call, registering the positional name list and the --all flag
	 * with their help texts.
	 */
	public Options getOptions() throws ConflictingOptionException {
		Options options = new Options(false);
		options.setLongHelp(Messages.HelpCmd_1);
		options.addOption(OPT_SUBCOMMAND_NAME, Messages.HelpCmd_2)
					  .addOption(OPT_ALL, Messages.HelpCmd_3);
		return options;
	}

	@SuppressWarnings("unused")
	public void initialize(IClientConfiguration config) throws CLIClientException {
	}

	/**
	 * Always returns 0 when it returns normally; a bad name or a failed listing surfaces as a
	 * thrown CLIClientException instead. Without a subcommand command line, the plain listing is
	 * shown.
	 */
	public int run(IClientConfiguration config) throws CLIClientException {
		termWidth = SubcommandUtil.getTerminalWidth(config);
		config.getContext().stdout().println();
		ICommandLine subargs = config.getSubcommandCommandLine();
		showDeprecatedHelp = SubcommandUtil.isEnvironmentVarSet("SHOW_DEPRECATED_HELP", new String[] { "1", "true" }, config);
		if (subargs != null && subargs.hasOption(OPT_ALL)) {
			showAllSubcommands(config);
		} else if (subargs != null && subargs.hasOption(OPT_SUBCOMMAND_NAME)) {
			showSubCommand(subargs.getOptions(OPT_SUBCOMMAND_NAME), config);
		} else {
			showSubcommandListing(config);
		}
		return 0;
	}

	/**
	 * Prints the application usage, then the top-level subcommands in name order with padded names
	 * so the short-help column lines up.
	 */
	private void showSubcommandListing(IClientConfiguration config) {
		Options options = config.getCommandLine().getDefinition();
		config.getContext().stdout().print(NLS.bind(Messages.HelpCmd_4,config.getContext().getAppName()));
		showUsage(options, config, false);
		config.getContext().stdout().println();
		List<ISubcommandDefinition> subcommands = new ArrayList<ISubcommandDefinition>(config.getSubcommandDefinitions());
		Collections.sort(subcommands, new SubcommandNameCompator());
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());
		out.println(Messages.HelpCmd_5);
		out = out.indent();
		// Two passes over the same filter: the first finds the widest shown top-level name, the
		// second prints. For names "add" and "checkin", maxNameLength is 7 and "add" is padded to
		// 7. Both loops must use identical conditions or the column width would not match the
		// printed names.
		int maxNameLength = 0;
		for (ISubcommandDefinition defn : subcommands) {
			// A deprecated parent stays listed while it still has a visible child; a deprecated
			// non-parent is dropped unless deprecated help is switched on.
			boolean IsADeprecatedParent = defn.isDeprecated() && defn.isParent() && !hasVisibleChildren(defn, config);
			boolean IsADeprecatedNonParent = defn.isDeprecated() && !defn.isParent();
			if (defn.showInHelpListing(config) && (!IsADeprecatedNonParent && !IsADeprecatedParent || showDeprecatedHelp)) {
				// Only top-level entries are counted; children appear under their parent's own
				// help.
				if (defn.getParentId() == null)
					maxNameLength = Math.max(maxNameLength, defn.getFullSubcommandName().length());
			}
		}
		for (ISubcommandDefinition defn : subcommands) {
			boolean IsADeprecatedParent = defn.isDeprecated() && defn.isParent() && !hasVisibleChildren(defn, config);
			boolean IsADeprecatedNonParent = defn.isDeprecated() && !defn.isParent();
			if (defn.showInHelpListing(config) && (!IsADeprecatedNonParent && !IsADeprecatedParent || showDeprecatedHelp)) {
				if (defn.getParentId() == null) {
					String longLine = NLS.bind(Messages.HelpCmd_6, StringUtil.pad(defn.getFullSubcommandName(), maxNameLength), defn.getShortHelp());
					// Wraps to the width left after the indent that out.indent() added.
					Collection<String> lines = StringUtil.wrapAndIndent(longLine, termWidth - out.getIndent());
					for (String line : lines) {
						out.println(line);
					}
				}
			}
		}
	}

	/**
	 * Prints full help for each listed, non-deprecated subcommand (or all listed ones when
	 * deprecated help is on), separated by two blank lines. A failure for one entry is reported on
	 * stderr and does not stop the rest. All failures are gathered and thrown together at the end,
	 * naming every failing subcommand joined by HelpCmd_10.
	 */
	private void showAllSubcommands(IClientConfiguration config) throws CLIClientException {
		Collection<ISubcommandDefinition> subcommands = config.getSubcommandDefinitions();
		List<CLIClientException> exceptions = new LinkedList<CLIClientException>();
		StringBuffer erroringNames = new StringBuffer();
		boolean isFirst = true;
		for (ISubcommandDefinition defn : subcommands) {
			if (defn.showInHelpListing(config) && (!defn.isDeprecated() || showDeprecatedHelp)) {
				if (!isFirst) {
					config.getContext().stdout().println();
					config.getContext().stdout().println();
				}
				isFirst = false;
				try {
					// The path is a single full name, so the alias section prints bare aliases
					// with no parent prefix.
					showSubcommand(config, Collections.singletonList(defn.getFullSubcommandName()), defn);
				} catch (CLIClientException e) {
					config.getContext().stderr().println(NLS.bind(Messages.HelpCmd_9, defn.getFullSubcommandName()));
					exceptions.add(e);
					if (erroringNames.length() > 0) {
						erroringNames.append(Messages.HelpCmd_10);
					}
					erroringNames.append(defn.getFullSubcommandName());
				}
			}
		}
		if (exceptions.size() > 0) {
			throw StatusHelper.internalError(NLS.bind(Messages.HelpCmd_11, erroringNames.toString()), exceptions);
		}
	}

	/**
	 * Shows the usage for a subcommand.
	 * @param cmdNames - the subcommand name path.
	 * @param config - the client configuration.
	 * @throws CLIClientException - thrown if there is a bad command line.
	 */
	private void showSubCommand(List<String> cmdNames, IClientConfiguration config) throws CLIClientException {
		// The first name must resolve as a top-level definition; an entry that resolves but has a
		// parent id is rejected, since a child has to be reached through its parent's name.
		String cmdName = cmdNames.get(0);
		ISubcommandDefinition myDef = config.getSubcommandDefinition();
		ISubcommandDefinition parent = myDef.getLoader().loadToplevel(cmdName);
		if (parent == null)
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_12, cmdName), config);
		if (parent.getParentId() != null) {
			StringBuffer buf = new StringBuffer();
			for (ISubcommandDefinition anc : parent.getAncestors()) {
				buf.append(anc.getFullSubcommandName());
				buf.append(Messages.HelpCmd_13);
			}
			buf.append(cmdName);
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_14, cmdName), config);
		}
		// Walks the remaining names downward; after the loop parent and child refer to the same
		// definition, the last one named. For ["a","b","c"], "b" is looked up under "a" and "c"
		// under "b".
		ISubcommandDefinition child = parent;
		for (int i = 1; i < cmdNames.size(); i++) {
			try {
				child = parent.getChild(cmdNames.get(i));
				parent = child;
			} catch (IllegalArgumentException e) {
				throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_15, cmdNames.get(i)), config);
			}
		}
		//we need to confirm if showDeprecatedHelp is true or not
		//if showDeprecatedHelp is true then we need to show the deprecated command or the parent help
		if (child.isDeprecated() && !showDeprecatedHelp && !hasVisibleChildren(child, config)) {
			// Throws in every case, so the return below is never reached normally.
			showDeprecatedHelpHint(parent, config);
			return;
		}
		showSubcommand(config, cmdNames, child);
	}

	/**
	 * Never returns normally: it throws an argument syntax error that tells the user how to see
	 * deprecated help. The message depends on the definition's "deprecated" attribute.
	 */
	private void showDeprecatedHelpHint(ISubcommandDefinition defn, IClientConfiguration config) throws CLIClientException {
		String deprecatedAlternative = defn.getAttr("deprecated");
		// With no alternative recorded, only the generic message naming SHOW_DEPRECATED_HELP=1 is
		// given.
		if (deprecatedAlternative == null || deprecatedAlternative.isEmpty()) {
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_SHOW_DEPRECATED_GENERIC_MESSAGE, "SHOW_DEPRECATED_HELP", "1"), config); //$NON-NLS-1$
		}
			
		if (defn.isParent()) {
			// The attribute holds space-separated alternatives, rejoined with ", ", e.g. "list
			// show" becomes "list, show".
			String[] deprecatedAlternatives = deprecatedAlternative.split(" ");
			StringBuffer alternatives = new StringBuffer();
			for (String alternative : deprecatedAlternatives) {
				if (alternatives.length() != 0) {
					alternatives.append(", ");
				}
				alternatives.append(alternative);
			}
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_SHOW_DEPRECATED_PARENT_MESSAGE, new String[]{alternatives.toString(), "SHOW_DEPRECATED_HELP", "1"}), config);
		} else {
			throw StatusHelper.argSyntax(NLS.bind(Messages.HelpCmd_SHOW_DEPRECATED_COMMAND_MESSAGE, new String[] {deprecatedAlternative, "SHOW_DEPRECATED_HELP", "1"}), config); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Prints the detailed help for one definition. cmdNames is the path as typed, and its last
	 * element names the command in error messages. Option loading problems become failures
	 * carrying the subcommand name and the cause's message.
	 */
	private void showSubcommand(IClientConfiguration config, List<String> cmdNames, ISubcommandDefinition defn)
			throws CLIClientException {
		String cmdName = cmdNames.get(cmdNames.size() - 1);
		Options options;
		try {
			options = defn.getOptions();
		} catch (ISubcommandDefinition.LoadOptionsException e) {
			throw StatusHelper.failure(NLS.bind(Messages.HelpCmd_16, cmdName, e.getCause().getMessage()), e);
		} catch (ConflictingOptionException e) {
			throw StatusHelper.failure(NLS.bind(Messages.HelpCmd_17, cmdName, e.getMessage()), e);
		}
		List<ISubcommandDefinition> ancestors = defn.getAncestors();
		// Heading line: application name, each ancestor's full name, then this definition's full
		// name, separated by spaces.
		config.getContext().stdout().print(Messages.HelpCmd_19);
		config.getContext().stdout().print(config.getContext().getAppName() + " "); //$NON-NLS-1$
		for (ISubcommandDefinition ancestor : ancestors) {
			config.getContext().stdout().print(ancestor.getFullSubcommandName() + " "); //$NON-NLS-1$
		}
		config.getContext().stdout().print(defn.getFullSubcommandName());
		config.getContext().stdout().println();
		config.getContext().stdout().println();
		String longHelp = options.getLongHelp();
		if (longHelp == null) {
			config.getContext().stdout().println(NO_HELP_STRING);
		} else {
			String purposeLine1 = NLS.bind(Messages.HelpCmd_34, longHelp);
			// A bound purpose line that would reach termWidth is replaced by the label alone. The
			// long help is then wrapped to termWidth and each line is indented by two spaces.
			if (purposeLine1.length() >= termWidth) {
				purposeLine1 = NLS.bind(Messages.HelpCmd_34, ""); //$NON-NLS-1$
				config.getContext().stdout().println(purposeLine1);
				Collection<String> lines = StringUtil.wrap(longHelp, termWidth);
				for (String line : lines) {
					config.getContext().stdout().print("  "); //$NON-NLS-1$
					config.getContext().stdout().println(line);
				}
			} else {
				config.getContext().stdout().println(purposeLine1);
			}
		}
		config.getContext().stdout().println();
		String[] aliases = defn.getAliases();
		if (aliases.length > 0) {
			// Aliases are shown under the path the user typed: every name but the last, joined by
			// HelpCmd_13, is prefixed to each alias. For cmdNames ["a","b"] and alias "x" the
			// output is "a", separator, "x".
			StringBuffer parentCommands = new StringBuffer();
			boolean trailing = false;
			for (int i = 0; i < cmdNames.size() - 1; i++) {
				if (trailing) {
					parentCommands.append(Messages.HelpCmd_13);
				}
				trailing = true;
				parentCommands.append(cmdNames.get(i));
			}

			config.getContext().stdout().print(Messages.HelpCmd_21);
			boolean aliasTrailing = false;
			for (String alias : aliases) {
				if (aliasTrailing) {
					config.getContext().stdout().print(Messages.HelpCmd_10);
				}
				aliasTrailing = true;
				config.getContext().stdout()
						.print(parentCommands.toString().isEmpty() ? alias : parentCommands.toString() + Messages.HelpCmd_13 + alias);
			}
			config.getContext().stdout().println();
			config.getContext().stdout().println();
		}
		// Shared with showUsagePrefix, which fills it with "app parent ... name " for showNewUsage
		// to put before each usage line.
		StringBuffer prefixString = new StringBuffer();
		boolean helpShown = false;
		if (defn.isRunnable()) {
			// Usage for a deprecated runnable command is shown only with deprecated help on, but
			// its child commands may still be listed below.
			if (!defn.isDeprecated() || showDeprecatedHelp) {
				showUsagePrefix(defn, config, prefixString, !options.getSupportsNewHelp());
				if (options.getSupportsNewHelp()) {
					showNewUsage(options, prefixString, config, true);
				} else {
					showUsage(options, config, true);
				}
				helpShown = true;
			}
		}
		// Two blank lines separate the usage block from the child listing when both appear.
		if (defn.isParent() && hasVisibleChildren(defn, config)) {
			if (helpShown) {
				config.getContext().stdout().println();
				config.getContext().stdout().println();
			}
			showUsagePrefix(defn, config, prefixString, !options.getSupportsNewHelp());
			showChildCommands(defn, config);
		}
	}

	/**
	 * True when at least one child is listed in help and is either not deprecated or deprecated
	 * help is on. The same rule decides deprecated-parent visibility elsewhere in this class.
	 */
	private boolean hasVisibleChildren(ISubcommandDefinition defn, IClientConfiguration config) {
		List<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(defn.getChildren());
		for (ISubcommandDefinition child : children) {
			if (child.showInHelpListing(config) && !(child.isDeprecated() && !showDeprecatedHelp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always appends the application name and each ancestor plus this definition to prefixString,
	 * each followed by HelpCmd_24. Printing happens only for the older layout, which writes the
	 * prefix once before its own usage line; the newer layout instead prefixes every usage form
	 * itself.
	 */
	private void showUsagePrefix(ISubcommandDefinition defn, IClientConfiguration config, StringBuffer prefixString, boolean print) {
		prefixString.append(config.getContext().getAppName());
		prefixString.append(Messages.HelpCmd_24);
		if (print) {
			config.getContext().stdout().print(NLS.bind(Messages.HelpCmd_23, config.getContext().getAppName()));
		}
		List<ISubcommandDefinition> ancestors = defn.getAncestors();
		ancestors.add(defn);
		for (ISubcommandDefinition ancestor : ancestors) {
			prefixString.append(ancestor.getFullSubcommandName() + Messages.HelpCmd_24);
			if (print) {
				config.getContext().stdout().print(ancestor.getFullSubcommandName() + Messages.HelpCmd_24);
			}
		}
	}

	/**
	 * Prints a hint on how to get help for a child, wrapped to termWidth, then each listed child
	 * with its short help in a padded column, sorted by name.
	 */
	private void showChildCommands(ISubcommandDefinition defn, IClientConfiguration config) {
		List<ISubcommandDefinition> children = new ArrayList<ISubcommandDefinition>(defn.getChildren());
		Collections.sort(children, new SubcommandNameCompator());
		config.getContext().stdout().print(Messages.HelpCmd_35+" "); //$NON-NLS-1$ 
		config.getContext().stdout().println(Messages.HelpCmd_25);
		String longLine = NLS.bind(Messages.HelpCmd_28, config.getContext().getAppName(), defn.getFullSubcommandName());
		Collection<String> lines = StringUtil.wrap(longLine, termWidth);
		for (String line : lines) {
			config.getContext().stdout().println(line);
		}
		config.getContext().stdout().println();
		config.getContext().stdout().println(Messages.HelpCmd_26);
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout()).indent();
		// The width is taken over every child, including ones the filter below skips, so the
		// column can be wider than the shown names need.
		int maxNameLength = 0;
		for (ISubcommandDefinition child : children) {
			maxNameLength = Math.max(maxNameLength, child.getFullSubcommandName().length());
		}
		for (ISubcommandDefinition child : children) {
			if (child.showInHelpListing(config) && (!child.isDeprecated() || showDeprecatedHelp)) {
				longLine = NLS.bind(Messages.HelpCmd_27, StringUtil.pad(child.getFullSubcommandName(), maxNameLength), child.getShortHelp());
				lines = StringUtil.wrapAndIndent(longLine, termWidth - out.getIndent());
				for (String line : lines) {
					out.println(line);
				}

			}
		}
	}

	/**
	 * Grouped usage layout: one line per usage form from OptionGroupUtil, then positional
	 * arguments, then named options. When the options mark common options as hidden, those are
	 * printed in a separate block ahead of the rest.
	 */
	@SuppressWarnings("unused")
	private void showNewUsage(Options options, StringBuffer prefixString, IClientConfiguration config, boolean isLeaf) {
		int maxWidth;
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());
		List<StringBuffer> resultOptStrings = OptionGroupUtil.getShortUsageHelp(options);
		// With several usage forms HelpCmd_41 becomes its own heading line; with one form it is
		// prepended to the prefix so the heading and usage share a line.
		if (resultOptStrings.size() > 1) {
			out.println(Messages.HelpCmd_41);
		} else {
			prefixString.insert(0, Messages.HelpCmd_41);
		}
		boolean trailing = false;
		for (StringBuffer resultOptString : resultOptStrings) {
			if (trailing) {
				out.println();
			}
			trailing = true;
			// Each form is wrapped with the prefix as the indent for continuation lines, keeping
			// them aligned under the command name.
			resultOptString.insert(0, prefixString);
			Collection<String> lines = StringUtil.wrapAndIndent(resultOptString.toString(), prefixString.toString(),
					termWidth - out.getIndent());
			for (String line : lines) {
				out.println(line);
			}
		}
		if (options.getPositionalOptions().size() > 0) {
			out.println();
		}
		IndentingPrintStream pos = out.indent();
		maxWidth = 0;
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			maxWidth = Math.max(maxWidth, opt.getName().length());
		}
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			String optionString = StringUtil.pad(opt.getName(), maxWidth)
					+ NLS.bind(Messages.HelpCmd_30, options.getHelpFor(opt.getId()));
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - pos.getIndent());
			for (String line : lines) {
				pos.println(line);
			}
		}
		Collection<INamedOptionDefinition> namedOptions = options.getNamedOptions();
		if (namedOptions.size() == 0) {
			return;
		}

		// separate common options from other named options
		Collection<INamedOptionDefinition> namedCommonOptions = new ArrayList<INamedOptionDefinition>();
		HashMap<INamedOptionDefinition, StringBuffer> names = new HashMap<INamedOptionDefinition, StringBuffer>();

		maxWidth = 0;
		// Builds each option's display name into names and tracks the widest one. Hidden options
		// get no entry, so every later loop must skip them under the same test or names.get would
		// return null.
		for (INamedOptionDefinition opt : namedOptions) {
			if (opt.isHidden() && !showDeprecatedHelp) {
				continue;
			}
			if (options.isHideCommonOptions() ) {
				if (opt.isCommonOption()) {
					namedCommonOptions.add(opt);
				}
			}
			StringBuffer buf = new StringBuffer();
			boolean hasShortOpt = false;
			if (opt.getShortOpt() != null) {
				buf.append("-" + opt.getShortOpt()); //$NON-NLS-1$
				hasShortOpt = true;
			}
			if (opt.getLongOpt() != null) {
				String commaSequence=", "; //$NON-NLS-1$
				if (hasShortOpt) {
					buf.append(commaSequence);
				}
				else {
					// Evaluates to 4, the length of a short-option lead such as "-x, ", so long
					// names without a short form line up with those that have one.
					int whiteSpaceLength=("-").length() + 1 + commaSequence.length(); //$NON-NLS-1$
					buf.append(StringUtil.pad(" ", whiteSpaceLength)); //$NON-NLS-1$
				}
				buf.append("--" + opt.getLongOpt()); //$NON-NLS-1$
			}

			// Required arguments (index below getMinArgCount) use HelpCmd_37, the rest HelpCmd_38;
			// e.g. min 1, count 2 gives one of each. An arg count of -1 means an unbounded list
			// and uses HelpCmd_40.
			if (opt.getArgCount() != -1) {
				int minArgCount = opt.getMinArgCount();
				int argCount = opt.getArgCount();
				for (int i = 0; i < argCount; i++) {
					if (i < minArgCount) {
						buf.append(Messages.HelpCmd_37);
					} else {
						buf.append(Messages.HelpCmd_38);
					}
				}
			} else {
				buf.append(Messages.HelpCmd_40);
			}
			names.put(opt, buf);
			maxWidth = Math.max(maxWidth, buf.length());
		}
		// Two extra columns keep the help text from touching the longest option name.
		maxWidth += 2;

		if (namedCommonOptions.size() > 0) {
			out.println();
			out.print(Messages.HelpCmd_CommonOptions);
			out.println();
			out = out.indent();
			showOptionUsage(options, namedCommonOptions, names, maxWidth, out);
		}
		// The common options are removed so they are not listed a second time under the general
		// options heading.
		namedOptions.removeAll(namedCommonOptions);
		if (namedOptions.size() > 0) {
			out.println();
			out.print(Messages.HelpCmd_31);
			out.println();
			// When the common block ran, out is already indented; indenting again would nest the
			// general options one level deeper.
			if (namedCommonOptions.size() == 0) {
				out = out.indent();
			}
			showOptionUsage(options, namedOptions, names, maxWidth, out);
		}
		
	}

	/**
	 * Prints one wrapped line group per non-hidden option, padding names from the map built in
	 * showNewUsage to maxWidth.
	 */
	public void showOptionUsage(Options options, Collection<INamedOptionDefinition> namedOptions,
			HashMap<INamedOptionDefinition, StringBuffer> names, int maxWidth, IndentingPrintStream out) {
		for (INamedOptionDefinition opt : namedOptions) {
			if (opt.isHidden() && !showDeprecatedHelp) {
				continue;
			}
			String optionString = NLS.bind(Messages.HelpCmd_33, StringUtil.pad(names.get(opt), maxWidth), options.getHelpFor(opt.getId()));
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - out.getIndent());
			for (String line : lines) {
				out.println(line);
			}
		}
	}
	
	/**
	 * Older bracketed usage layout, also used for the top-level listing. isLeaf false adds the
	 * HelpCmd_36 line after the usage line.
	 */
	private void showUsage(Options options, IClientConfiguration config, boolean isLeaf) {
		int maxWidth;
		IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());
		if (options.getNamedOptions().size() > 0) {
			out.print(Messages.HelpCmd_29);
		}
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			// Required positionals are shown in angle brackets and optional ones in square
			// brackets, with "..." when the count is unbounded; OPT_SUBCOMMAND_NAME (min 0, max
			// -1) prints "[subcmd...] ".
			boolean isRequired = opt.getMinCount() > 0;
			if (isRequired) {
				out.print("<"); //$NON-NLS-1$
			} else {
				out.print("["); //$NON-NLS-1$
			}
			out.print(opt.getName());
			if (opt.getMaxCount() == -1) {
				out.print("..."); //$NON-NLS-1$
			}
			if (isRequired) {
				out.print(">"); //$NON-NLS-1$
			} else {
				out.print("]"); //$NON-NLS-1$
			}
			out.print(" "); //$NON-NLS-1$
		}
		out.println();
		if (!isLeaf) {
			out.println(NLS.bind(Messages.HelpCmd_36, config.getContext().getAppName()));
			out.println();
		}
		IndentingPrintStream pos = out.indent();
		maxWidth = 0;
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			maxWidth = Math.max(maxWidth, opt.getName().length());
		}
		for (IPositionalOptionDefinition opt : options.getPositionalOptions()) {
			String optionString = StringUtil.pad(opt.getName(), maxWidth)
					+ NLS.bind(Messages.HelpCmd_30, options.getHelpFor(opt.getId()));
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - pos.getIndent());
			for (String line : lines) {
				pos.println(line);
			}
		}

		if (options.getNamedOptions().size() > 0) {
			out.println();
			out.print(Messages.HelpCmd_31);
			out.println();
		}

		// Named options are indented one level below the heading printed just above.
		out = out.indent();
		HashMap<INamedOptionDefinition, StringBuffer> names = new HashMap<INamedOptionDefinition, StringBuffer>();

		maxWidth = 0;
		List<INamedOptionDefinition> namedOptions = new ArrayList<INamedOptionDefinition>(options.getNamedOptions());

		Collections.sort(namedOptions, new NamedOptionComparator());

		for (INamedOptionDefinition opt : namedOptions) {
			if (opt.isHidden() && !showDeprecatedHelp) {
				continue;
			}
			StringBuffer buf = new StringBuffer();
			boolean hasShortOpt = false;
			// Format is "-x [--long]" when both names exist, otherwise whichever one exists.
			// HelpCmd_32 is added once per argument, and " ..." for an unbounded argument count.
			if (opt.getShortOpt() != null) {
				buf.append("-" + opt.getShortOpt()); //$NON-NLS-1$
				hasShortOpt = true;
			}
			if (opt.getLongOpt() != null) {
				if (hasShortOpt) {
					buf.append(" "); //$NON-NLS-1$
				}
				if (hasShortOpt) {
					buf.append("["); //$NON-NLS-1$
				}
				buf.append("--" + opt.getLongOpt()); //$NON-NLS-1$
				if (hasShortOpt) {
					buf.append("]"); //$NON-NLS-1$
				}
			}

			if (opt.getArgCount() != -1) {
				for (int i = opt.getArgCount(); i > 0; i--) {
					buf.append(Messages.HelpCmd_32);
				}
			} else {
				buf.append(" ..."); //$NON-NLS-1$
			}
			names.put(opt, buf);
			maxWidth = Math.max(maxWidth, buf.length());
		}
		maxWidth += 2;

		// Hidden options are skipped under the same test as when names was filled, since they have
		// no entry in names.
		for (INamedOptionDefinition opt : namedOptions) {
			if (opt.isHidden() && !showDeprecatedHelp) {
				continue;
			}
			String optionString = NLS.bind(Messages.HelpCmd_33, StringUtil.pad(names.get(opt), maxWidth),
					options.getHelpFor(opt.getId()));
			Collection<String> lines = StringUtil.wrapAndIndent(optionString, termWidth - out.getIndent());
			for (String line : lines) {
				out.println(line);
			}
		}
	}

}
