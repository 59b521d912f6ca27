/*
 * Holds one parsed command-line value together with the key of the option it belongs to and,
 * optionally, the text found before and after that value.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public class CommandLineArgument implements ICommandLineArgument {
    protected IOptionKey key;
    protected String arg;
    protected String argPrefix;
    protected String argSuffix;

    /**
     * Prefix and suffix stay null when this constructor is used.
     */
    public CommandLineArgument(IOptionKey key, String arg) {
	// The assertion runs only when the JVM has assertions enabled; otherwise a null value is
	// stored as is.
	assert (arg != null);
	this.key = key;
	this.arg = arg;
    }

    /**
     * Command line argument with prefix and suffix
     * 
     * @param key
     * @param arg
     * @param prefix
     * @param suffix
     */
    public CommandLineArgument(IOptionKey key, String arg, String prefix, String suffix) {
	assert arg != null;
	this.key = key;
	this.arg = arg;
	this.argPrefix = prefix;
	this.argSuffix = suffix;
    }

    public IOptionKey getKey() {
	return key;
    }

    public String getValue() {
	return arg;
    }

    public String getValuePrefix() {
	return argPrefix;
    }

    public String getValueSuffix() {
	return argSuffix;
    }
}
