/*
 * Holds one build-order entry as a language definition's UUID paired with an enabled flag,
 * convertible both ways with a "uuid:Y" or "uuid:N" token. The string constructor parses a token
 * and leaves langDef null, while the language-definition constructor derives the UUID and token
 * from it.
 */
package com.ibm.team.enterprise.zos.build.common.dependency;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;

public class BuildOrderProperty implements IBuildOrderProperty {

	private final String propertySeparator = ":";
	private ILanguageDefinition langDef;
	private boolean isEnabled;
	private String parsedUUID;
	private String tokenizedString;
	
	
	@Override
	public String getTokenizedString() {
		return tokenizedString;
	}
	
	/**
	 * Constructor parsing a "uuid:Y|N" token.
	 * @param unparsedString
	 */
	public BuildOrderProperty(String unparsedString) {
		tokenizedString=unparsedString;
		parseToken(unparsedString);
	}
	
	/**
	 * Constructor if constructing with direct data.
	 * @param langDef
	 * @param isEnabled
	 */
	public BuildOrderProperty(ILanguageDefinition langDef, boolean isEnabled) {
		super();
		this.langDef=langDef;
		this.isEnabled = isEnabled;
		encodeToken();
	}

	
	private void parseToken(String unparsedString) {
		String[] parsedElements = null;
		
		// Only the first two colon-separated parts are read; with fewer, the UUID stays null and
		// the flag false, so "abc" gives null and false, and any second part but Y or y means
		// disabled.
		parsedElements = unparsedString.split(propertySeparator);
		if (parsedElements.length >=2) {
			parsedUUID = parsedElements[0];
			
			if (parsedElements[1].equalsIgnoreCase("Y"))
				isEnabled=true;
			else
				isEnabled=false;
		}
		
	}
	
	private void encodeToken() {
		
		parsedUUID=this.langDef.getItemId().getUuidValue();
		tokenizedString=parsedUUID+propertySeparator+(isEnabled ? "Y" : "N");
	}
	
	@Override
	public String getPropertyUUID() {
		return parsedUUID;
	}

	@Override
	public boolean isPropertyEnabled() {
		return isEnabled;
	}

	public ILanguageDefinition getLangDef() {
		return langDef;
	}

}
