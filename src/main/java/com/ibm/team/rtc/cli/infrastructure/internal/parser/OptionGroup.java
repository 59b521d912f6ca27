/*
 * Base for the option group kinds, holding the required and hidden flags they share; both default
 * to false unless passed in.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public abstract class OptionGroup implements IOptionGroup {
    private boolean isRequired;
    private boolean isHidden;

    public OptionGroup() {
	isRequired = false;
	isHidden = false;
    }

    public OptionGroup(boolean isRequired) {
	this.isRequired = isRequired;
	this.isHidden = false;
    }

    public OptionGroup(boolean isRequired, boolean isHidden) {
	this.isRequired = isRequired;
	this.isHidden = isHidden;
    }



    public boolean isRequired() {
	return isRequired;
    }

    public void setRequired(boolean isRequired) {
	this.isRequired = isRequired;
    }

    public boolean isHidden() {
	return isHidden;
    }

    /**
     * Sets the flag to the given value, so hide(false) shows the group again.
     */
    public void hide(boolean isHidden) {
	this.isHidden = isHidden;
    }
}
