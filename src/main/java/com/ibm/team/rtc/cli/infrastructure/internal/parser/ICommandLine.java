package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import java.util.Collection;
import java.util.List;

/**
 * Represent what is send/specify on the command line
 */
public interface ICommandLine {
    /**
     * Returns whether given key has a value set via command line.
     * 
     * @param key
     * @return
     */
    public boolean hasOption(IOptionKey key);

    /**
     * The second argument is the value to fall back to when the key has no value.
     */
    public String getOption(IOptionKey key, String defaultValue);

    public String getOption(IOptionKey key);

    public List<String> getOptions(IOptionKey key);

    public List<String> getUnconsumedArgs();

    public Collection<IOptionKey> getDefinedOpts();

    public Options getDefinition();

    /**
     * Gives the value together with its key, prefix and suffix, rather than the bare string.
     */
    public ICommandLineArgument getOptionValue(IOptionKey key);

    public ICommandLineArgument getOptionValue(IOptionKey key, ICommandLineArgument defaultValue);

    public List<ICommandLineArgument> getOptionValues(IOptionKey key);
}
