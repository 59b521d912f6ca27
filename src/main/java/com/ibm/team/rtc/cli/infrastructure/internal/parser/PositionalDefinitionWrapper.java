/*
 * Pairs a positional option definition with its help text; both are set once in the constructor
 * through private setters.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

class PositionalDefinitionWrapper {
	
	private String helpString;
	private IPositionalOptionDefinition positionalOpt;

	/**
	 * Despite its name, namedOpt holds the positional definition.
	 */
	public PositionalDefinitionWrapper(IPositionalOptionDefinition namedOpt, String helpString) {
		setPositionalOpt(namedOpt);
		setHelpString(helpString);
	}

	public String getHelpString() {
		return helpString;
	}

	private void setHelpString(String helpString) {
		this.helpString = helpString;
	}

	public IPositionalOptionDefinition getPositionalOpt() {
		return positionalOpt;
	}

	private void setPositionalOpt(IPositionalOptionDefinition positionalOpt) {
		this.positionalOpt = positionalOpt;
	}

}
