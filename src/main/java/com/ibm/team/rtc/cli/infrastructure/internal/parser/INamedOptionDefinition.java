/*
 * An option matched by a single-dash short form or a double-dash long form, with argument counts
 * and hidden and common-option flags.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public interface INamedOptionDefinition extends IOptionDefinition {
    /**
     * -<getShortOpt>
     * 
     * @return
     */
    public String getShortOpt();

    /**
     * --<getLongOpt>
     * 
     * @return
     */
    public String getLongOpt();

    public int getArgCount();

    public int getMinArgCount();

    public boolean isHidden();

    public boolean isCommonOption();

    public void setCommonOption(boolean isCommonOption);
}
