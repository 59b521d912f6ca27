package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public interface IPositionalOptionDefinition extends IOptionDefinition {
    /**
     * @return The minimimum number of time this option can be specified
     */
    public int getMinCount();

    /**
     * Upper bound on occurrences; getMinCount gives the lower bound.
     */
    public int getMaxCount();

    @Override
    public boolean isRequired();

    /**
     * Used for usage, this opt will be shown as required when presented to the
     * user.
     */
    public void setShowAsRequired();

    /**
     * Display flag set by setShowAsRequired, kept apart from isRequired.
     */
    public boolean isShowAsRequired();
}
