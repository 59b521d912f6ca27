/*
 * Collects the named and positional option definitions a command accepts, rejecting any whose id,
 * name, short flag or long flag is already taken, and records help text for each key. Definitions
 * land in namedOptions and positionalOptions, which drive lookup and the conflict checks.
 * printOptions keeps single options and whole groups in the order they were added. Options added
 * directly throw on a conflict, while conflicting group members are skipped. Once the last
 * positional option is unbounded, no further positional option can be added directly.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;
import com.ibm.team.rtc.cli.infrastructure.internal.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class Options {

	/**
	 * Only stored and reported back by shouldStopOnUnknownValue; nothing in this class acts on it.
	 */
	private final boolean stopOnUnknownValue;

	/**
	 * Kept as a LinkedList so getLast can find the most recently added positional option for the
	 * unbounded check.
	 */
	private final LinkedList<IPositionalOptionDefinition> positionalOptions = new LinkedList<IPositionalOptionDefinition>();
	private final List<INamedOptionDefinition> namedOptions = new LinkedList<INamedOptionDefinition>();
	/**
	 * Only options added through addOption(INamedOptionDefinition, ...) are put here, each mapped
	 * to its required flag; named options that come from a group are not.
	 */
	private final HashMap<INamedOptionDefinition, Boolean> topLevelNamedOptions = new HashMap<>();
	/**
	 * Holds option definitions and IOptionGroup objects together in insertion order, and a whole
	 * group is a single entry.
	 */
	private final List<Object> printOptions = new LinkedList<Object>();
	List<MutuallyExclusiveGroup> mutuallyExclusiveOptions = new LinkedList<MutuallyExclusiveGroup>();
	private boolean supportsNewHelpFormat = false;
	String longHelp = null;
	private boolean hideCommonOptions = true;

	/**
	 * Max-count value meaning there is no upper limit on how many values an option takes.
	 */
	public final static int ARG_INFINITE = -1;

	public Options(boolean stopOnUnknownValue) {
		this(stopOnUnknownValue, false);
	}

	public Options(boolean stopOnUnknownValue, boolean supportsNewHelpFormat) {
		this.stopOnUnknownValue = stopOnUnknownValue;
		this.supportsNewHelpFormat = supportsNewHelpFormat;
	}

	public Options addOption(IOptionKey key, String shortOpt, String longOpt, String help, int argCount)
			throws ConflictingOptionException {
		INamedOptionDefinition opt = new NamedOptionDefinition(key, shortOpt, longOpt, argCount);
		return addOption(opt, help, false);
	}

	public Options addOption(IOptionKey key, String shortOpt, String longOpt, String help, int argCount,
			String delimiter) throws ConflictingOptionException {
		INamedOptionDefinition opt = new NamedOptionDefinition(key, shortOpt, longOpt, argCount, delimiter);
		return addOption(opt, help, false);
	}

	public boolean hasOption(IOptionKey key) {
		if (getOption(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Searches linearly, named options first and then positional ones, and returns null when
	 * nothing matches. A null key throws NullPointerException because key.equals is called.
	 */
	public IOptionDefinition getOption(IOptionKey key) {
		for (INamedOptionDefinition opt : namedOptions) {
			if (key.equals(opt.getId())) {
				return opt;
			}
		}
		for (IPositionalOptionDefinition opt : positionalOptions) {
			if (key.equals(opt.getId())) {
				return opt;
			}
		}
		return null;
	}

	public LinkedList<IPositionalOptionDefinition> getPositionalOptions() {
		return positionalOptions;
	}

	/**
	 * An unbounded last positional blocks any later one. For example, after adding a positional
	 * with max count ARG_INFINITE, this throws IllegalArgumentException.
	 */
	public Options addOption(IPositionalOptionDefinition opt, String helpText) throws ConflictingOptionException {
		if (positionalOptionsAreInfinite()) {
			IPositionalOptionDefinition last = positionalOptions.getLast();
			throw new IllegalArgumentException(NLS.bind(Messages.Options_0, last.getId().toString()));
		}
		// The conflict check runs before any list is touched, so a rejected option leaves this
		// object unchanged.
		ensureNonConflicting(opt);
		positionalOptions.add(opt);
		printOptions.add(opt);
		optionHelp.add(new HelpPair(opt.getId(), helpText));
		return this;
	}

	public boolean positionalOptionsAreInfinite() {
		if (positionalOptions.size() > 0) {
			IPositionalOptionDefinition last = positionalOptions.getLast();
			if (last.getMaxCount() == Options.ARG_INFINITE) {
				return true;
			}
		}
		return false;
	}

	public Options addOption(INamedOptionDefinition opt, String helpString) throws ConflictingOptionException {
		return addOption(opt, helpString, false);
	}

	public Options addOption(INamedOptionDefinition opt, String helpString, boolean isRequired)
			throws ConflictingOptionException {
		// A null id must be rejected here, because ensureNonConflicting passes it to getOption,
		// which would call equals on null.
		if (opt.getId() == null) {
			throw new IllegalArgumentException(Messages.Options_1);
		}
		ensureNonConflicting(opt);
		namedOptions.add(opt);
		// mark this a top-level option
		topLevelNamedOptions.put(opt, isRequired);
		printOptions.add(opt);
		optionHelp.add(new HelpPair(opt.getId(), helpString));
		return this;
	}

	/**
	 * Named members are added before positional ones, and the group itself is added to
	 * printOptions once. A member with a null id throws, and members added before it stay
	 * registered.
	 */
	public Options addOption(IOptionGroup grp) throws ConflictingOptionException {
		addNamedOptionsFromGroup(grp);
		addPositionalOptionsFromGroup(grp);
		printOptions.add(grp);
		return this;
	}

	private void addNamedOptionsFromGroup(IOptionGroup grp) {
		Collection<Pair<INamedOptionDefinition, String>> namedOptionsFromGrp = grp.getNamedOptionsWithHelp();
		for (Pair<INamedOptionDefinition, String> p : namedOptionsFromGrp) {
			INamedOptionDefinition opt = p.getFirst();
			if (opt.getId() == null) {
				throw new IllegalArgumentException(Messages.Options_1);
			}
			try {
				ensureNonConflicting(opt);
			} catch (ConflictingOptionException exp) {
				// A member that conflicts with something already registered is skipped without any
				// error, so groups that share options can both be added.
				continue;
			}

			namedOptions.add(opt);
			optionHelp.add(new HelpPair(opt.getId(), p.getSecond()));
		}
	}

	/**
	 * Unlike the direct positional addOption, this does not check whether the last positional is
	 * already unbounded.
	 */
	private void addPositionalOptionsFromGroup(IOptionGroup grp) throws ConflictingOptionException {
		Collection<Pair<IPositionalOptionDefinition, String>> positionalOptionsWithHelp = grp
				.getPositionalOptionsWithHelp();
		for (Pair<IPositionalOptionDefinition, String> positionalOpt : positionalOptionsWithHelp) {
			IPositionalOptionDefinition positionalDef = positionalOpt.getFirst();
			if (positionalDef.getId() == null) {
				throw new IllegalArgumentException(Messages.Options_1);
			}
			try {
				ensureNonConflicting(positionalDef);
			} catch (ConflictingOptionException exp) {
				continue;
			}
			positionalOptions.add(positionalDef);
			optionHelp.add(new HelpPair(positionalDef.getId(), positionalOpt.getSecond()));
		}
	}

	/**
	 * Checks run in this order: the id, then the display name against every named and positional
	 * option, then the short and long flags for named candidates only. An id clash reports no
	 * other option. Flags that are null on an existing option never match, so two options without
	 * a short flag do not conflict.
	 */
	private void ensureNonConflicting(IOptionDefinition opt) throws ConflictingOptionException {
		if (hasOption(opt.getId())) {
			throw new ConflictingOptionException(opt, null, "id", opt.getId().getName()); //$NON-NLS-1$
		}
		for (IOptionDefinition other : namedOptions) {
			if (other.getName().equals(opt.getName())) {
				throw new ConflictingOptionException(opt, other, "name", other.getName()); //$NON-NLS-1$
			}
		}
		for (IOptionDefinition other : positionalOptions) {
			if (other.getName().equals(opt.getName())) {
				throw new ConflictingOptionException(opt, other, "name", other.getName()); //$NON-NLS-1$
			}
		}

		if (opt instanceof INamedOptionDefinition) {
			INamedOptionDefinition candidate = (INamedOptionDefinition) opt;
			for (INamedOptionDefinition current : namedOptions) {
				String shortOpt = current.getShortOpt();
				if ((shortOpt != null) && shortOpt.equals(candidate.getShortOpt())) {
					throw new ConflictingOptionException(opt, current, "shortOpt", current.getShortOpt()); //$NON-NLS-1$
				}
				String longOpt = current.getLongOpt();
				if ((longOpt != null) && longOpt.equals(candidate.getLongOpt())) {
					throw new ConflictingOptionException(opt, current, "longOpt", current.getLongOpt()); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Returns the live list, so anything a caller adds to it skips the conflict checks.
	 */
	public List<INamedOptionDefinition> getNamedOptions() {
		return namedOptions;
	}

	public HashMap<INamedOptionDefinition, Boolean> getTopLevelNamedOptions() {
		return this.topLevelNamedOptions;
	}

	public boolean shouldStopOnUnknownValue() {
		return stopOnUnknownValue;
	}

	public void setLongHelp(String longHelp) {
		this.longHelp = longHelp;
	}

	public String getLongHelp() {
		return longHelp;
	}

	private static class HelpPair {
		final IOptionKey key;
		final String help;

		public HelpPair(IOptionKey optionKey, String helpText) {
			this.key = optionKey;
			this.help = helpText;
		}
	}

	private final List<HelpPair> optionHelp = new LinkedList<HelpPair>();

	/**
	 * Keys are compared with == rather than equals, so the caller must pass the same key instance
	 * used at registration. The first match wins, and an unknown key throws
	 * IllegalArgumentException.
	 */
	public String getHelpFor(IOptionKey optionKey) {
		for (HelpPair pair : optionHelp) {
			if (pair.key == optionKey) {
				return pair.help;
			}
		}
		throw new IllegalArgumentException(Messages.Options_2);
	}

	public void setSupportsNewHelp(boolean isSupported) {
		this.supportsNewHelpFormat = isSupported;
	}

	public boolean getSupportsNewHelp() {
		return this.supportsNewHelpFormat;
	}

	public Collection<Object> getAllOptions() {
		return printOptions;
	}

	public boolean isHideCommonOptions() {
		return hideCommonOptions;
	}

	/**
	 * Returns the value that was just assigned.
	 */
	public boolean setHideCommonOptions(boolean hide) {
		return this.hideCommonOptions = hide;
	}

}
