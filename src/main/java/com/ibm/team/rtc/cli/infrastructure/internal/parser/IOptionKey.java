/*
 * Lookup key for option values: a name and a delimiter.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public interface IOptionKey {
    public String getName();

    public String getDelimiter();
}
