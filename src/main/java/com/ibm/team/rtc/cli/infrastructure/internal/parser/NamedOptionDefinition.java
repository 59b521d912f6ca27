/*
 * Defines an option written as a one-character short form, a long form, or both, with a minimum
 * and a maximum number of arguments. Every constructor ends in the seven-argument one, which
 * validates the two forms and stores the counts. The shorter constructors default the display name
 * to the long form, the minimum to the maximum and the delimiter to null. isRequired is derived
 * from the minimum count, and toString renders whichever forms are set.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

/**
 * <code>NamedOptionDefinition</code> handles the need for -h, --help,
 * -v,--verbose, etc (-t 5) (--from junit:junit)
 */
public class NamedOptionDefinition extends AbstractOptionDefinition implements INamedOptionDefinition {
    /**
     * Either form may be null; the constructor validates only the non-null ones.
     */
    private final String shortOpt;
    private final String longOpt;

    private final int argCount;
    private final int minArgCount;
    private boolean hideOption = false;
    private boolean isCommonOption = false;

    /**
     * Create a new NamedOptionDefinition
     * 
     * @param id
     * @param shortOpt
     *            - must be a single character e.g. -v
     * @param longOpt
     *            - the long form without leading dashes e.g. verbose
     * @param argCount
     */
    public NamedOptionDefinition(IOptionKey id, String shortOpt, String longOpt, int argCount) {
	// The long form doubles as the display name, and argCount is used for both the minimum and the
	// maximum.
	this(id, longOpt, shortOpt, longOpt, argCount, argCount, null);
    }

    public NamedOptionDefinition(IOptionKey id, String shortOpt, String longOpt, int argCount, String delimiter) {
	this(id, longOpt, shortOpt, longOpt, argCount, argCount, delimiter);
    }

    public NamedOptionDefinition(IOptionKey id, String shortOpt, String longOpt, int minArgCount, int argCount) {
	this(id, longOpt, shortOpt, longOpt, minArgCount, argCount, null);
    }

    public NamedOptionDefinition(IOptionKey id, String shortOpt, String longOpt, int minArgCount, int argCount, String delimiter) {
	this(id, longOpt, shortOpt, longOpt, minArgCount, argCount, delimiter);
    }

    /**
     * Create a new NamedOptionDefinition
     * 
     * @param id
     * @param name
     *            - name of the argument used for display
     * @param shortOpt
     *            - must be a single character e.g. -v
     * @param longOpt
     *            - the long form without leading dashes e.g. verbose
     * @param argCount
     */
    @SuppressWarnings("javadoc")
    public NamedOptionDefinition(IOptionKey id, String name, String shortOpt, String longOpt, int argCount) {
	this(id, name, shortOpt, longOpt, argCount, argCount, null);
    }

    @SuppressWarnings("javadoc")
    public NamedOptionDefinition(IOptionKey id, String name, String shortOpt, String longOpt, int argCount, String delimiter) {
	this(id, name, shortOpt, longOpt, argCount, argCount, delimiter);
    }

    @SuppressWarnings("javadoc")
    public NamedOptionDefinition(IOptionKey id, String name, String shortOpt, String longOpt, int minArgCount, int argCount, String delimiter) {
	super(id, name, delimiter);
	// A non-null short form must be exactly one character, so 'v' passes and 'vv' throws.
	if (shortOpt != null && shortOpt.length() != 1) {
	    throw new IllegalArgumentException(Messages.NamedOptionDefinition_0);
	}
	// The long form is stored without its leading dashes, so 'verbose' passes and '--verbose'
	// throws.
	if (longOpt != null && longOpt.startsWith("--")) { //$NON-NLS-1$
	    throw new IllegalArgumentException(Messages.NamedOptionDefinition_1);
	}
	this.shortOpt = shortOpt;
	this.longOpt = longOpt;
	this.argCount = argCount;
	this.minArgCount = minArgCount;
    }

    public NamedOptionDefinition(String shortOpt, String longOpt, int argCount) {
	this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, null);
    }

    /**
     * Sets the common-option flag after delegating, because the chained constructors leave it
     * false.
     */
    public NamedOptionDefinition(String shortOpt, String longOpt, int argCount, boolean isCommonOption) {
	this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, null);
	this.isCommonOption = isCommonOption;
    }



    public NamedOptionDefinition(String shortOpt, String longOpt, int argCount, String delimiter) {
	this(USE_SELF_AS_ID, shortOpt, longOpt, argCount, delimiter);
    }

    public NamedOptionDefinition(String shortOpt, String longOpt, int minArgCount, int argCount, String delimiter) {
	this(USE_SELF_AS_ID, longOpt, shortOpt, longOpt, minArgCount, argCount, delimiter);
    }

    public String getShortOpt() {
	return shortOpt;
    }

    public String getLongOpt() {
	return longOpt;
    }

    public int getArgCount() {
	return argCount;
    }

    public int getMinArgCount() {
	return minArgCount;
    }

    @Override
    public String toString() {
	// Short 'v' with long 'verbose' gives -v/--verbose, the long form alone gives --verbose, and
	// both null give an empty string.
	StringBuffer buf = new StringBuffer();
	if (shortOpt != null) {
	    buf.append("-"); //$NON-NLS-1$
	    buf.append(shortOpt);
	}
	if (longOpt != null) {
	    if (buf.length() > 0) {
		buf.append("/"); //$NON-NLS-1$
	    }
	    buf.append("--"); //$NON-NLS-1$
	    buf.append(longOpt);
	}
	return buf.toString();
    }

    /**
     * ContinuousGroup and MutuallyExclusiveGroup copy this flag into the wrapping group when the
     * option is added, so a later call does not hide that wrapper.
     */
    public void hideOption() {
	hideOption = true;
    }

    public boolean isHidden() {
	return hideOption;
    }

    @Override
    public boolean isRequired() {
	// Required exactly when at least one argument is demanded: minArgCount 1 gives true, while a
	// flag with minArgCount 0 gives false.
	if (getMinArgCount() > 0) {
	    return true;
	}
	return false;
    }

    public boolean isCommonOption() {
        return isCommonOption;
    }

    public void setCommonOption(boolean isCommonOption) {
        this.isCommonOption = isCommonOption;
    }
}
