package com.ibm.team.enterprise.common.common.parser;

/**
 * Encapsulate the state of the input being parsed. This simple version does not track row/column.
 */
public class ParserInput {

	public CharSequence string;

	public int size = 0;

	/**
	 * Index of the next unread character. Parsers advance it on success, and parse() resets it on
	 * rejection.
	 */
	public int cursor = 0;

	public ParseResult pr;

	public ParserInput(String in) {
		this.string = in;
		// size is taken once here. Code that replaces string must also update size, or regions
		// will use the old length.
		this.size = in.length();
	}

}
