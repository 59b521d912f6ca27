package com.ibm.team.rtc.cli.infrastructure.internal.util;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ContinuousGroup;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.INamedOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IOptionGroup;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.IPositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.MutuallyExclusiveGroup;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.SimpleGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides utility methods for working with option groups
 *
 */
public class OptionGroupUtil {

    /**
     * HTML-escaped argument placeholders. In HTML mode they replace only the required-argument
     * text and the unlimited-argument text; the optional-argument text is never escaped.
     */
    public static final String HelpCmdHtmlArgsFinite = " &lt;arg&gt;"; //$NON-NLS-1$
    public static final String HelpCmdHtmlArgsInfinite = " &lt;arg ...&gt;"; //$NON-NLS-1$

    /**
     * Determine if all named options are required
     * 
     * @param grp The option group to test
     * @return true if every named option is required, false otherwise
     */
    public static boolean AllAreRequired(SimpleGroup grp) {
	// If a named option is not required, then this group cannot be 'all'
	// required
	for (Pair<INamedOptionDefinition, Boolean> def : grp.getNamedOptionsWithFlag()) {
	    // A null flag would throw NullPointerException on unboxing here.
	    Boolean isRequired = def.getSecond();
	    if (!isRequired)
		return false;
	}
	// Similarly, if any positionals are not required then return false
	for (IPositionalOptionDefinition positionalDef : grp.getPositionalOptions()) {
	    if (!positionalDef.isRequired())
		return false;
	}
	// An empty group has nothing optional, so it counts as all required.
	return true;
    }

    /**
     * Determines if all named options in all simple groups are required.
     * 
     * @param grp The mutually exclusive group to test
     * @return true if all named options in all simple groups are required, false
     *         otherwise
     */
    public static boolean AllAreRequired(MutuallyExclusiveGroup grp) {
	// With no simple groups this returns true.
	for (SimpleGroup simpleGroup : grp.getSimpleGroups()) {
	    if (!AllAreRequired(simpleGroup))
		return false;
	}
	return true;
    }

    /**
     * Determines if all options are optional
     * 
     * @param grp The option group to test
     * @return true if all options are optional, false otherwise
     */
    public static boolean AllAreOptional(SimpleGroup grp) {
	// Uses the group's own required flag, not the flags of its options.
	return !grp.isRequired();
    }

    /**
     * Determines if all options are optional
     * 
     * @param grp The mutually exclusive group to test
     * @return true if all options are optional, false otherwise
     */
    public static boolean AllAreOptional(MutuallyExclusiveGroup grp) {
	// With no simple groups this returns true.
	for (SimpleGroup simpleGroup : grp.getSimpleGroups()) {
	    if (!AllAreOptional(simpleGroup))
		return false;
	}
	return true;
    }

    /**
     * Determines if a mutually exclusive group contains simple groups that all have a
     * size of no more than one.
     * 
     * @param grp The mutually exclusive group to test
     * @return true if all inner simple groups have a size of no more than one
     */
    public static boolean AllInnerGroupsAreSingleton(MutuallyExclusiveGroup grp) {
	// Groups of size zero also count as singletons.
	for (SimpleGroup simpleGroup : grp.getSimpleGroups()) {
	    if (simpleGroup.size() > 1)
		return false;
	}
	return true;
    }

    /**
     * Generates a string representation of the command's applicable options for short usage.
     * 
     * @param grp the continuous group to evaluate
     * @param escapeHtml <code>true</code> if the string representation should be escaped for
     *                   HTML; <code>false</code> otherwise
     * @param hideCommonOptions <code>true</code> if common options should be hidden from the string; <code>false</code> otherwise
     * @param prefix      A prefix to apply to the string
     * @param buffer      a buffer to receive the string representation. This buffer is
     *        appended to.
     * @return <code>true</code> if a non-empty string was generated; <code>false</code>
     *         otherwise
     */
    public static boolean continuousGroupPrinter(ContinuousGroup grp, boolean escapeHtml, boolean hideCommonOptions, String prefix, StringBuffer buffer) {
        // A hidden group prints nothing and leaves the buffer untouched.
        if (grp.isHidden())
		return false;
	
	Collection<IOptionGroup> optionGroups = grp.getOptions();
	StringBuffer groupBuffer = new StringBuffer();
	
	// The separator is set only after the first group that actually printed. Groups that print
	// nothing therefore never cause a leading or doubled separator.
	String groupPrefix = ""; //$NON-NLS-1$
	for (IOptionGroup group : optionGroups) {
	    boolean hasData = false;
	    if (group instanceof MutuallyExclusiveGroup) {
		MutuallyExclusiveGroup mutuallyExclusiveGroup = (MutuallyExclusiveGroup) group;
		hasData = mutuallyExclusiveGroupPrinter(mutuallyExclusiveGroup, escapeHtml, hideCommonOptions, groupPrefix, groupBuffer);
	    } else if (group instanceof SimpleGroup) {
		SimpleGroup simpleGroup = (SimpleGroup) group;
		// A single-option simple group gets no brackets of its own. Its option's required flag
		// still controls the tag around that option.
		boolean printOuterTags = simpleGroup.size() > 1;
		hasData = simpleGroupPrinter(simpleGroup, false, printOuterTags, escapeHtml, hideCommonOptions, groupPrefix, groupBuffer);
	    }
	    if (groupPrefix.isEmpty()) {
		if (hasData)
		    groupPrefix = Messages.HelpCmd_24;
	    }
	}
	
	if (groupBuffer.length() > 0) {
	    String openingTag = ""; //$NON-NLS-1$
	    String closingTag = ""; //$NON-NLS-1$
	    // An optional continuous group gets no brackets at all, whereas an optional mutually
	    // exclusive group gets "[...]".
	    if (grp.isRequired()) {
		openingTag = "("; //$NON-NLS-1$
		closingTag = ")"; //$NON-NLS-1$
	    }
	    buffer.append(prefix);
	    buffer.append(openingTag);
	    buffer.append(groupBuffer.toString());
	    buffer.append(closingTag);
	    return true;
	}
	
	return false;
    }
    
    /**
     * Generates a string representation of the command's applicable options for short usage.
     * 
     * @param grp the mutually exclusive group to evaluate
     * @param escapeHtml <code>true</code> if the string representation should be escaped for
     *                   HTML; <code>false</code> otherwise
     * @param hideCommonOptions <code>true</code> if common options should be hidden from the string; <code>false</code> otherwise
     * @param prefix      A prefix to apply to the string
     * @param buffer      a buffer to receive the string representation. This buffer is
     *        appended to.
     * @return <code>true</code> if a non-empty string was generated; <code>false</code>
     *         otherwise
     */
    public static boolean mutuallyExclusiveGroupPrinter(MutuallyExclusiveGroup grp, boolean escapeHtml, boolean hideCommonOptions, String prefix, StringBuffer buffer) {
	if (grp.isHidden())
	    return false;
	
	Collection<SimpleGroup> simpleGroups = grp.getSimpleGroups();
	StringBuffer groupBuffer = new StringBuffer();
	boolean firstPrinted = false;
	// When every alternative holds at most one option, the outer "(" or "[" already shows the
	// choice, so per-option brackets are dropped. For example "(-a | -b)" is printed instead of
	// "([-a] | [-b])".
	boolean canSkipOptionalTag = AllInnerGroupsAreSingleton(grp);
	
	String groupPrefix = ""; //$NON-NLS-1$
	for (SimpleGroup simpleGroup : simpleGroups) {
	    boolean hasData = simpleGroupPrinter(simpleGroup, canSkipOptionalTag, false, escapeHtml, hideCommonOptions, groupPrefix, groupBuffer);
	    // " | " goes only between alternatives that printed something.
	    if (groupPrefix.isEmpty()) {
		if (hasData)
		    groupPrefix = " | "; //$NON-NLS-1$
	    }
	}
	

	// Parentheses are used unless every alternative is optional; then square brackets are used.
	if (groupBuffer.length() > 0) {
	    String openingTag = "("; //$NON-NLS-1$
	    String closingTag = ")"; //$NON-NLS-1$
	    if (AllAreOptional(grp)) {
		openingTag = "["; //$NON-NLS-1$
		closingTag = "]"; //$NON-NLS-1$
	    }
	    buffer.append(prefix);
	    buffer.append(openingTag);
	    buffer.append(groupBuffer.toString());
	    buffer.append(closingTag);
	    return true;
	}
	
	return false;
    }
    
    /**
     * Generates a string representation of the command's applicable options for short usage.
     * 
     * @param simpleGroup the simple group to evaluate
     * @param canSkipInnerOptionalTag <code>true</code> if the string representation can omit optional tags for everything within this group; <code>false</code> if the string representation should include optional tags for optional options within the group.
     * @param printOuterTags <code>true</code> if the group should be wrapped in parens or brackets; <code>false</code> if the group should not be wrapped in parens or brackets.
     * @param escapeHtml <code>true</code> if the string representation should be escaped for
     *                   HTML; <code>false</code> otherwise
     * @param hideCommonOptions <code>true</code> if common options should be hidden from the string; <code>false</code> otherwise
     * @param prefix      A prefix to apply to the string
     * @param buffer      a buffer to receive the string representation. This buffer is
     *        appended to.
     * @return <code>true</code> if a non-empty string was generated; <code>false</code>
     *         otherwise
     */
    public static boolean simpleGroupPrinter(SimpleGroup simpleGroup, boolean canSkipInnerOptionalTag, boolean printOuterTags, boolean escapeHtml, boolean hideCommonOptions, String prefix, StringBuffer buffer) {
	if (simpleGroup.isHidden())
	    return false;
	
	Collection<Pair<INamedOptionDefinition, Boolean>> namedOptions = simpleGroup.getNamedOptionsWithFlag();
	Collection<IPositionalOptionDefinition> positionalOptions = simpleGroup.getPositionalOptions();
	StringBuffer groupBuffer = new StringBuffer();
	
	String optionPrefix = ""; //$NON-NLS-1$
	for (Pair<INamedOptionDefinition, Boolean> namedOptWithFlag : namedOptions) {
	    INamedOptionDefinition def = namedOptWithFlag.getFirst();
	    // Skipped options never set the prefix, so no separator is left for them.
	    if (hideCommonOptions && def.isCommonOption())
		continue;
	    Boolean isRequired = namedOptWithFlag.getSecond();
	    boolean hasData = optionPrinter(def, isRequired, canSkipInnerOptionalTag, escapeHtml, hideCommonOptions, optionPrefix, groupBuffer);
	    if (optionPrefix.isEmpty()) {
		if (hasData)
		    optionPrefix = Messages.HelpCmd_24;
	    }
	}
	if (namedOptions.size() > 0 && positionalOptions.size() > 0)
	    groupBuffer.append(Messages.HelpCmd_24);
	// The prefix restarts for positionals. Positional printing always produces output, so the
	// separator is set after the first one.
	optionPrefix = ""; //$NON-NLS-1$
	for (IPositionalOptionDefinition positionalOption : positionalOptions) {
	    optionPrinter(positionalOption, escapeHtml, optionPrefix, groupBuffer);
	    if (optionPrefix.isEmpty())
		optionPrefix = Messages.HelpCmd_24;
	}
	
	
	if (groupBuffer.length() > 0) {
	    // Required groups get "(...)" and optional groups "[...]". No tags are added when
	    // printOuterTags is false.
	    String openingTag = printOuterTags ? (simpleGroup.isRequired() ? "(" : "[") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    String closingTag = printOuterTags ? (simpleGroup.isRequired() ? ")" : "]") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    buffer.append(prefix);
	    buffer.append(openingTag);
	    buffer.append(groupBuffer.toString());
	    buffer.append(closingTag);
	    return true;
	}
	
	return false;
    }
    
    /**
     * Generates a string representation of a command option for short usage.
     * 
     * @param opt the command option to evaluate
     * @param canSkipOptionalTag <code>true</code> if the string representation can omit optional tags for everything within this group; <code>false</code> if the string representation should include optional tags for optional options within the group.
     * @param escapeHtml <code>true</code> if the string representation should be escaped for
     *                   HTML; <code>false</code> otherwise
     * @param hideCommonOptions <code>true</code> if common options should be hidden from the string; <code>false</code> otherwise
     * @param prefix      A prefix to apply to the string
     * @param buffer      a buffer to receive the string representation. This buffer is
     *        appended to.
     * @return <code>true</code> if a non-empty string was generated; <code>false</code>
     *         otherwise
     */
    public static boolean optionPrinter(INamedOptionDefinition opt, boolean isRequired, boolean canSkipOptionalTag, boolean escapeHtml, boolean hideCommonOptions, String prefix, StringBuffer buffer) {
	// Returning false here keeps callers from inserting a separator for an option that printed
	// nothing.
	if (opt.isHidden() || (hideCommonOptions && opt.isCommonOption()))
	    return false;
	
	String openingTag = ""; //$NON-NLS-1$
	String closingTag = ""; //$NON-NLS-1$
	// Brackets are added only for an optional option whose enclosing group has not already marked
	// it as optional.
	if (!isRequired && !canSkipOptionalTag) {
	    openingTag = "["; //$NON-NLS-1$
	    closingTag = "]"; //$NON-NLS-1$
	}
	buffer.append(prefix);
	buffer.append(openingTag);
	boolean hasShortOpt = false;
	// The short and long forms are joined by "/", e.g. "-v/--verbose". If both are null, only the
	// tags and argument placeholders are printed.
	if (opt.getShortOpt() != null) {
	    buffer.append("-" + opt.getShortOpt()); //$NON-NLS-1$
	    hasShortOpt = true;
	}
	if (opt.getLongOpt() != null) {
	    if (hasShortOpt)
		buffer.append("/"); //$NON-NLS-1$
	    buffer.append("--" + opt.getLongOpt()); //$NON-NLS-1$
	}
	
	// an arg count of -1 means an unlimited number of arguments
	if (opt.getArgCount() != -1) {
	    // The first minArgCount slots use the required placeholder and the rest use the optional
	    // one. For example, argCount 3 with min 1 gives one required placeholder then two optional
	    // ones. A count of 0, or any negative value other than -1, appends nothing.
	    int minArgCount = opt.getMinArgCount();
	    int argCount = opt.getArgCount();
	    for (int i = 0; i < argCount; i++) {
		if (i < minArgCount) {
		    if (escapeHtml)
			buffer.append(HelpCmdHtmlArgsFinite);
		    else
			buffer.append(Messages.HelpCmd_37);
		} else
		    buffer.append(Messages.HelpCmd_38);
	    }
	} else {
	    if (escapeHtml)
		buffer.append(HelpCmdHtmlArgsInfinite);
	    else
		buffer.append(Messages.HelpCmd_40);
	}
	buffer.append(closingTag);
	
	return true;
    }
    
    /**
     * Generates a string representation of a command option for short usage.
     * 
     * @param opt the command option to evaluate
     * @param escapeHtml <code>true</code> if the string representation should be escaped for
     *                   HTML; <code>false</code> otherwise
     * @param prefix      A prefix to apply to the string
     * @param buffer      a buffer to receive the string representation. This buffer is
     *        appended to.
     * @return <code>true</code> if a non-empty string was generated; <code>false</code>
     *         otherwise
     */
    public static boolean optionPrinter(IPositionalOptionDefinition opt, boolean escapeHtml, String prefix, StringBuffer buffer) {
	boolean isRequired = (opt.getMinCount() > 0) || opt.isShowAsRequired();
	String openingTag = isRequired ? (escapeHtml ? "&lt;" : "<"): "["; //$NON-NLS-1$ //$NON-NLS-2$
	String closingTag = isRequired ? (escapeHtml ? "&gt;" : ">"): "]"; //$NON-NLS-1$ //$NON-NLS-2$
	buffer.append(prefix);
	buffer.append(openingTag);
	buffer.append(opt.getName());
	// a max count of -1 means the positional may repeat without limit
	if (opt.getMaxCount() == -1)
	    buffer.append("..."); //$NON-NLS-1$
	buffer.append(closingTag);
	return true;
    }
    
    /**
     * Generates a string representation of the command's applicable options for short usage.
     * 
     * @param options the options to evaluate
     * @return the string representation of command's short usage
     */
    public static List<StringBuffer> getShortUsageHelp(Options options) {
	return getShortUsageHelp(options, false);
    }
    
    /**
     * Generates an HTML-escaped string representation of the command's applicable options for short usage.
     * 
     * @param options the options to evaluate
     * @return the string representation of command's short usage
     */
    public static List<StringBuffer> getShortUsageHelpForHtml(Options options) {
	return getShortUsageHelp(options, true);
    }
    
    /**
     * Returns one line per visible continuous group that prints something, each followed by the
     * shared remainder. With no continuous groups it returns one line. If every continuous group
     * is hidden or empty, the list is empty.
     */
    public static List<StringBuffer> getShortUsageHelp(Options options, boolean escapeHtml) {
	List<ContinuousGroup> continuousGroups = new LinkedList<ContinuousGroup>();
	List<StringBuffer> resultHelpTextList = new ArrayList<StringBuffer>();
	
	StringBuffer buffer = new StringBuffer();
	Collection<Object> allOptionsForPrint = options.getAllOptions();
	HashMap<INamedOptionDefinition, Boolean> topLevelNamedOptions = options.getTopLevelNamedOptions();
	boolean hideCommonOptions = options.isHideCommonOptions();
	boolean showCommonOptionsText = false;
            
	String groupPrefix = ""; //$NON-NLS-1$
	for (Object opt : allOptionsForPrint) {
	    boolean hasData = false;
	    boolean hasCommonOptions = false;
	    if (opt instanceof INamedOptionDefinition) {
		INamedOptionDefinition namedOpt = (INamedOptionDefinition) opt;
		if (namedOpt.isCommonOption())
		    hasCommonOptions = true;
		if (!hasCommonOptions || !hideCommonOptions) {
		    boolean isRequired = false;
		    // Named options missing from the top-level map are printed as optional.
		    if (topLevelNamedOptions.containsKey(namedOpt)) {
			isRequired = topLevelNamedOptions.get(namedOpt);
		    }
		    hasData = optionPrinter(namedOpt, isRequired, false, escapeHtml, hideCommonOptions, groupPrefix, buffer);
		}
	    } else if (opt instanceof IPositionalOptionDefinition) {
		hasData = optionPrinter((IPositionalOptionDefinition) opt, escapeHtml, groupPrefix, buffer);
	    } else if (opt instanceof SimpleGroup) {
		SimpleGroup simpleGroup = (SimpleGroup) opt;
		hasData = simpleGroupPrinter(simpleGroup, false, true, escapeHtml, hideCommonOptions, groupPrefix, buffer);
		hasCommonOptions = simpleGroup.hasCommonOptions();
	    } else if (opt instanceof MutuallyExclusiveGroup) {
		MutuallyExclusiveGroup mutuallyExclusiveGroup = (MutuallyExclusiveGroup) opt;
		hasData = mutuallyExclusiveGroupPrinter(mutuallyExclusiveGroup, escapeHtml, hideCommonOptions, groupPrefix, buffer);
		hasCommonOptions = mutuallyExclusiveGroup.hasCommonOptions();
	    } else if (opt instanceof ContinuousGroup) {
		ContinuousGroup continuousGroup = (ContinuousGroup) opt;
		// Continuous groups are not printed inline. Each one later starts its own usage line.
		continuousGroups.add(continuousGroup);
		hasCommonOptions = continuousGroup.hasCommonOptions();
	    }
	    
	    if (groupPrefix.isEmpty()) {
		if (hasData) {
		    groupPrefix = Messages.HelpCmd_24;
		}
	    }
	    // The common-options note is enabled once, if any item holding a common option was hidden.
	    if (!showCommonOptionsText && hasCommonOptions && hideCommonOptions) {
		showCommonOptionsText = true;
	    }
	}
	
	if (continuousGroups.size() == 0) {
	    StringBuffer helpString = new StringBuffer();
	    if (showCommonOptionsText) {
		helpString.append(Messages.HelpCmd_CommonOptionsInShortUsage);
		helpString.append(Messages.HelpCmd_24);
	    }
	    helpString.append(buffer);
	    resultHelpTextList.add(helpString);
	    return resultHelpTextList;
	} else {
	    for (ContinuousGroup group : continuousGroups) {
		if (group.isHidden())
		    continue;
		StringBuffer groupBuffer = new StringBuffer();
		if (showCommonOptionsText) {
		    groupBuffer.append(Messages.HelpCmd_CommonOptionsInShortUsage);
		    groupBuffer.append(Messages.HelpCmd_24);
		}
		
		// An empty prefix is used because the group starts the line, after the optional note.
		boolean hasData = continuousGroupPrinter(group, escapeHtml, hideCommonOptions, "", groupBuffer); //$NON-NLS-1$
		if (hasData) {
		    groupBuffer.append(Messages.HelpCmd_24);
		    // The same shared remainder is copied into every line.
		    groupBuffer.append(buffer);
		    resultHelpTextList.add(groupBuffer);
		}
	    }
	    return resultHelpTextList;
	}
    }
}
