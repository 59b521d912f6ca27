package com.ibm.team.enterprise.build.common.dependency;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;

/**
 * Holds one build order entry as text of the form uuid:Y or uuid:N. It is either parsed from that
 * text or built from a language definition.
 */
public class BuildOrderProperty implements IBuildOrderProperty {

	// Property separator used between property id and enable status, of the format prop-uuid:prop-enabled-flag.
	private String propertySeparator = ":";
	private ILanguageDefinition langDef;
	private boolean isEnabled;
	private String parsedUUID;
	
	private String tokenizedString;
	
	@Override
	public String getTokenizedString(){
		return tokenizedString;
	}
	
	// The constructor for a single build property string - it gets parsed
	public BuildOrderProperty(String unparsedString){
		tokenizedString=unparsedString;
		parseToken(unparsedString);
	}
	
	// The constructor for a language definition and state.  
	public BuildOrderProperty(ILanguageDefinition langDef, boolean isEnabled){
		this.langDef=langDef;
		this.isEnabled=isEnabled;
		encodeToken();
	}

	private void parseToken(String unparsedString){
		// A colon has no special meaning in the split pattern. Trailing empty parts are dropped,
		// so "abc:" gives one part, and the UUID then stays null and the entry disabled. Parts
		// after the second, as in "abc:Y:z", are ignored.
		String[] parsedElements = unparsedString.split(propertySeparator);
		if(parsedElements.length >= 2){
			parsedUUID=parsedElements[0];
        	// Only Y, in either case, enables the entry. N, "yes" and any other flag disable it.
        	if(parsedElements[1].equalsIgnoreCase("Y")){
        		isEnabled= true;
        	} else{
        		isEnabled = false;
        	}
		}
	}

	/**
	 * langDef must not be null. For UUID _abc with isEnabled set, the token is _abc:Y.
	 */
	private void encodeToken(){
		parsedUUID=langDef.getItemId().getUuidValue();
		tokenizedString=("" + parsedUUID + propertySeparator +(isEnabled ? "Y" : "N"));
	}

	@Override
	public String getPropertyUUID() {
		return parsedUUID;
	}

	@Override
	public boolean isPropertyEnabled() {
		return isEnabled;
	}
	/**
	 * This is null when the object was built from a parsed string.
	 */
	public ILanguageDefinition getLangDef() {
		return langDef;
	}
}
