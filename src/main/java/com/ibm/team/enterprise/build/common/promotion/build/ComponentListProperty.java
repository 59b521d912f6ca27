package com.ibm.team.enterprise.build.common.promotion.build;

import com.ibm.team.scm.common.IComponentHandle;

/**
 * 
 *  Class that parses tokens of components, for backwards compatible reading of the value of the PROPERTY_COMPONENT_LIST property.<p>
 *  
 *  This would be used in this manner:<br>
 *  <code>
 *    ComponentListProperty componentListProperty = null;
 *    
 *    for (String componentToken : componentTokenList) {
 *      componentListProperty = new ComponentListProperty(componentToken);
 *      join(componentListProperty.getComponentUUID(), user);
 *    }
 *  </code>
 *
 */
public class ComponentListProperty implements IComponentListProperty {
	/** Variable that contains the separator between the parts of a token, ':' */
	private String propertySeparator = ":";
	
	// Contains the IComponentHandle
	private IComponentHandle component = null;
	
	// Contains the parsed UUID
	private String parsedUUID = null;
	
	// Contains the string representation of the parsed property
	private String tokenizedString = null;
	
	/**
	 * Constructor that accepts a Component handle<br>
	 * This is used to encode a component handle.
	 * @param newComponent - IComponentHandle handle
	 */
	public ComponentListProperty(IComponentHandle newComponent) {
		// The caller must pass a non-null component, because encodeToken dereferences it right
		// away.
		this.component = newComponent;
		// encode component UUID String
		encodeToken();
	}

	/**
	 * Constructor that accepts a string parameter.<br>
	 * This is used to parse an encoded string.
	 * @param unparsedString - String that contains the string formatted as defined by <i>propertySeparator</i>
	 */
	public ComponentListProperty(String unparsedString) {
		// The raw input is kept as given, including any ":Name" part, so encoding it again returns
		// the same text.
		this.tokenizedString = unparsedString;
		// parse component UUID String
		parseToken(unparsedString);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty#getComponentUUID()
	 */
	public String getComponentUUID() {
		// This can be an empty string, for example when the token was "" or started with the
		// separator.
		return parsedUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty#getTokenizedString()
	 */
	public String getTokenizedString() {
		return tokenizedString;
	}

	/**
	 * This method parses the string defined by <i>propertySeparator</i>.
	 * @param unparsedString
	 */
	private void parseToken(String unparsedString) {
		// split treats ':' as a regular expression that matches itself, and it drops trailing
		// empty strings. "u1:" therefore gives one element, and the whole "u1:" becomes the UUID.
		// A null input throws NullPointerException.
		String[] parsedElements = unparsedString.split(propertySeparator);
		
		// Only the first part is used as the UUID. For example, "u1:Name" and "u1:a:b" both give
		// "u1", and ":Name" gives "".
		if (parsedElements.length >= 2) {
			// Potential format is 'UUID : Name'
			parsedUUID = parsedElements[0];
		} else {
			// Potential format is 'UUID'
			parsedUUID = unparsedString;
		}
	}
	
	/**
	 * This method encodes the component UUID into the tokenized string.<br>
	 * 
	 * @precondition - this.component != null
	 * @postcondition - this.tokenizedString is encoded and set.
	 */
	private void encodeToken() {
		// The encoded token holds only the UUID and never a name, so decoding it takes the
		// single-part branch.
		this.parsedUUID = this.component.getItemId().getUuidValue();
		this.tokenizedString = parsedUUID;
	}
}
