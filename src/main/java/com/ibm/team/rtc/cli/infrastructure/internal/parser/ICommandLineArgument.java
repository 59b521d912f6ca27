/*
 * One parsed value with its option key and surrounding text.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public interface ICommandLineArgument {
    public IOptionKey getKey();

    public String getValue();

    public String getValuePrefix();

    public String getValueSuffix();
}
