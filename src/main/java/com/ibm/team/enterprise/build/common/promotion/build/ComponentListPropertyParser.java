package com.ibm.team.enterprise.build.common.promotion.build;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  Class that parses tokens of components, for backwards compatible reading of the value of the property <i>PROPERTY_COMPONENT_LIST</i>.<p>
 *  
 *  This would be used in this manner:<br>
 *  <code>
 *    List<IComponentListProperty> componentTokenList = ComponentListPropertyParser.getInstance().decodeString("[String value]");
 *    
 *    for (IComponentListProperty componentListProperty : componentTokenList) {
 *      join(componentListProperty.getComponentUUID(), user);
 *    }
 *  </code>
 *
 */
public class ComponentListPropertyParser {
	/** Singleton */
	private static ComponentListPropertyParser instance = null;
		
	/** Constant that contains the separator for the set of property tokens */
	private final String tokenSeparator = ";";
		
	/**
	 * Default Singleton constructor
	 */
	protected ComponentListPropertyParser() {
		super();
	}

	/**
	 * Static Singleton method that returns the initialized instance of the ComponentListPropertyParser
	 * @return ComponentListPropertyParser
	 */
    public static ComponentListPropertyParser getInstance() {
        // This check is not synchronized, so concurrent first calls may each build an instance.
        // The parser holds only a constant separator, so any instance behaves the same.
        if (instance == null) {
            instance = new ComponentListPropertyParser();
        }
        return instance;
    }
    
	/**
	 * Method that accepts a string representing the value of a <i>propertyList</i> property in <i>BuildDefinition</i>
	 * @param unparsedString String value of the property and will be decoded with the format defined classes and this interface.
	 * @return List<IComponentListProperty>
	 */
	public List<IComponentListProperty> decodeString(String unparsedString) {
		// Passing null selects the default ';' separator.
		return decodeString(unparsedString,null);
	}

	/**
	 * Method that encodes a list of properties into the value of a <i>propertyList</i> property in <i>BuildDefinition</i>
	 * @param elementsToParse to encode
	 * @return String
	 */
	public String encodeString(List<IComponentListProperty> elementsToParse) {
		String encodedString = new String();
		// An empty list gives "". Tokens are joined with ';' only between them, so [a, b] gives
		// "a;b".
		for (IComponentListProperty element : elementsToParse) {
			if(!encodedString.equalsIgnoreCase("")) {
				encodedString = encodedString.concat(tokenSeparator);
			}
			encodedString = encodedString.concat(element.getTokenizedString());			
		}
		
		return encodedString;
	}

	/**
	 * Method that accepts a string representing the value of a <i>propertyList</i> property in <i>BuildDefinition</i>
	 * @param unparsedString String value of the property and will be decoded with the format defined classes and this interface.
	 * @param elementSeparator String containing the value of the separator to use.
	 * @return List<IComponentListProperty>
	 */
	public List<IComponentListProperty> decodeString(String unparsedString, String elementSeparator) {
		List<IComponentListProperty> propertyList = new ArrayList<IComponentListProperty>();
		
		String[] propertyElements;
		
		// The separator goes to String.split as a regular expression. A caller that means a
		// literal '|' or '.' must escape it.
		if (elementSeparator == null) {
			elementSeparator = this.tokenSeparator;
		}
		// Split the tokens by the separator
		propertyElements = unparsedString.split(elementSeparator);
		
		// Every element is kept, including empty ones. "" gives one element with UUID "", "a;;b"
		// gives three elements with "" in the middle, and "a;b;" gives two, because split drops
		// trailing empties. A null input throws NullPointerException.
		for (String propertyElement : propertyElements) {
			propertyList.add(new ComponentListProperty(propertyElement));
		}
		
		return propertyList;
	}
}
