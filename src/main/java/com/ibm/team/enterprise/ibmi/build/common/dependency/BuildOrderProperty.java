/*
 * Holds one build order entry, a language definition UUID with an enabled flag, and converts it to
 * and from the text form uuid:Y or uuid:N. The text constructor parses. The definition constructor
 * builds the text, and only it sets the definition.
 */
package com.ibm.team.enterprise.ibmi.build.common.dependency;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.repository.common.IItem;

public class BuildOrderProperty implements IBuildOrderProperty {

	private final String propertySeparator = ":"; //$NON-NLS-1$
	
	private ILanguageDefinition langDef;
	private boolean isEnabled;
	private String  parsedUUID;
	private String	tokenizedString;
	
	@Override
	public String getTokenizedString() {
 
		return tokenizedString;
	}
	
	
	public BuildOrderProperty(String unparsedString)
	{
		this.tokenizedString = unparsedString;
		parseToken(unparsedString);
	}

	
	public BuildOrderProperty(ILanguageDefinition langDef, boolean isEnabled) {
		
		this.langDef = langDef;
		this.isEnabled = isEnabled;
		
		encodeToken();
	}

	/**
	 * For "abc:y", sets the UUID to "abc" and enables the entry, because the flag test ignores
	 * case. Any other flag text disables it. With "abc" or "abc:", split leaves one part, so the
	 * UUID stays null and the flag stays false.
	 */
	private void parseToken(String unparsedString) {
		
		String parsedElements[] = unparsedString.split(propertySeparator);
		if (parsedElements.length>=2) {
			parsedUUID = parsedElements[0];
			if (parsedElements[1].equalsIgnoreCase("Y")) { //$NON-NLS-1$
				isEnabled = true;
			}
			else {
				isEnabled = false;
			}
		}
	}

	/**
	 * The definition must be an IItem, because its item UUID becomes the token prefix.
	 */
	private void encodeToken() {
		parsedUUID = ((IItem)langDef).getItemId().getUuidValue();
		tokenizedString = new StringBuilder(String.valueOf(parsedUUID)).append(propertySeparator).append(isEnabled?"Y":"N").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		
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
