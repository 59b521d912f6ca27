/*
 * Bundles a named option definition with its help string and a required flag, all set at
 * construction through the setters and changeable later.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

/**
 * Hold the needed information to determine if a named option was/was not
 * provided
 * 
 */
class NamedOptionWrapper {
    /**
     * Kept apart from the option's own isRequired, which depends on its minimum argument count.
     */
    private boolean isRequired;
    private String helpString;
    private INamedOptionDefinition namedOpt;

    public NamedOptionWrapper(INamedOptionDefinition namedOpt, String helpString, boolean isRequired) {
	this.setNamedOpt(namedOpt);
	this.setRequired(isRequired);
	this.setHelpString(helpString);
    }

    public String getHelpString() {
	return helpString;
    }

    public void setHelpString(String helpString) {
	this.helpString = helpString;
    }

    public INamedOptionDefinition getNamedOpt() {
	return namedOpt;
    }

    public void setNamedOpt(INamedOptionDefinition namedOpt) {
	this.namedOpt = namedOpt;
    }

    public boolean isRequired() {
	return isRequired;
    }

    public void setRequired(boolean isRequired) {
	this.isRequired = isRequired;
    }
}
