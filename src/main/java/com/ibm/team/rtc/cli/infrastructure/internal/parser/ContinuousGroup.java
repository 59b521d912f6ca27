/*
 * Builds a sequence of option groups in which each added option gets its own SimpleGroup wrapper,
 * while prebuilt SimpleGroup or MutuallyExclusiveGroup instances are appended unchanged. The query
 * methods walk the children in insertion order and concatenate what each reports, so options come
 * back in the order they were added. getSimpleGroups and getMutuallyExclusiveGroups split the
 * top-level children by type without descending into them. Every add method returns this so that
 * definitions can be chained.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.util.Pair;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds an ordered list of option groups.
 * 
 */
public class ContinuousGroup extends OptionGroup {
    /**
     * The flattening methods report options in this insertion order.
     */
    private final LinkedList<IOptionGroup> groups;

    public ContinuousGroup() {
	groups = new LinkedList<IOptionGroup>();
    }

    public ContinuousGroup(boolean isRequired) {
	super(isRequired);
	groups = new LinkedList<IOptionGroup>();
    }

    /**
     * Copies only the list, so the new group shares the source's child group objects and a change
     * to a child through one is seen through the other.
     */
    public ContinuousGroup(ContinuousGroup continuousGroup) {
	super(continuousGroup.isRequired(), continuousGroup.isHidden());
	groups = new LinkedList<IOptionGroup>();
	for (IOptionGroup group : continuousGroup.groups) {
	    groups.add(group);
	}
    }

    public ContinuousGroup addOption(INamedOptionDefinition opt, String helpString, boolean isRequired) {
	return addOptionHelper(opt, helpString, isRequired);
    }

    public ContinuousGroup addOption(IPositionalOptionDefinition opt, String helpString, boolean isRequired) {
	return addOptionHelper(opt, helpString, isRequired);
    }

    /**
     * argCount is used as both the minimum and the maximum argument count, so argCount 1 makes the
     * definition report itself as required.
     */
    public ContinuousGroup addOption(IOptionKey optKey, String shortOpt, String longOpt, String helpString, int argCount, boolean isRequired) {
	INamedOptionDefinition opt = new NamedOptionDefinition(optKey, shortOpt, longOpt, argCount);
	return addOptionHelper(opt, helpString, isRequired);
    }

    public ContinuousGroup addOption(SimpleGroup group) {
	groups.add(group);
	return this;
    }

    public ContinuousGroup addOption(MutuallyExclusiveGroup group) {
	groups.add(group);
	return this;
    }

    /**
     * The wrapper takes its hidden flag from the option at the moment it is added, and the
     * required flag goes both to the wrapper and to the option entry inside it.
     */
    private ContinuousGroup addOptionHelper(INamedOptionDefinition opt, String helpString, boolean isRequired) {
	SimpleGroup grp = new SimpleGroup(isRequired, opt.isHidden());
	grp.addOption(opt, helpString, isRequired);
	groups.add(grp);
	return this;
    }

    /**
     * Positional options get a wrapper with the caller's required flag and no hidden flag, and the
     * option itself is added without a required flag.
     */
    private ContinuousGroup addOptionHelper(IPositionalOptionDefinition opt, String helpString, boolean isRequired) {
	SimpleGroup grp = new SimpleGroup(isRequired);
	grp.addOption(opt, helpString);
	groups.add(grp);
	return this;
    }

    /**
     * Returns the internal list itself, so adding to it or removing from it changes this group.
     */
    public Collection<IOptionGroup> getOptions() {
	return groups;
    }

    /**
     * Only direct children are checked, so SimpleGroups nested inside a MutuallyExclusiveGroup are
     * not included.
     */
    public Collection<SimpleGroup> getSimpleGroups() {
	LinkedList<SimpleGroup> simpleGroups = new LinkedList<SimpleGroup>();
	for (IOptionGroup grp : groups) {
	    if (grp instanceof SimpleGroup) {
		simpleGroups.add((SimpleGroup) grp);
	    }
	}

	return simpleGroups;
    }

    public Collection<MutuallyExclusiveGroup> getMutuallyExclusiveGroups() {
	LinkedList<MutuallyExclusiveGroup> mutuallyExclusiveGroups = new LinkedList<MutuallyExclusiveGroup>();
	for (IOptionGroup grp : groups) {
	    if (grp instanceof MutuallyExclusiveGroup) {
		mutuallyExclusiveGroups.add((MutuallyExclusiveGroup) grp);
	    }
	}

	return mutuallyExclusiveGroups;
    }

    @Override
    public Collection<Pair<INamedOptionDefinition, String>> getNamedOptionsWithHelp() {
	List<Pair<INamedOptionDefinition, String>> flattenedNamedOptions = new LinkedList<Pair<INamedOptionDefinition, String>>();
	for (IOptionGroup grp : groups) {
	    flattenedNamedOptions.addAll(grp.getNamedOptionsWithHelp());
	}

	return flattenedNamedOptions;
    }

    @Override
    public Collection<INamedOptionDefinition> getNamedOptions() {
	List<INamedOptionDefinition> flattenedNamedOptions = new LinkedList<INamedOptionDefinition>();
	for (IOptionGroup grp : groups) {
	    flattenedNamedOptions.addAll(grp.getNamedOptions());
	}

	return flattenedNamedOptions;
    }

    @Override
    public Collection<IPositionalOptionDefinition> getPositionalOptions() {
	List<IPositionalOptionDefinition> posOptions = new LinkedList<IPositionalOptionDefinition>();
	for (IOptionGroup grp : groups) {
	    posOptions.addAll(grp.getPositionalOptions());
	}

	return posOptions;
    }

    @Override
    public Collection<Pair<IPositionalOptionDefinition, String>> getPositionalOptionsWithHelp() {
	List<Pair<IPositionalOptionDefinition, String>> posOptions = new LinkedList<Pair<IPositionalOptionDefinition, String>>();
	for (IOptionGroup grp : groups) {
	    posOptions.addAll(grp.getPositionalOptionsWithHelp());
	}

	return posOptions;
    }

    @Override
    public boolean hasCommonOptions() {
	// Stops at the first child that reports common options; an empty group returns false.
	for (IOptionGroup group : groups) {
	    if (group.hasCommonOptions()) {
		return true;
	    }
	}
	return false;
    }
}
