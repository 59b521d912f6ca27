/*
 * Collects alternative options in insertion order, each held in its own SimpleGroup. Named options
 * are wrapped with the caller's required flag and the option's hidden flag, positional options
 * with the option's own required flag, and prebuilt SimpleGroups are appended unchanged. The query
 * methods concatenate the results of every alternative, so all of them are listed; this class does
 * not itself check how many are given. Add methods return this for chaining.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.util.Pair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MutuallyExclusiveGroup extends OptionGroup {
    /**
     * One SimpleGroup per alternative, in the order added.
     */
    private LinkedList<SimpleGroup> grps;

    public MutuallyExclusiveGroup(){
	grps = new LinkedList<SimpleGroup>();
    }
    
    public MutuallyExclusiveGroup(boolean isRequired) {
	super(isRequired);
	grps = new LinkedList<SimpleGroup>();
    }

    public MutuallyExclusiveGroup addOption(INamedOptionDefinition opt, String helpString, boolean isRequired) {
	return addOptionHelper(opt, helpString, isRequired);
    }

    /**
     * argCount serves as both the minimum and the maximum, so 0 gives a flag that does not report
     * itself as required.
     */
    public MutuallyExclusiveGroup addOption(IOptionKey optKey, String shortOpt, String longOpt, String helpString, int argCount, boolean isRequired) {
	INamedOptionDefinition opt = new NamedOptionDefinition(optKey, shortOpt, longOpt, argCount);
	return addOptionHelper(opt, helpString, isRequired);
    }

    private MutuallyExclusiveGroup addOptionHelper(INamedOptionDefinition opt, String helpString, boolean isRequired) {
	SimpleGroup grp = new SimpleGroup(isRequired, opt.isHidden());
	grp.addOption(opt, helpString, isRequired);
	grps.add(grp);
	return this;
    }

    /**
     * Unlike the named case, the wrapper's required flag comes from the option itself and not from
     * a parameter.
     */
    public MutuallyExclusiveGroup addOption(IPositionalOptionDefinition opt, String helpString) {
	SimpleGroup grp = new SimpleGroup(opt.isRequired());
	grp.addOption(opt, helpString);
	grps.add(grp);
	return this;
    }

    public MutuallyExclusiveGroup addOption(SimpleGroup grp) {
	grps.add(grp);
	return this;
    }

    /**
     * Returns the internal list, so callers can change this group's alternatives through it.
     */
    public Collection<SimpleGroup> getSimpleGroups() {
	return grps;
    }

    @Override
    public Collection<Pair<INamedOptionDefinition, String>> getNamedOptionsWithHelp() {
	List<Pair<INamedOptionDefinition, String>> flattedNamedOptions = new LinkedList<Pair<INamedOptionDefinition, String>>();
	for (SimpleGroup grp : grps) {
	    flattedNamedOptions.addAll(grp.getNamedOptionsWithHelp());
	}
	return flattedNamedOptions;
    }

    @Override
    public Collection<INamedOptionDefinition> getNamedOptions() {
	List<INamedOptionDefinition> flattenedNamedOptions = new LinkedList<INamedOptionDefinition>();
	for (SimpleGroup grp : grps) {
	    flattenedNamedOptions.addAll(grp.getNamedOptions());
	}

	return flattenedNamedOptions;
    }

    @Override
    public Collection<IPositionalOptionDefinition> getPositionalOptions() {
	List<IPositionalOptionDefinition> flattenedPositionalOptions = new LinkedList<IPositionalOptionDefinition>();
	for (SimpleGroup grp : grps) {
	    flattenedPositionalOptions.addAll(grp.getPositionalOptions());
	}

	return flattenedPositionalOptions;
    }

    @Override
    public Collection<Pair<IPositionalOptionDefinition, String>> getPositionalOptionsWithHelp() {
	List<Pair<IPositionalOptionDefinition, String>> flattenedPositionalOptionsWithHelp = new LinkedList<Pair<IPositionalOptionDefinition, String>>();
	for (SimpleGroup grp : grps) {
	    flattenedPositionalOptionsWithHelp.addAll(grp.getPositionalOptionsWithHelp());
	}

	return flattenedPositionalOptionsWithHelp;
    }

    @Override
    public boolean hasCommonOptions() {
	// True as soon as one alternative has a common option; false when there are no alternatives.
	for (SimpleGroup grp : grps) {
	    if (grp.hasCommonOptions()) {
		return true;
	    }
	}
	return false;
    }
}
