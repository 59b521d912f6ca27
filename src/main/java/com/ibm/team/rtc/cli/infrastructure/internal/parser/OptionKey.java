/*
 * Key for option values made of a fixed name and a delimiter, which is null when the one-argument
 * constructor is used.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public class OptionKey implements IOptionKey {
    final String name;
    private String delimiter;

    public OptionKey(String name) {
	this(name, null);
    }

    public OptionKey(String name, String delimiter) {
	this.name = name;
	this.delimiter = delimiter;
    }

    public String getName() {
	return name;
    }

    public String getDelimiter() {
	return delimiter;
    }

}
