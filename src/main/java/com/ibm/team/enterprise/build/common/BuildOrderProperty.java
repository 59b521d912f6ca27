/*
 * Represents one language definition's build-order entry as a token such as "uuid:Y" or "uuid:N".
 * One constructor parses a stored token; the other builds the token from a language definition and
 * an enabled flag. Parsed instances keep a null language definition.
 */
package com.ibm.team.enterprise.build.common;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;

public class BuildOrderProperty implements IBuildOrderProperty {
    private String propertySeparator = ":";
	private ILanguageDefinition langDef;
	private boolean isEnabled;

	private String parsedUUID;
	private String tokenizedString;
	
	
	public String getTokenizedString() {
		return tokenizedString;
	}

	public BuildOrderProperty(String unparsedString) {
		tokenizedString = unparsedString;
		parseToken(unparsedString);
	}
	
	public BuildOrderProperty(ILanguageDefinition langDef, boolean isEnabled) {
		this.langDef = langDef;
		this.isEnabled = isEnabled;
		encodeToken();
		
	}
		
	private void parseToken(String unparsedString) {
		String[] parsedElements = unparsedString.split(propertySeparator);
		// With fewer than two parts, the UUID stays null and the flag false; extra parts are
		// ignored, and "abc:y" gives UUID "abc", enabled.
		if (parsedElements.length >= 2) {
			parsedUUID = parsedElements[0];
			if(parsedElements[1].equalsIgnoreCase("Y"))
			{
				isEnabled = true;
			}
			else
			{
				isEnabled = false;
			}
		}

	}

	private void encodeToken(){
		
		// langDef must be non-null here.
		parsedUUID = langDef.getItemId().getUuidValue();
		
		tokenizedString = new StringBuilder(String.valueOf(parsedUUID)).append(propertySeparator).append(isEnabled ? "Y" : "N").toString();
      
	}
	 
	public String getPropertyUUID() {
		return parsedUUID;
	}

	public boolean isPropertyEnabled() {
		return isEnabled;
	}
	
	/**
	 * Null when this was built from a token string.
	 */
	public ILanguageDefinition getLangDef(){
		return langDef;
	}
	
}
