package com.ibm.team.enterprise.build.common.dependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to encode/decode attribute strings for the Build Order Property set in a language definition.
 * 
 */
public class BuildOrderPropertyParser {

	private static BuildOrderPropertyParser instance = null;

	private String tokenSeparator = ";"; //$NON-NLS-1$

	protected BuildOrderPropertyParser() {
	}

	/**
	 * A single parser is shared lazily by every caller.
	 */
	public static BuildOrderPropertyParser getInstance() {
		if (instance == null) {
			instance = new BuildOrderPropertyParser();
		}
		return BuildOrderPropertyParser.instance;
	}

	/**
	 * Splits the string into its tokens and returns one property per token.
	 * 
	 * @param unparsedString
	 */
	public List<IBuildOrderProperty> decodeString(String unparsedString) {
		List<IBuildOrderProperty> propertyList = null;
		// split drops trailing empty tokens, but an empty input still yields one empty token. That
		// token becomes a property with a null UUID. A null input throws.
		String[] propertyElements = unparsedString.split(this.tokenSeparator);
		if (propertyList != null) {
			propertyList.clear();
		} else {
			propertyList = new ArrayList<IBuildOrderProperty>();
		}
		for (String propertyElement : propertyElements) {
			propertyList.add(new BuildOrderProperty(propertyElement));
		}
		return propertyList;
	}

	/**
	 * returns an identifier string the server code can decode into an attribute.
	 * 
	 * @param elementsToParse
	 */
	public String encodeString(List<IBuildOrderProperty> elementsToParse) {
		String encodedString = new String();
		// The separator goes only between tokens. For example, "a:Y" and "b:N" give "a:Y;b:N", and
		// an empty list gives "".
		for (IBuildOrderProperty element : elementsToParse) {
			if (!encodedString.equalsIgnoreCase("")) { //$NON-NLS-1$
				encodedString = encodedString.concat(this.tokenSeparator);
			}
			encodedString = encodedString.concat(element.getTokenizedString());
		}
		return encodedString;
	}

}
