/*
 * A set of option definitions with their help strings, queried by kind (named or positional), with
 * required and hidden flags for the whole set and a check for whether any member is a common
 * option.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.util.Pair;

import java.util.Collection;

/**
 * Groups together a list of options and the required/not required for the
 * options.
 * 
 */
public interface IOptionGroup {
    public Collection<Pair<INamedOptionDefinition, String>> getNamedOptionsWithHelp();

    public Collection<INamedOptionDefinition> getNamedOptions();

    public Collection<IPositionalOptionDefinition> getPositionalOptions();

    public Collection<Pair<IPositionalOptionDefinition, String>> getPositionalOptionsWithHelp();

    public boolean isRequired();

    public boolean isHidden();

    public void hide(boolean isHidden);

    public boolean hasCommonOptions();
}
