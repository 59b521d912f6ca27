/*
 * Groups named and positional option definitions, together with their help text and required
 * flags, in insertion order. Each getter builds a fresh list from the wrappers, so callers cannot
 * change the group through the results. Options.addOption(IOptionGroup) reads members through
 * getNamedOptionsWithHelp and getPositionalOptionsWithHelp and does the conflict checking there.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.util.Pair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SimpleGroup extends OptionGroup {

	/**
	 * Each wrapper holds the definition, its help string and its required flag, as its getters
	 * show.
	 */
	private final LinkedList<NamedOptionWrapper> namedOpts = new LinkedList<NamedOptionWrapper>();
	private final LinkedList<PositionalDefinitionWrapper> positionalOpts = new LinkedList<PositionalDefinitionWrapper>();

	public SimpleGroup(boolean required) {
		super(required);
	}

	public SimpleGroup(boolean required, boolean isHidden) {
		super(required, isHidden); 
	}

	/**
	 * No duplicate or conflict check is done here, so the same option may be added twice. Options
	 * later skips the second copy.
	 */
	public SimpleGroup addOption(INamedOptionDefinition opt, String helpString, boolean isRequired) {
		this.namedOpts.add(new NamedOptionWrapper(opt, helpString, isRequired));
		return this;
	}

	public SimpleGroup addOption(IPositionalOptionDefinition positionalOpt, String helpString) {
		this.positionalOpts.add(new PositionalDefinitionWrapper(positionalOpt, helpString));
		return this;
	}

	/**
	 * Returns each named option paired with the required flag it was added with.
	 */
	public List<Pair<INamedOptionDefinition, Boolean>> getNamedOptionsWithFlag() {
		List<Pair<INamedOptionDefinition, Boolean>> namedOptPairs = new LinkedList<Pair<INamedOptionDefinition, Boolean>>();
		for (NamedOptionWrapper namedOptWrapper : this.namedOpts) {
			namedOptPairs
					.add(new Pair<INamedOptionDefinition, Boolean>(namedOptWrapper.getNamedOpt(), namedOptWrapper.isRequired()));
		}
		return namedOptPairs;
	}

	@Override
	public Collection<Pair<INamedOptionDefinition, String>> getNamedOptionsWithHelp() {
		List<Pair<INamedOptionDefinition, String>> flattedNamedOptions = new LinkedList<Pair<INamedOptionDefinition, String>>();
		for (NamedOptionWrapper namedOptWrapper : this.namedOpts) {
			flattedNamedOptions
					.add(new Pair<INamedOptionDefinition, String>(namedOptWrapper.getNamedOpt(), namedOptWrapper.getHelpString()));
		}
		return flattedNamedOptions;
	}

	@Override
	public Collection<INamedOptionDefinition> getNamedOptions() {
		List<INamedOptionDefinition> flattedNamedOptions = new LinkedList<INamedOptionDefinition>();
		for (NamedOptionWrapper namedOptWrapper : this.namedOpts) {
			flattedNamedOptions
					.add(namedOptWrapper.getNamedOpt());
		}
		return flattedNamedOptions;
	}

	@Override
	public Collection<IPositionalOptionDefinition> getPositionalOptions() {
		List<IPositionalOptionDefinition> flattedPositionalOptions = new LinkedList<IPositionalOptionDefinition>();
		for (PositionalDefinitionWrapper positionalOptWrapper : this.positionalOpts) {
			flattedPositionalOptions
					.add(positionalOptWrapper.getPositionalOpt());
		}
		return flattedPositionalOptions;
	}
	@Override
	public Collection<Pair<IPositionalOptionDefinition, String>> getPositionalOptionsWithHelp() {
		List<Pair<IPositionalOptionDefinition, String>> flattedPositionalOptions = new LinkedList<Pair<IPositionalOptionDefinition, String>>();
		for (PositionalDefinitionWrapper positionalOptWrapper : this.positionalOpts) {
			flattedPositionalOptions
					.add(new Pair<IPositionalOptionDefinition, String>(positionalOptWrapper.getPositionalOpt(), positionalOptWrapper.getHelpString()));
		}
		return flattedPositionalOptions;
	}

	/**
	 * Counts only named options. For example, two named options and one positional option give 2.
	 */
	public int size() {
		return this.namedOpts.size();
	}

	@Override
	public boolean hasCommonOptions() {
		for (NamedOptionWrapper namedOptWrapper : this.namedOpts) {
			if(namedOptWrapper.getNamedOpt().isCommonOption()) {
				return true;
			}
		}
		return false;
	}

}
