package com.ibm.team.rtc.cli.infrastructure.internal.parser;

/**
 * Define a CLI option.
 * 
 */
public interface IOptionDefinition {
    /**
     * @return Unique id for looking up value
     */
    public IOptionKey getId();

    /**
     * User specify name. The name is used in help text.
     * 
     * @return
     */
    public String getName();

    /**
     * Accepts the next option value and handles it in the provided
     * parseController.
     * 
     * @param parseController
     *            - contains extra parsing data
     */
    public void matchArgument(IParseController parseController);

    /**
     * Named definitions derive this from their minimum argument count, so it can differ from the
     * required flag of the group holding them.
     */
    public boolean isRequired();
}
